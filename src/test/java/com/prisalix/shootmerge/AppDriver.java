package com.prisalix.shootmerge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;
import ir.prisalix.gameservices.LeaderBoard;
import standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part and no more: starts the launcher activity as a tap on the icon would,
 * creates each service and activity of this app that the app asks Android to start, keeps a back
 * stack, and runs the main looper.
 */
public class AppDriver {
    final Application app = RuntimeEnvironment.getApplication();
    final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** A new device, signed out of the game services, and a new process of the app on it. */
    public AppDriver() {
        this(true);
    }

    /** A new process of the app on the same device. */
    public static AppDriver newProcess() {
        return new AppDriver(false);
    }

    /** The app's static state as a fresh start of its process leaves it. */
    private AppDriver(boolean newDevice) {
        // frames come only as time passes (idleFor), so a test sees a drop or an effect midway
        ShadowChoreographer.setPaused(true);
        try {
            game.processBA = null;
            game.mostCurrent = null;
            game.isFirst = true;
            game.previousOne = null;
            starter.processBA = null;
            starter.mostCurrent = null;
            main.processBA = null;
            setStatic(main.class, "processGlobalsRun", false);
            setStatic(ServiceHelper.StarterHelper.class, "starterCreated", false);
            setStatic(ServiceHelper.StarterHelper.class, "queuedStarts", 0);
            if (newDevice) {
                LeaderBoard.setDeviceAccount(null);
                server();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(intent);
        settle();
    }

    /**
     * Begins behind the package check (which stays in force in the app): the launcher runs, the
     * starter is created, the steps that the check guards are done here, and then game starts.
     */
    public void launchBehindCheck() throws Exception {
        app.startService(new Intent(app, starter.class));
        settle();
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity host = top().get();
        BA ba = new BA(host, new BALayout(host), null, app.getPackageName(), "com.prisalix.shootmerge.main");
        ActivityWrapper wrapper = new ActivityWrapper(ba, "activity");
        variables settings = ShootMergeUtils.settings;
        settings._initialize(ba, wrapper);
        settings._textsize_calibrator = ShootMergeUtils._calc_textsizecalibrator(ba, wrapper);
        ShootMergeUtils._get_device_info(ba);
        ShootMergeUtils._get_init_variable(ba);
        ShootMergeUtils._create_bmpblocks(ba);
        DateTime.setDateFormat("MM/dd/yyyy");
        settings._before_market_checking = DateTime.getNow() < DateTime.DateParse("01/15/2020");
        settings._load_setting();
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean ours(Intent intent) {
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    private void startActivity(Intent intent) {
        if (!stack.isEmpty())
            top().pause().stop();
        System.out.println("Android: starting activity " + intent.getComponent().getShortClassName());
        ActivityController<Activity> c = Robolectric.buildActivity(AppDriver.<Activity>classOf(intent), intent);
        stack.add(c);
        c.setup();
        // a few frames, for the window's first layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void startService(Intent intent) {
        System.out.println("Android: starting service " + intent.getComponent().getShortClassName());
        Robolectric.buildService(AppDriver.<Service>classOf(intent), intent).create().startCommand(0, 1);
    }

    /** Runs the main looper and Android's part until nothing more is asked of it. */
    public void settle() {
        ShadowApplication shadow = shadowOf(app);
        while (true) {
            // one frame: a pending layout pass holds back the messages behind it until a frame comes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (ours(shadow.peekNextStartedService())) {
                startService(shadow.getNextStartedService());
            } else if (ours(shadow.peekNextStartedActivity())) {
                startActivity(shadow.getNextStartedActivity());
            } else if (!stack.isEmpty() && top().get().isFinishing()) {
                System.out.println("Android: closing activity " + top().get().getLocalClassName());
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty())
                    top().restart().resume();
            } else {
                return;
            }
        }
    }

    /** Lets time pass on the main looper, with Android's part played in between. */
    public void idleFor(long millis) {
        // time passes one frame at a time, as on a screen
        for (long passed = 0; passed < millis; passed += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - passed)));
        settle();
    }

    /** Starts behind the check with these settings and closes "Tap To Play". */
    public game play(String... keysAndValues) throws Exception {
        settings(keysAndValues);
        launchBehindCheck();
        visualeffects overlay = game.mostCurrent._visualeffects;
        if (overlay.mode == 2) {
            tap(overlay.basePanel.getObject(), 100, 100);
            idleFor(500);
        }
        return game.mostCurrent;
    }

    /** A saved board, column by column from row 0, as game's _save_game writes it. */
    public static String board(int[][] columns) {
        StringBuilder s = new StringBuilder();
        for (int c = 0; c < 5; c++)
            for (int r = 0; r < 7; r++)
                s.append(c < columns.length && r < columns[c].length ? columns[c][r] : 0).append(',');
        return s.toString();
    }

    /** The stand-in server (started once) with its default answers and no requests recorded yet. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        server.clear();
        server.setCountry(null);
        server.setInitVariable("0,0,0,0,0,0");
        server.setAnswering(true);
        return server;
    }

    /** Lets the app run until the condition holds. */
    public void awaitUntil(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(16);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("Still not " + what);
    }

    /** Lets the app run until the stand-in server has had a request that contains the text. */
    public String awaitRequest(String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (String r : StandInServer.start().requests())
                if (r.contains(text))
                    return r;
            Thread.sleep(10);
            idleFor(16);
        }
        throw new AssertionError("No request with " + text + " in " + StandInServer.start().requests());
    }

    /** What a label or button shows. */
    public static String text(ViewWrapper<? extends TextView> view) {
        return view.getObject().getText().toString();
    }

    /** Writes the settings file that the app reads at start, as its File.WriteMap would. */
    public void settings(String... keysAndValues) throws Exception {
        Properties p = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2)
            p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        try (FileOutputStream out = new FileOutputStream(new java.io.File(app.getFilesDir(), "Setting.txt"))) {
            p.store(out, null);
        }
    }

    /** The settings file as the app last wrote it. */
    public Properties savedSettings() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new java.io.File(app.getFilesDir(), "Setting.txt"))) {
            p.load(in);
        }
        return p;
    }

    /** A finger on the screen at a point of the view, delivered as Android delivers it, from the window down. */
    public void touch(View view, int action, float x, float y) {
        // a finger lands on what the screen shows: one frame first, for the latest layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        top().get().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0));
        settle();
    }

    public void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Shoots the next box into the column from the strip below the board, and waits for the drop to resolve. */
    public void drop(int column) {
        game g = game.mostCurrent;
        float x = g._gamepanel.getLeft() + (column + 0.5f) * game._cellsize;
        tap(g._bottompanel.getObject(), x, 5);
        idleFor(4000);
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Writes what the activity on top shows to a PNG file. */
    public void screenshot(String path) throws Exception {
        View root = top().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
