/*
 * Runs the single game screen of a falling-box merge puzzle on the B4A runtime, with a fixed grid
 * of five columns and seven rows. The Android lifecycle methods forward to the runtime's events.
 * On create, _globals resets the shared state, then _activity_create builds the views and restores
 * a saved game through _load_game. A release in _pnlgame_touch drops the next box into the chosen
 * column, CheckMerge merges equal neighbours and recurses through every box that moved, and
 * _addmergescore updates the score and its animation. All game state sits in static fields plus
 * fields of mostCurrent, so only one live instance is expected at a time.
 */
package com.prisalix.shootmerge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.audio.SoundPoolWrapper;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import flm.b4a.animationplus.AnimationPlusWrapper;
import flm.b4a.animationplus.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class game extends Activity implements B4AActivity {
    /**
     * Instance that is currently resumed; set in onCreate and onResume and cleared in onPause. The
     * static game helpers all work through it, so they fail with a null reference while no
     * instance is resumed.
     */
    public static game mostCurrent;
    /**
     * Becomes true once WaitForLayout has seen a real layout size; reset on every onCreate so that
     * each new instance waits again.
     */
    static boolean afterFirstLayout;
    /**
     * True only until the first activity_create of the process has run; it is passed to that event
     * as its first-time flag.
     */
    static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
    BALayout layout;
    /**
     * Process-wide runtime context, created by the first onCreate and reused by later instances;
     * every event, hook and resumable sub in this class runs through it.
     */
    public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
    public static final boolean fullScreen = true;
    public static final boolean includeTitle = false;
    /**
     * Weak handle to an instance that was paused without finishing, so that the next onCreate can
     * finish it rather than keep two screens alive.
     */
    public static WeakReference<Activity> previousOne;

    /**
     * Cached result of looking up the key-press handler; null means it has not been checked yet,
     * so the lookup runs at most once per instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(this.getApplicationContext(), null, null, "com.prisalix.shootmerge", "com.prisalix.shootmerge.game");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
        } else if (previousOne != null) {
            Activity p = previousOne.get();
            if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (game).");
                p.finish();
            }
        }
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        if (!includeTitle) {
            // requestFeature has to run before setContentView below; Android rejects window
            // features requested after content has been set.
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Clears the shared activity reference until afterFirstLayout creates this instance's BA,
        // so nothing dispatches into a half-built activity.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
            BA.handler.postDelayed(wl, 5);
    }

    /**
     * Polls every 5 ms until the layout has a non-zero width. It then pins the measured width and
     * height into the layout params, so that later percentage-based sizes stay fixed, and builds
     * the screen exactly once.
     */
    static class WaitForLayout implements Runnable {
        public void run() {
            // Guards against running twice, for instance when both this post and the starter
            // service schedule it.
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }

    /**
     * Builds the activity context, then runs globals before activity_create so that the wrappers
     * exist when the create handler fills them. Resume is raised directly here, because the
     * onResume call that came before it found no activity context and posted nothing.
     */
    private void afterFirstLayout() {
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "com.prisalix.shootmerge", "com.prisalix.shootmerge.game");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Resets view id numbering so that views created for this instance get ids from a fresh
        // sequence.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // Shell-mode runtime only: the create event is raised to the shell with all the context it
        // needs, and the activity wrapper is rebound afterwards.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
                processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "com.prisalix.shootmerge.game", processBA, activityBA, _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();
        initializeGlobals();

        BA.LogInfo("** Activity (game) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // If another instance became current while activity_create ran, resume is skipped for this
        // one.
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (game) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu exists only from API 11, so it is called through reflection and
        // any failure is just printed.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Menu items queue up here until Android asks for the options menu; the list is created lazily
     * on the first item.
     */
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                        getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
        if (menuItems == null)
            return false;
        for (final B4AMenuItem mi : menuItems) {
            MenuItem menuItem = menu.add(mi.title);
            if (mi.drawable != null)
                menuItem.setIcon(mi.drawable);
            if (Build.VERSION.SDK_INT >= 11) {
                try {
                    if (mi.addToBar) {
                        // Value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, applied through reflection
                        // because the method needs API 11.
                        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(menuItem, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The event name is lower-cased with the runtime's culture, because runtime event
            // names are matched in lower case.
            menuItem.setOnMenuItemClickListener(new B4AMenuItemsClickListener(mi.eventName.toLowerCase(BA.cul)));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar home button; it is routed to the home-click event
        // and marked as handled.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The focus event is raised only when a handler exists, which avoids dispatching an event
        // nobody handles.
        if (processBA.subExists("activity_windowfocuschanged"))
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }

    /**
     * Carries one menu item's event name and raises "<name>_click" from the UI thread, with the
     * item title as sender; it always reports the click as consumed.
     */
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        public boolean onMenuItemClick(MenuItem item) {
            processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    public static Class<?> getObject() {
        return game.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            } else {
                boolean res = new HandleKeyDelayed().runDirectly(keyCode);
                if (res)
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls the key-press handler. A null or true result means the key is consumed; a false result
     * for Back finishes the activity itself, so returning false to close the screen still works.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;

        public void run() {
            runDirectly(kc);
        }

        public boolean runDirectly(int keyCode) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            if (res == null || res == true) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res == true)
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one.
        this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_activity == null)
            return;
        if (mostCurrent == null || mostCurrent != this)
            return;
        // Closes any open message box before pausing.
        Msgbox.dismiss(true);
        BA.LogInfo("** Activity (game) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        if (!activityBA.activity.isFinishing()) {
            previousOne = new WeakReference<Activity>(this);
        }
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later onCreate never tries to finish a destroyed instance.
        previousOne = null;
        // Each instance loads its own sound pool in activity_create.
        if (_spool != null && _spool.IsInitialized())
            _spool.Release();
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public void onResume() {
        // Takes over mostCurrent at once. The resume event is raised only through a posted
        // message, and only after afterFirstLayout has created activityBA; the very first resume
        // is raised by afterFirstLayout itself.
        super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { // null until the first layout has been done
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }

    /**
     * Holds the activity weakly and drops the resume if, by the time the message runs, a different
     * instance or none is current.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        public void run() {
            if (mostCurrent == null || mostCurrent != activity.get())
                return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (game) Resume **");
            if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[]) null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The runtime dispatches the result first, then the hook sees the request and result
        // codes.
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
    }

    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

    public static void initializeProcessGlobals() {
        // Runs the process globals of the package's main class through reflection; any failure is
        // wrapped and rethrown unchecked, since the screen cannot start without them.
        try {
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
                    .invoke(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Board size; set to 5 columns by 7 rows in _activity_create. The save format and _load_game
     * depend on these values.
     */
    public static int _boardcolumns = 0;
    public static int _boardrows = 0;
    /**
     * Side length of one square cell in pixels, derived from the board width in _activity_create.
     */
    public static float _cellsize = 0.0F;
    public static long _score = 0L;
    public static long _bestscore = 0L;
    /**
     * Highest box value reached so far; only raised, in _addmergescore.
     */
    public static long _maxnumber = 0L;
    /**
     * Count of boxes that reached value 20, saved with the game and submitted to the leaderboard
     * under "1M".
     */
    public static int _m_no = 0;
    /**
     * Sum of the merge factors for the current shot; reset when a box is dropped and checked
     * against 4 and 5 for the big-score handling.
     */
    public static int _total_fact = 0;
    /**
     * Number of values drawn by _calc_new_number; during the first run it forces the first four
     * values, and the value 1 after loading selects the training overlay.
     */
    public static int _bricksno = 0;
    /**
     * Whether the best score has already been beaten in this game, so the new-record sound and
     * effect play once per game.
     */
    public static boolean _newrecordreached = false;
    public static boolean _gameover = false;
    public static int _forwardsnd = 0;
    public static int _windowsnd = 0;
    /**
     * Merges within the current shot; raises the merge sound's playback rate and lengthens the
     * pause before each further merge.
     */
    public static int _mergecount = 0;
    // Touch states: 0 idle, 1 dragging started, 2 dragging, 3 falling.
    public static int _touchstate = 0;
    /**
     * Time in ms for the dropped box to fly into its row; _duration is the merge slide time and
     * _gravityduration the time boxes take to close a gap.
     */
    public static int _delay = 0;
    public static int _duration = 0;
    public static int _gravityduration = 0;
    /**
     * Score value shown while the score label counts up toward _score.
     */
    public static long _saved_score = 0L;
    /**
     * Frames left in the running score animation; 0 means no animation is running.
     */
    public static int _score_animation_steps = 0;
    public Common __c = null;
    public PanelWrapper _gamepanel = null;
    public PanelWrapper _headerpanel = null;
    public PanelWrapper _bottompanel = null;
    public LabelWrapper _scorelabel = null;
    public LabelWrapper _bestscorelabel = null;
    public LabelWrapper _besticonlabel = null;
    /**
     * Two overlay images placed on the board over a multi-merge: index 0 for a factor of 2, index
     * 1 for a factor of 3.
     */
    public ImageViewWrapper[] _doublescoreimages = null;
    public AnimationSet _doublescoreanimation = null;
    public ButtonWrapper _pausebutton = null;
    public ButtonWrapper _leaderboardbutton = null;
    public pauseform _pauseform = null;
    public visualeffects _visualeffects = null;
    public visualeffects2 _scoreeffects = null;
    /**
     * Boxes currently on the board; each box's column and row give its cell, with row 0 along the
     * board's top edge.
     */
    public List _boxes = null;
    /**
     * Pool of boxes taken off the board, reused by _generate_nextbox instead of creating new ones.
     */
    public List _hiddenboxes = null;
    /**
     * Box waiting to be shot; it sits in the bottom panel, moves into the game panel while
     * dragged, and joins _boxes when dropped.
     */
    public box _nextbox = null;
    public SoundPoolWrapper _spool = null;
    public leaderboard _leaderboardhelper = null;
    public main _main = null;
    public starter _starter = null;
    public ShootMergeUtils _g = null;
    public httputils2service _httputils2service = null;

    public static String _activity_create(boolean _firsttime) throws Exception {
        // Settings are set up once per process; later creations reuse the loaded values.
        if (!ShootMergeUtils.settings.IsInitialized()) {
            ShootMergeUtils.settings._initialize(processBA, mostCurrent._activity);
        }
        _boardcolumns = 5;
        _boardrows = 7;
        mostCurrent._boxes.Initialize();
        mostCurrent._hiddenboxes.Initialize();
        mostCurrent._activity.setColor(0xFF406778);

        mostCurrent._headerpanel.Initialize(mostCurrent.activityBA, "");
        mostCurrent._headerpanel.setColor(0xFF406778);
        mostCurrent._activity.AddView(mostCurrent._headerpanel.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(22.0F, mostCurrent.activityBA));
        // _bh is the height reserved under the board for the next-box panel, 28% of the screen
        // width. The board gets the full screen width unless header, board and reserve together
        // are taller than the screen; then the width shrinks to fit. Example: a 1000 x 1800 screen
        // has a 220 header and a 280 reserve, and a 1400 board would make 1900, so the width
        // becomes (1800 - 220 - 280) * 5 / 7 = 928 with cells of 185.6.
        int _bh = Common.PerXToCurrent(28.0F, mostCurrent.activityBA);
        int _w = Common.PerXToCurrent(100.0F, mostCurrent.activityBA);
        if (mostCurrent._headerpanel.getHeight()
                + (double) (Common.PerXToCurrent(100.0F, mostCurrent.activityBA) * _boardrows) / _boardcolumns + _bh
                > Common.PerYToCurrent(100.0F, mostCurrent.activityBA)) {
            _w = (int) ((double) ((Common.PerYToCurrent(100.0F, mostCurrent.activityBA)
                    - mostCurrent._headerpanel.getHeight() - _bh) * _boardcolumns) / _boardrows);
        }
        _cellsize = (float) ((double) _w / _boardcolumns);

        mostCurrent._gamepanel.Initialize(mostCurrent.activityBA, "pnlGame");
        mostCurrent._gamepanel.setColor(Colors.DarkGray);
        // The board is centred horizontally directly under the header, and its height is exactly
        // seven cells.
        mostCurrent._activity.AddView(mostCurrent._gamepanel.getObject(),
                (int) ((Common.PerXToCurrent(100.0F, mostCurrent.activityBA) - _w) / 2.0),
                mostCurrent._headerpanel.getHeight(), _w, (int) (_boardrows * _cellsize));

        mostCurrent._bottompanel.Initialize(mostCurrent.activityBA, "pnlBottom");
        mostCurrent._bottompanel.setColor(0xFF406778);
        // The bottom panel fills everything below the board, with its top at the board's bottom
        // edge; _pnlbottom_touch relies on that.
        mostCurrent._activity.AddView(mostCurrent._bottompanel.getObject(), 0,
                mostCurrent._gamepanel.getTop() + mostCurrent._gamepanel.getHeight(),
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA) - mostCurrent._gamepanel.getTop()
                        - mostCurrent._gamepanel.getHeight());

        // Must run after the game and bottom panels exist and _cellsize is known, because it
        // places saved boxes and the next box into them.
        _load_game();

        LabelWrapper _lbltitle = new LabelWrapper();
        _lbltitle.Initialize(mostCurrent.activityBA, "lblTitle");
        _lbltitle.setText(BA.ObjectToCharSequence("Merge Box"));
        _lbltitle.setTextColor(Colors.White);
        _lbltitle.setGravity(Gravity.CENTER_HORIZONTAL);
        _lbltitle.setTextSize((float) (3.8 * ShootMergeUtils.settings._textsize_calibrator));
        _lbltitle.setTypeface(TypefaceWrapper.DEFAULT_BOLD);
        mostCurrent._headerpanel.AddView(_lbltitle.getObject(),
                Common.PerXToCurrent(20.0F, mostCurrent.activityBA), 0,
                Common.PerXToCurrent(60.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(10.0F, mostCurrent.activityBA));

        mostCurrent._scorelabel.Initialize(mostCurrent.activityBA, "");
        mostCurrent._scorelabel.setTextColor(Colors.White);
        mostCurrent._scorelabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mostCurrent._scorelabel.setTypeface(TypefaceWrapper.DEFAULT_BOLD);
        mostCurrent._headerpanel.AddView(mostCurrent._scorelabel.getObject(),
                Common.PerXToCurrent(50.0F, mostCurrent.activityBA),
                mostCurrent._headerpanel.getHeight() - Common.PerXToCurrent(11.5F, mostCurrent.activityBA),
                Common.PerXToCurrent(37.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(10.0F, mostCurrent.activityBA));
        mostCurrent._scorelabel.setText(BA.ObjectToCharSequence(Common.NumberFormat(_score, 0, 0)));
        mostCurrent._scorelabel.setTextSize((float) (4.14 * ShootMergeUtils.settings._textsize_calibrator));
        // Scores above ten million use a smaller text size so the number fits the label;
        // _addmergescore switches to the same sizes when the score crosses that line during play.
        if (_score > 10000000L) {
            mostCurrent._scorelabel.setTextSize((float) (3.57 * ShootMergeUtils.settings._textsize_calibrator));
        }

        mostCurrent._besticonlabel.Initialize(mostCurrent.activityBA, "");
        mostCurrent._besticonlabel.SetBackgroundImageNew(Common.LoadBitmap(File.getDirAssets(), "img_best.webp").getObject());
        mostCurrent._headerpanel.AddView(mostCurrent._besticonlabel.getObject(),
                Common.PerXToCurrent(1.0F, mostCurrent.activityBA),
                mostCurrent._headerpanel.getHeight() - Common.PerXToCurrent(9.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(24.5F, mostCurrent.activityBA),
                Common.PerXToCurrent(7.0F, mostCurrent.activityBA));

        mostCurrent._bestscorelabel.Initialize(mostCurrent.activityBA, "");
        mostCurrent._bestscorelabel.setTextColor(Colors.White);
        mostCurrent._bestscorelabel.setTypeface(TypefaceWrapper.DEFAULT);
        mostCurrent._bestscorelabel.setGravity(Gravity.CENTER);
        mostCurrent._bestscorelabel.setTextSize((float) (1.88 * ShootMergeUtils.settings._textsize_calibrator));
        if (_bestscore > 10000000L) {
            mostCurrent._bestscorelabel.setTextSize((float) (1.62 * ShootMergeUtils.settings._textsize_calibrator));
        }
        // The best-score text sits over the right part of the best icon, starting 8% of the width
        // from the icon's left edge and sharing its top and height.
        mostCurrent._headerpanel.AddView(mostCurrent._bestscorelabel.getObject(),
                mostCurrent._besticonlabel.getLeft() + Common.PerXToCurrent(8.0F, mostCurrent.activityBA),
                mostCurrent._besticonlabel.getTop(), Common.PerXToCurrent(15.5F, mostCurrent.activityBA),
                mostCurrent._besticonlabel.getHeight());
        mostCurrent._bestscorelabel.setText(BA.ObjectToCharSequence(Common.NumberFormat(_bestscore, 0, 0)));

        mostCurrent._pausebutton.Initialize(mostCurrent.activityBA, "btnPause");
        mostCurrent._pausebutton.SetBackgroundImageNew(Common.LoadBitmap(File.getDirAssets(), "img_btn_pause.webp").getObject());
        mostCurrent._headerpanel.AddView(mostCurrent._pausebutton.getObject(),
                Common.PerXToCurrent(88.0F, mostCurrent.activityBA),
                mostCurrent._headerpanel.getHeight() - Common.PerXToCurrent(12.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(11.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(11.0F, mostCurrent.activityBA));

        mostCurrent._leaderboardbutton.Initialize(mostCurrent.activityBA, "btnLeaderBoard");
        mostCurrent._leaderboardbutton.SetBackgroundImageNew(Common.LoadBitmap(File.getDirAssets(), "img_btn_leaderboard.webp").getObject());
        mostCurrent._headerpanel.AddView(mostCurrent._leaderboardbutton.getObject(),
                Common.PerXToCurrent(1.0F, mostCurrent.activityBA), Common.PerXToCurrent(1.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(11.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(11.0F, mostCurrent.activityBA));

        // Both double-score images start hidden at cell size in the board's top-left corner;
        // _show_doublescore moves one over the merging box when needed.
        for (int _i = 0; _i <= 1; _i++) {
            mostCurrent._doublescoreimages[_i].Initialize(mostCurrent.activityBA, "");
            mostCurrent._doublescoreimages[_i].setGravity(Gravity.FILL);
            mostCurrent._doublescoreimages[_i].setVisible(false);
            mostCurrent._doublescoreimages[_i].SetBackgroundImageNew(Common.LoadBitmap(File.getDirAssets(),
                    "img_DoubleScore" + BA.NumberToString(_i + 1) + ".webp").getObject());
            mostCurrent._gamepanel.AddView(mostCurrent._doublescoreimages[_i].getObject(), 0, 0, (int) _cellsize,
                    (int) _cellsize);
        }
        // One shared set fades out, scales up and rotates each image over 1000 ms, and stays at
        // its end state until stopped. The scale and rotation pivots are computed from image 0's
        // view.
        AnimationPlusWrapper _a = new AnimationPlusWrapper();
        AnimationPlusWrapper _s = new AnimationPlusWrapper();
        AnimationPlusWrapper _r = new AnimationPlusWrapper();
        _a.InitializeAlpha(mostCurrent.activityBA, "", 1.0F, 0.0F);
        _s.InitializeScaleCenter(mostCurrent.activityBA, "", 0.8F, 0.65F, 2.0F, 2.3F,
                mostCurrent._doublescoreimages[0].getObject());
        _r.InitializeRotateCenter(mostCurrent.activityBA, "", -8.0F, 8.0F,
                mostCurrent._doublescoreimages[0].getObject());
        mostCurrent._doublescoreanimation.Initialize(true);
        mostCurrent._doublescoreanimation.setDuration(1000L);
        mostCurrent._doublescoreanimation.setPersistAfter(true);
        mostCurrent._doublescoreanimation.AddAnimation(_a);
        mostCurrent._doublescoreanimation.AddAnimation(_s);
        mostCurrent._doublescoreanimation.AddAnimation(_r);

        // A pool with one stream, so a new sound replaces one that is still playing. The two ids
        // returned here are used by every later Play call.
        mostCurrent._spool.Initialize(1);
        _forwardsnd = mostCurrent._spool.Load(File.getDirAssets(), "forward.ogg");
        _windowsnd = mostCurrent._spool.Load(File.getDirAssets(), "snd_6.mp3");

        // The pause form gets a flag that is true only when the player has more than five runs and
        // the restored score is above 20000.
        mostCurrent._pauseform._initialize(mostCurrent.activityBA, getObject(),
                ShootMergeUtils.settings._totalrun > 5 && _score > 20000L);
        // Overlays are added full screen after the board and in this order, so later ones are
        // drawn above earlier ones.
        mostCurrent._activity.AddView(mostCurrent._pauseform._getbasepanel().getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));

        _delay = 500;
        _duration = 300;
        _gravityduration = 300;

        mostCurrent._visualeffects._initialize(mostCurrent.activityBA, getObject());
        mostCurrent._activity.AddView(mostCurrent._visualeffects._getbasepanel().getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
        mostCurrent._visualeffects._after_addview(mostCurrent._gamepanel.getLeft(), mostCurrent._gamepanel.getTop(),
                mostCurrent._gamepanel.getWidth(), mostCurrent._gamepanel.getHeight());

        // _bricksno is 1 only when _load_game found no saved game and drew the first value itself;
        // on the player's very first run the training overlay is shown, otherwise the tap-to-play
        // prompt.
        if (_bricksno == 1) {
            if (ShootMergeUtils.settings._totalrun == 1) {
                mostCurrent._visualeffects._show_training();
            } else {
                mostCurrent._visualeffects._show_tap2play();
            }
        } else {
            mostCurrent._visualeffects._show_tap2play();
        }

        mostCurrent._scoreeffects._initialize(mostCurrent.activityBA);
        mostCurrent._activity.AddView(mostCurrent._scoreeffects._getpanel().getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));

        mostCurrent._leaderboardhelper._initialize(processBA, getObject());
        // Sign-in is attempted only while the stored refusal count is below 2, and skipped when
        // already signed in.
        if (BA.ObjectToNumber(ShootMergeUtils.settings._get_setting("SignInRefuseNo", 0)) < 2.0) {
            if (mostCurrent._leaderboardhelper._issignedin()) {
                Common.LogImpl("3524379", "SignedIn from before.", 0);
            } else {
                mostCurrent._leaderboardhelper._signin(true, true);
            }
        }
        return "";
    }

    public static String _activity_pause(boolean _userclosed) throws Exception {
        // A close by the user sets a shared flag on the utility module; the game is saved on every
        // pause either way.
        if (_userclosed) {
            ShootMergeUtils._close_main_module = true;
        }
        _save_game();
        return "";
    }

    public static String _activity_resume() throws Exception {
        mostCurrent._leaderboardhelper._resumeparent();
        // The hand hint of the effects overlay is refreshed only while that overlay is showing.
        if (mostCurrent._visualeffects._getbasepanel().getVisible()) {
            mostCurrent._visualeffects._refreshhand();
        }
        return "";
    }

    public static void _after_bigscore() throws Exception {
        new ResumableSub_After_BigScore(null).resume(processBA, null);
    }

    /**
     * Empty; CheckMerge and Ask5Star signal completion through the "complete" wait in their
     * callers, not through this method.
     */
    public static void _complete() throws Exception {
    }

    public static void _animate_score(long _s0, int _addframes) throws Exception {
        // Starts or extends the count-up of the score label; see ResumableSub_Animate_Score.
        new ResumableSub_Animate_Score(null, _s0, _addframes).resume(processBA, null);
    }

    public static Common.ResumableSubWrapper _ask5star() throws Exception {
        ResumableSub_Ask5Star rsub = new ResumableSub_Ask5Star(null);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * Empty; the dialog result reaches Ask5Star through its "msgbox_result" wait.
     */
    public static void _msgbox_result(int _result) throws Exception {
    }

    public static void _btnleaderboard_click() throws Exception {
        new ResumableSub_btnLeaderBoard_Click(null).resume(processBA, null);
    }

    public static String _btnleaderboard_longclick() throws Exception {
        return "";
    }

    public static String _btnpause_click() throws Exception {
        // The pause form title gets 2 when the game is over and 1 otherwise.
        if (_gameover) {
            mostCurrent._pauseform._updatetitlelabel(2);
        } else {
            mostCurrent._pauseform._updatetitlelabel(1);
        }
        return "";
    }

    public static String _btnshare_click() throws Exception {
        // Screen sharing is skipped, in favour of sharing the app, when the market setting is 3
        // and the pre-market check flag is set. A failure while sharing the screen is logged and
        // also falls back to sharing the app.
        boolean _beforestore = ShootMergeUtils.settings._market == 3 && ShootMergeUtils.settings._before_market_checking;
        if (Common.Not(_beforestore)) {
            try {
                ShootMergeUtils._share_screen(mostCurrent.activityBA, mostCurrent._activity, _score);
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("31900549", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
                ShootMergeUtils._share_application(mostCurrent.activityBA, 0);
            }
        } else {
            ShootMergeUtils._share_application(mostCurrent.activityBA, 0);
        }
        return "";
    }

    /**
     * Draws the next box value at random with weights favouring lower values. The ceiling is the
     * largest value among the last listed box of each column, at least 2 and capped at 19. Once
     * the board's top value is 13 or more, the floor is at most 11 below it; before that it is 1.
     * Values between floor and ceiling get weights, and values outside get none.
     */
    public static long _calc_new_number() throws Exception {
        long[] _columnvalues = new long[_boardcolumns];
        long _minvalue = 100L;
        long _maxvalue = 2L;
        BA.IterableList group = mostCurrent._boxes;
        int groupLen = group.getSize();
        for (int index = 0; index < groupLen; index++) {
            box _b = (box) group.Get(index);
            // Overwritten per column, so each entry holds the value of the last box of that column
            // in list order, or 0 for an empty column.
            _columnvalues[_b.column] = _b.getValue();
            if (_b.getValue() < _minvalue) {
                _minvalue = _b.getValue();
            }
            if (_b.getValue() > _maxvalue) {
                _maxvalue = _b.getValue();
            }
        }
        long _highestindex = 2L;
        for (int _i = 0; _i < _boardcolumns; _i++) {
            if (_columnvalues[_i] > _highestindex) {
                _highestindex = _columnvalues[_i];
            }
        }
        if (_highestindex == 20L) {
            _highestindex = 19L;
        }
        // Example: with a maximum of 15 and a minimum of 6, the floor drops to 4; with a maximum
        // of 15 and a minimum of 2, it stays 2.
        if (_maxvalue >= 13) {
            if (_minvalue >= _maxvalue - 11) {
                _minvalue = _maxvalue - 11;
            }
        } else {
            _minvalue = 1L;
        }
        // Weights grow by 1.5x for each value below the highest one.
        int[] _factor = new int[(int) (1L + _highestindex)];
        // Example on an empty board: the ceiling is 2 and the floor 1, so the weights are 10 for
        // value 2 and 15 for value 1, total 25. The integer cast rounds down later weights, giving
        // 15, 22, 33, 49.
        _factor[(int) _highestindex] = 10;
        int _total = _factor[(int) _highestindex];
        for (long _i = _highestindex - 1L; _i >= _minvalue; _i--) {
            _factor[(int) _i] = (int) (_factor[(int) (1L + _i)] * 1.5);
            _total += _factor[(int) _i];
        }
        // Rnd excludes its upper bound, so adding 1 makes the draw range 1 to the total weight.
        // The running sum therefore reaches the draw by the ceiling at the latest; in the example,
        // draws 1 to 15 give 1 and 16 to 25 give 2.
        _total++;
        int _randnumber = Common.Rnd(1, _total);
        long _newnumber = 1L;
        int _sum = 0;
        for (; _newnumber <= _highestindex; _newnumber++) {
            _sum += _factor[(int) _newnumber];
            if (_sum >= _randnumber) {
                break;
            }
        }
        _bricksno++;
        // On the player's first run, the first four draws are overridden: the first two give 1 and
        // the next two give 2.
        if (ShootMergeUtils.settings._totalrun == 1 && _bricksno < 5) {
            if (_bricksno < 3) {
                _newnumber = 1L;
            } else {
                _newnumber = 2L;
            }
        }
        return _newnumber;
    }

    /**
     * Closes the gap left at row _y of column _x by moving each box below it one row up until the
     * first empty row. Every moved box is animated and added to the list so CheckMerge tests it
     * for new merges. Example: a gap at row 2 with boxes at rows 3 and 4 moves them to rows 2 and
     * 3 and stops at the empty row 5.
     */
    public static String _check_fall(int _x, int _y, List _boxsmustcheck) throws Exception {
        for (int _downy = _y + 1; _downy <= _boardrows; _downy++) {
            box _b = _getboxat(_x, _downy);
            if (_b == null) {
                break;
            }
            _b.row--;
            _animatebox(_b, _gravityduration);
            _boxsmustcheck.Add(_b);
        }
        return "";
    }

    /**
     * Starts the merge cascade for one box and returns a wrapper the caller can wait on with
     * "complete"; the result is true once the cascade has finished.
     */
    public static Common.ResumableSubWrapper _checkmerge(box _ibox) throws Exception {
        ResumableSub_CheckMerge rsub = new ResumableSub_CheckMerge(null, _ibox);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Simulates a move followed by a release at the given point.
    public static String _clickcell(float _x, float _y) throws Exception {
        // A move while idle first starts a drag through the down branch, so this pair gives a
        // complete place-and-drop.
        _pnlgame_touch(MotionEvent.ACTION_MOVE, _x, _y);
        _pnlgame_touch(MotionEvent.ACTION_UP, _x, _y);
        return "";
    }

    /**
     * Linear search of the board list; returns a null box when the cell is empty, which callers
     * test with null.
     */
    public static box _getboxat(int _x, int _y) throws Exception {
        BA.IterableList group = mostCurrent._boxes;
        int groupLen = group.getSize();
        for (int index = 0; index < groupLen; index++) {
            box _b = (box) group.Get(index);
            if (_b.column == _x && _b.row == _y) {
                return _b;
            }
        }
        return (box) Common.Null;
    }

    public static boolean _isboardfull() throws Exception {
        // The board counts as full when it holds 35 boxes; the pause form title then shows the
        // game-over state and the best score is saved and submitted.
        if (mostCurrent._boxes.getSize() == _boardcolumns * _boardrows) {
            mostCurrent._pauseform._updatetitlelabel(2);
            _save_gamerecord();
            return true;
        }
        return false;
    }

    /**
     * Reuses the last pooled box when one exists, giving it a new value and clearing its hidden
     * flag; otherwise it builds a new one. Either way the box is centred horizontally in the
     * bottom panel, 4% of the width below its top.
     */
    public static String _generate_nextbox() throws Exception {
        mostCurrent._nextbox = new box();
        if (mostCurrent._hiddenboxes.getSize() == 0) {
            mostCurrent._nextbox._initialize(mostCurrent.activityBA, _calc_new_number(), (int) _cellsize);
        } else {
            mostCurrent._nextbox = (box) mostCurrent._hiddenboxes.Get(mostCurrent._hiddenboxes.getSize() - 1);
            mostCurrent._nextbox.setValue(_calc_new_number());
            mostCurrent._nextbox.hidden = false;
            mostCurrent._hiddenboxes.RemoveAt(mostCurrent._hiddenboxes.getSize() - 1);
        }
        mostCurrent._bottompanel.AddView(mostCurrent._nextbox.getPanel().getObject(),
                (int) (Common.PerXToCurrent(50.0F, mostCurrent.activityBA) - _cellsize / 2.0),
                Common.PerXToCurrent(4.0F, mostCurrent.activityBA), (int) _cellsize, (int) _cellsize);
        return "";
    }

    public static String _globals() throws Exception {
        // Runs on every creation through the "globals" event, before activity_create, and replaces
        // each wrapper and list with a fresh uninitialised object. activity_create relies on these
        // objects existing.
        mostCurrent._gamepanel = new PanelWrapper();
        mostCurrent._headerpanel = new PanelWrapper();
        mostCurrent._bottompanel = new PanelWrapper();
        mostCurrent._scorelabel = new LabelWrapper();
        mostCurrent._bestscorelabel = new LabelWrapper();
        mostCurrent._besticonlabel = new LabelWrapper();
        mostCurrent._doublescoreimages = new ImageViewWrapper[2];
        int length = mostCurrent._doublescoreimages.length;
        for (int i = 0; i < length; i++) {
            mostCurrent._doublescoreimages[i] = new ImageViewWrapper();
        }
        mostCurrent._doublescoreanimation = new AnimationSet();
        mostCurrent._pausebutton = new ButtonWrapper();
        mostCurrent._leaderboardbutton = new ButtonWrapper();
        mostCurrent._pauseform = new pauseform();
        mostCurrent._visualeffects = new visualeffects();
        mostCurrent._scoreeffects = new visualeffects2();
        _boardcolumns = 0;
        _boardrows = 0;
        _cellsize = 0.0F;
        mostCurrent._boxes = new List();
        mostCurrent._hiddenboxes = new List();
        mostCurrent._nextbox = new box();
        _score = 0L;
        _bestscore = 0L;
        _maxnumber = 0L;
        _m_no = 0;
        _total_fact = 0;
        _bricksno = 0;
        // Starts as true; _load_game sets it from the saved score before play and a new game sets
        // it to false.
        _newrecordreached = true;
        _gameover = false;
        mostCurrent._spool = new SoundPoolWrapper();
        _forwardsnd = 0;
        _windowsnd = 0;
        _mergecount = 0;
        _touchstate = 0;
        _delay = 0;
        _duration = 0;
        _gravityduration = 0;
        _saved_score = 0L;
        _score_animation_steps = 0;
        mostCurrent._leaderboardhelper = new leaderboard();
        return "";
    }

    public static String _lbltitle_longclick() throws Exception {
        // Long-pressing the title shows a diagnostic toast with the run count, market, ad types
        // and country code from settings.
        Common.ToastMessageShow(BA.ObjectToCharSequence("TotalRun: " + BA.NumberToString(ShootMergeUtils.settings._totalrun)
                + " - AppStore: " + BA.NumberToString(ShootMergeUtils.settings._market)
                + " - AdvType: " + BA.NumberToString(ShootMergeUtils.settings._advtypes[0])
                + "." + BA.NumberToString(ShootMergeUtils.settings._advtypes[1])
                + "." + BA.NumberToString(ShootMergeUtils.settings._advtypes[2])
                + "." + BA.NumberToString(ShootMergeUtils.settings._advtypes[3])
                + " - CC: " + ShootMergeUtils.settings._countrycode), false);
        return "";
    }

    /**
     * Restores a saved game stored as comma-separated values in column-major order, where 0 marks
     * an empty cell. Example: entry 9 lands in column 1, row 2. Score and counters are read only
     * when the string matches the board size; the best score is always read. Any failure while
     * parsing empties the board and logs the exception. The boxes and the next box are then placed
     * on screen.
     */
    public static String _load_game() throws Exception {
        int _nextnumber = 0;
        try {
            String _s = BA.ObjectToString(ShootMergeUtils.settings._get_setting("SavedGame", ""));
            String[] _tmp = Regex.Split(",", _s);
            if (!_s.equals("") && _tmp.length == _boardcolumns * _boardrows) {
                int limit = _tmp.length - 1;
                for (int _i = 0; _i <= limit; _i++) {
                    int _v = (int) Double.parseDouble(_tmp[_i]);
                    if (_v > 0) {
                        box _b = new box();
                        _b._initialize(mostCurrent.activityBA, _v, (int) _cellsize);
                        _b.column = (int) Common.Floor(_i / 7.0);
                        _b.row = _i % 7;
                        mostCurrent._boxes.Add(_b);
                    }
                }
                _score = BA.ObjectToLongNumber(ShootMergeUtils.settings._get_setting("Score", 0));
                _m_no = (int) BA.ObjectToNumber(ShootMergeUtils.settings._get_setting("M_no", 0));
                _bricksno = (int) BA.ObjectToNumber(ShootMergeUtils.settings._get_setting("BricksNo", 0));
                _nextnumber = (int) BA.ObjectToNumber(ShootMergeUtils.settings._get_setting("NextNumber", 0));
            } else {
                _nextnumber = 0;
            }
            _bestscore = BA.ObjectToLongNumber(ShootMergeUtils.settings._get_setting("BestScore", 0));
            // The record flag is set when the restored score equals the best score, so the
            // new-record effect does not play again for a game that already holds the record.
            _newrecordreached = _score == _bestscore;
        } catch (Exception e) {
            processBA.setLastException(e);
            mostCurrent._boxes.Clear();
            Common.LogImpl("31769504", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
        }
        BA.IterableList group = mostCurrent._boxes;
        int groupLen = group.getSize();
        for (int index = 0; index < groupLen; index++) {
            box _b = (box) group.Get(index);
            mostCurrent._gamepanel.AddView(_b.getPanel().getObject(), (int) (_b.column * _cellsize),
                    (int) (_b.row * _cellsize), (int) _cellsize, (int) _cellsize);
        }
        mostCurrent._nextbox = new box();
        // A saved next value of 0, or none, means a new value is drawn, which also counts toward
        // _bricksno.
        if (_nextnumber > 0) {
            mostCurrent._nextbox._initialize(mostCurrent.activityBA, _nextnumber, (int) _cellsize);
        } else {
            mostCurrent._nextbox._initialize(mostCurrent.activityBA, _calc_new_number(), (int) _cellsize);
        }
        mostCurrent._bottompanel.AddView(mostCurrent._nextbox.getPanel().getObject(),
                (int) (Common.PerXToCurrent(50.0F, mostCurrent.activityBA) - _cellsize / 2.0),
                Common.PerXToCurrent(4.0F, mostCurrent.activityBA), (int) _cellsize, (int) _cellsize);
        ShootMergeUtils._add_event_server(mostCurrent.activityBA, 2, (int) _bestscore);
        return "";
    }

    public static String _move_to_hiddenboxes(box _b) throws Exception {
        // Finds the box by equality; a box that is not on the board leaves both lists untouched.
        // Otherwise it is moved to the pool and flagged hidden, which tells CheckMerge to skip it.
        int limit = mostCurrent._boxes.getSize() - 1;
        int _i;
        for (_i = 0; _i <= limit && !mostCurrent._boxes.Get(_i).equals(_b); _i++) {
        }
        if (_i <= limit) {
            mostCurrent._boxes.RemoveAt(_i);
            mostCurrent._hiddenboxes.Add(_b);
            _b.hidden = true;
        }
        return "";
    }

    public static String _animatebox(box _b, int _duration) throws Exception {
        // Moves only vertically: the left edge stays as it is and the top goes to the box's
        // current row, over the given duration in ms.
        _b.getPanel().SetLayoutAnimated(_duration, _b.getPanel().getLeft(), (int) (_b.row * _cellsize),
                (int) _cellsize, (int) _cellsize);
        return "";
    }

    public static String _pauseform_newgame() throws Exception {
        // Walks backwards because each call removes the current entry from _boxes, so lower
        // indexes stay valid.
        for (int _i = mostCurrent._boxes.getSize() - 1; _i >= 0; _i--) {
            box _b = (box) mostCurrent._boxes.Get(_i);
            _move_to_hiddenboxes(_b);
            _b.getPanel().RemoveView();
        }
        _score = 0L;
        // The reset score is shown as a plain number rather than through NumberFormat.
        mostCurrent._scorelabel.setText(BA.ObjectToCharSequence(Long.valueOf(_score)));
        _newrecordreached = false;
        // A next box with no parent means none was generated after the last game ended, so a fresh
        // one is made; otherwise the waiting box just gets a new value.
        if (mostCurrent._nextbox.getPanel().getParent() == null) {
            _generate_nextbox();
        } else {
            mostCurrent._nextbox.setValue(_calc_new_number());
        }
        _gameover = false;
        return "";
    }

    public static String _pnlbottom_touch(int _action, float _x, float _y) throws Exception {
        // Translates bottom-panel coordinates to board coordinates. The bottom panel starts at x =
        // 0 and its top meets the board's bottom edge, so x loses the board's left offset and y
        // gains the board height. Example: y = 40 on a 700-pixel board becomes 740.
        _pnlgame_touch(_action, _x - mostCurrent._gamepanel.getLeft(), mostCurrent._gamepanel.getHeight() + _y);
        return "";
    }

    public static void _pnlgame_touch(int _action, float _x, float _y) throws Exception {
        // Runs the touch logic as a resumable sub, so a drop can pause for animations without
        // blocking the UI thread.
        new ResumableSub_pnlGame_Touch(null, _action, _x, _y).resume(processBA, null);
    }

    public static String _process_globals() throws Exception {
        return "";
    }

    /**
     * Writes the board as 35 comma-separated values in column-major order, with 0 for empty cells,
     * plus the score, counters and next value. A full board saves an empty layout, so the next
     * load starts with an empty board.
     */
    public static String _save_game() throws Exception {
        String _s = "";
        if (mostCurrent._boxes.getSize() < _boardcolumns * _boardrows) {
            int limit = _boardcolumns * _boardrows - 1;
            _s = "";
            for (int _i = 0; _i <= limit; _i++) {
                box _b = _getboxat((int) Common.Floor((double) _i / _boardrows), _i % _boardrows);
                _s = _s + BA.NumberToString(_b != null ? (int) _b.getValue() : 0) + ",";
            }
        }
        ShootMergeUtils.settings._set_setting("SavedGame", _s);
        ShootMergeUtils.settings._set_setting("Score", _score);
        ShootMergeUtils.settings._set_setting("M_no", _m_no);
        ShootMergeUtils.settings._set_setting("BricksNo", _bricksno);
        ShootMergeUtils.settings._set_setting("NextNumber", mostCurrent._nextbox.getValue());
        _save_gamerecord();
        return "";
    }

    public static String _save_gamerecord() throws Exception {
        // The stored best score is only ever raised. Submission to the leaderboard runs on every
        // call, even when the best did not change.
        if (_score > _bestscore) {
            _bestscore = _score;
            ShootMergeUtils.settings._set_setting("BestScore", _bestscore);
        }
        _submitscores();
        return "";
    }

    /**
     * Raises the box value by the merge factor and adds 2 to the new value's power to the score.
     * Example: a box of 3 merging with one neighbour becomes 4 and adds 16; with two neighbours it
     * becomes 5 and adds 32. It then updates the counters, the sound, the score animation and the
     * best-score display.
     */
    public static String _addmergescore(box _ibox, int _f) throws Exception {
        long _score0 = _score;
        _ibox.setValue(_ibox.getValue() + _f);
        _score = (long) (_score + Common.Power(2.0, _ibox.getValue()));
        mostCurrent._scoreeffects._show_deltascore((int) _ibox.getValue(),
                (int) (mostCurrent._gamepanel.getLeft() + _ibox.getPanel().getLeft() + _cellsize / 2.0),
                (int) (mostCurrent._gamepanel.getTop() + _ibox.getPanel().getTop() + _cellsize / 2.0));
        if (_ibox.getValue() > _maxnumber) {
            _maxnumber = _ibox.getValue();
        }
        if (_ibox.getValue() == 20L) {
            _m_no++;
        }
        _mergecount++;
        if (ShootMergeUtils.settings._sound == 0) {
            // The playback rate grows with the merges in this shot: 0.95 for the first, 1.15 for
            // the second, 1.75 for the fifth.
            mostCurrent._spool.Play(_forwardsnd, 0.5F, 0.5F, 1, 0, (float) (_mergecount / 5.0 + 0.75));
        }
        _total_fact += _f;
        // The count-up gets three frames per value point, for instance 12 frames of 50 ms when the
        // value becomes 4.
        _animate_score(_score0, (int) (_ibox.getValue() * 3L));
        // The best label follows the live score as soon as it passes the best; the stored best
        // changes only in _save_gamerecord.
        if (_score > _bestscore) {
            mostCurrent._bestscorelabel.setText(BA.ObjectToCharSequence(Common.NumberFormat(_score, 0, 0)));
            if (!_newrecordreached) {
                if (ShootMergeUtils.settings._sound == 0) {
                    mostCurrent._spool.Play(_windowsnd, 0.5F, 0.5F, 2, 0, 1.0F);
                }
                mostCurrent._visualeffects._show_newrecord();
                _newrecordreached = true;
            }
        }
        // Shrinks both score labels once, at the moment the score first crosses ten million.
        if (_score0 < 10000000L && _score >= 10000000L) {
            mostCurrent._scorelabel.setTextSize((float) (3.57 * ShootMergeUtils.settings._textsize_calibrator));
            mostCurrent._bestscorelabel.setTextSize((float) (1.62 * ShootMergeUtils.settings._textsize_calibrator));
        }
        return "";
    }

    public static void _show_doublescore(box _ibox, int _f, boolean _vert) throws Exception {
        new ResumableSub_Show_DoubleScore(null, _ibox, _f, _vert).resume(processBA, null);
    }

    public static String _submitscores() throws Exception {
        // Submits the best score rather than the current one, together with the count of boxes
        // that reached 20.
        mostCurrent._leaderboardhelper._submitscore("Score", _bestscore);
        mostCurrent._leaderboardhelper._submitscore("1M", _m_no);
        return "";
    }

    /**
     * Shows one double-score image over a multi-merge for 1100 ms. Factor 2 uses image 0 and
     * factor 3 image 1. Nothing is shown while either image is already visible.
     */
    public static class ResumableSub_Show_DoubleScore extends BA.ResumableSub {
        game parent;
        box _ibox;
        int _f;
        boolean _vert;

        public ResumableSub_Show_DoubleScore(game parent, box _ibox, int _f, boolean _vert) {
            this.parent = parent;
            this._ibox = _ibox;
            this._f = _f;
            this._vert = _vert;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        // Turns the merge factor into the image index: 2 becomes 0 and 3 becomes
                        // 1.
                        _f -= 2;
                        continue;
                    case 1:
                        state = 6;
                        if (_f < 0 || game.mostCurrent._doublescoreimages[0].getVisible()
                                || game.mostCurrent._doublescoreimages[1].getVisible()) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 6;
                        break;
                    case 6:
                        state = 7;
                        game.mostCurrent._doublescoreimages[_f].setLeft(_ibox.getPanel().getLeft());
                        continue;
                    case 7:
                        state = 14;
                        if (!_vert) {
                            state = 9;
                        } else {
                            state = 11;
                        }
                        continue;
                    case 9:
                        state = 14;
                        game.mostCurrent._doublescoreimages[_f].setTop(_ibox.getPanel().getTop());
                        continue;
                    case 11:
                        state = 14;
                        // For a vertical merge the box moves up one row, so the image is raised by
                        // one cell to sit on its new position.
                        game.mostCurrent._doublescoreimages[_f].setTop((int) (_ibox.getPanel().getTop() - game._cellsize));
                        continue;
                    case 14:
                        state = -1;
                        game.mostCurrent._doublescoreimages[_f].BringToFront();
                        game.mostCurrent._doublescoreimages[_f].setVisible(true);
                        game.mostCurrent._doublescoreanimation.Start(game.mostCurrent._doublescoreimages[_f].getObject());
                        // Waits 100 ms longer than the 1000 ms animation before hiding the image
                        // and stopping the animation.
                        Common.Sleep(game.mostCurrent.activityBA, this, 1100);
                        state = 15;
                        break;
                    case 15:
                        state = -1;
                        game.mostCurrent._doublescoreimages[_f].setVisible(false);
                        game.mostCurrent._doublescoreanimation.Stop(game.mostCurrent._doublescoreimages[_f].getObject());
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Handles one touch on the board. Down lifts the next box into the board; move drags it column
     * by column; any other action drops it into the first empty row of its column and waits for
     * the whole merge cascade. After that it resets the touch state, checks for a full board and
     * prepares the next box. Touches are ignored while a box is falling, and once the game is
     * over.
     */
    public static class ResumableSub_pnlGame_Touch extends BA.ResumableSub {
        game parent;
        int _action;
        float _x;
        float _y;
        int _xx = 0;
        int _yy = 0;
        box _b = null;
        BA.IterableList group;
        int index;
        int groupLen;
        boolean _ret = false;

        public ResumableSub_pnlGame_Touch(game parent, int _action, float _x, float _y) {
            this.parent = parent;
            this._action = _action;
            this._x = _x;
            this._y = _y;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 6;
                        if (game._touchstate == 3) {
                            state = 3;
                        }
                        continue;
                    // A box is still falling or merging, so this touch is dropped.
                    case 3:
                        state = 6;
                        break;
                    case 6:
                        state = 7;
                        continue;
                    case 7:
                        state = 10;
                        if (game._gameover) {
                            state = 9;
                        }
                        continue;
                    case 9:
                        state = 10;
                        // Game over: the touch only updates the pause form title and ends.
                        game.mostCurrent._pauseform._updatetitlelabel(2);
                        break;
                    case 10:
                        state = 15;
                        // The x position is clamped to the board width so that a finger off either
                        // side still maps to the first or last column.
                        if (_x >= game.mostCurrent._gamepanel.getWidth()) {
                            state = 12;
                        }
                        continue;
                    case 12:
                        state = 15;
                        _x = game.mostCurrent._gamepanel.getWidth() - 1;
                        continue;
                    case 15:
                        state = 16;
                        continue;
                    case 16:
                        state = 21;
                        if (_x < 0.0F) {
                            state = 18;
                        }
                        continue;
                    case 18:
                        state = 21;
                        _x = 0.0F;
                        continue;
                    case 21:
                        state = 22;
                        // The column index comes from integer division by the cell size; _yy then
                        // counts the boxes already in that column.
                        _xx = (int) ((double) _x / game._cellsize);
                        _yy = 0;
                        continue;
                    case 22:
                        state = 66;
                        if (_action == MotionEvent.ACTION_DOWN) {
                            state = 24;
                        } else if (_action == MotionEvent.ACTION_MOVE) {
                            state = 26;
                        } else {
                            state = 34;
                        }
                        continue;
                    case 24:
                        state = 66;
                        // The next box moves from the bottom panel into the board, in the touched
                        // column, one cell above the finger.
                        game._touchstate = 1;
                        game.mostCurrent._nextbox.getPanel().RemoveView();
                        game.mostCurrent._gamepanel.AddView(game.mostCurrent._nextbox.getPanel().getObject(),
                                (int) (_xx * game._cellsize), (int) (_y - game._cellsize),
                                (int) game._cellsize, (int) game._cellsize);
                        continue;
                    case 26:
                        state = 27;
                        continue;
                    case 27:
                        state = 32;
                        if (game._touchstate == 0) {
                            state = 29;
                        }
                        continue;
                    case 29:
                        state = 32;
                        // A move with no down seen before, for example from _clickcell, first runs
                        // the down path; that path has no waits, so it completes before the drag
                        // update below.
                        game._pnlgame_touch(MotionEvent.ACTION_DOWN, _x, _y);
                        continue;
                    case 32:
                        state = 66;
                        game._touchstate = 2;
                        // While dragging, the box snaps to column edges horizontally but follows
                        // the finger vertically.
                        game.mostCurrent._nextbox.getPanel().setLeft((int) (_xx * game._cellsize));
                        game.mostCurrent._nextbox.getPanel().setTop((int) (_y - game._cellsize));
                        continue;
                    case 34:
                        state = 35;
                        continue;
                    case 35:
                        state = 44;
                        // The column's fill height is found by counting the boxes in that column.
                        // This assumes each column is packed from row 0 with no gaps, which
                        // check_fall keeps.
                        group = game.mostCurrent._boxes;
                        index = 0;
                        groupLen = group.getSize();
                        state = 67;
                        continue;
                    case 37:
                        state = 38;
                        continue;
                    case 38:
                        state = 43;
                        if (_b.column == _xx) {
                            state = 40;
                        }
                        continue;
                    case 40:
                        state = 43;
                        _yy++;
                        continue;
                    case 43:
                        state = 68;
                        continue;
                    case 44:
                        state = 47;
                        if (_yy >= game._boardrows) {
                            state = 46;
                        }
                        continue;
                    case 46:
                        state = 47;
                        // Column is full: put the box back below the board.
                        game.mostCurrent._nextbox.getPanel().RemoveView();
                        // The sub ends here without reaching the release branches that reset
                        // _touchstate, so the touch state stays as it was before the release.
                        game.mostCurrent._bottompanel.AddView(game.mostCurrent._nextbox.getPanel().getObject(),
                                (int) (Common.PerXToCurrent(50.0F, game.mostCurrent.activityBA) - game._cellsize / 2.0),
                                Common.PerXToCurrent(4.0F, game.mostCurrent.activityBA),
                                (int) game._cellsize, (int) game._cellsize);
                        break;
                    case 47:
                        state = 48;
                        // State 3 locks out further touches until the drop and its merges have
                        // finished.
                        game._touchstate = 3;
                        game.mostCurrent._nextbox.column = _xx;
                        game.mostCurrent._nextbox.row = _yy;
                        game.mostCurrent._nextbox.getPanel().setLeft((int) (_xx * game._cellsize));
                        continue;
                    case 48:
                        state = 53;
                        // The box is held at least one cell below its target row, so the animation
                        // always moves it upward into place.
                        if (game.mostCurrent._nextbox.getPanel().getTop() < (_yy + 1) * game._cellsize) {
                            state = 50;
                        }
                        continue;
                    case 50:
                        state = 53;
                        game.mostCurrent._nextbox.getPanel().setTop((int) ((_yy + 1) * game._cellsize));
                        continue;
                    case 53:
                        state = 54;
                        // The new box joins the board before merging starts, and the per-shot
                        // counters are cleared so the effects and sound reflect only this shot.
                        game.mostCurrent._boxes.Add(game.mostCurrent._nextbox);
                        game._mergecount = 0;
                        game._total_fact = 0;
                        game._animatebox(game.mostCurrent._nextbox, game._delay);
                        // Waits for the fly-in to finish, then starts CheckMerge and waits on its
                        // "complete" result.
                        Common.Sleep(game.mostCurrent.activityBA, this, game._delay);
                        state = 69;
                        break;
                    case 54:
                        state = 59;
                        // Four or more merge points in one shot triggers the big-score handling,
                        // which may show a rating request or an effect.
                        if (game._total_fact >= 4) {
                            state = 56;
                        }
                        continue;
                    case 56:
                        state = 59;
                        game._after_bigscore();
                        continue;
                    case 59:
                        state = 60;
                        game._touchstate = 0;
                        // Touches are unlocked before the full-board test; a new next box is made
                        // only when the game continues.
                        game._gameover = game._isboardfull();
                        continue;
                    case 60:
                        state = 65;
                        if (Common.Not(game._gameover)) {
                            state = 62;
                        }
                        continue;
                    case 62:
                        state = 65;
                        game._generate_nextbox();
                        continue;
                    case 65:
                        state = 66;
                        continue;
                    case 66:
                        state = -1;
                        continue;
                    case 67:
                        state = 44;
                        if (index < groupLen) {
                            state = 37;
                            _b = (box) group.Get(index);
                        }
                        continue;
                    case 68:
                        state = 67;
                        index++;
                        continue;
                    case 69:
                        state = 54;
                        Common.WaitFor("complete", game.processBA, this, game._checkmerge(game.mostCurrent._nextbox));
                        state = 70;
                        break;
                    case 70:
                        state = 54;
                        _ret = (Boolean) result[0];
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Merges a box with equal-valued neighbours: the one at the row index just below it in the
     * same column, and the ones left and right in the same row. A side neighbour gives a
     * horizontal merge that may also take in that row neighbour; otherwise it merges vertically.
     * The merged box and every box shifted by a gap are then checked again recursively. Each level
     * signals true through "complete" when done.
     */
    public static class ResumableSub_CheckMerge extends BA.ResumableSub {
        BA.IterableList checkGroup;
        BA.IterableList boxesGroup;
        int checkLen;
        int boxesLen;
        int checkIndex;
        int boxesIndex;
        box _bottombox = null;
        box _leftbox = null;
        box _rightbox = null;
        boolean _mergevertical = false;
        boolean _mergehorizontal = false;
        int _fact = 0;
        List _boxsmustcheck = null;
        box _b = null;
        boolean _ret = false;
        game parent;
        box _ibox;

        public ResumableSub_CheckMerge(game parent, box _ibox) {
            this.parent = parent;
            this._ibox = _ibox;
        }

        /**
         * Slides the merged-away box onto the target cell over the merge duration; the caller
         * removes its view after waiting.
         */
        private static void moveOnto(box target, box source) {
            source.getPanel().SetLayoutAnimated(game._duration, (int) (target.column * game._cellsize),
                    (int) (target.row * game._cellsize), (int) game._cellsize, (int) game._cellsize);
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        break;
                    case 0:
                        state = 1;
                        // Neighbours start as uninitialised boxes; IsInitialized later tells
                        // whether a match was found for each side.
                        _bottombox = new box();
                        _leftbox = new box();
                        _rightbox = new box();
                        _mergevertical = false;
                        _mergehorizontal = false;
                        _fact = 0;
                        _boxsmustcheck = new List();
                        _boxsmustcheck.Initialize();
                        continue;
                    case 1:
                        state = 6;
                        // Value 20 is the top value: no merge is tried and the wait completes at
                        // once with true.
                        if (_ibox.getValue() == 20L) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 6;
                        Common.ReturnFromResumableSub(this, true);
                        break;
                    case 6:
                        state = 7;
                        continue;
                    case 7:
                        state = 24;
                        boxesGroup = game.mostCurrent._boxes;
                        boxesIndex = 0;
                        boxesLen = boxesGroup.getSize();
                        state = 116;
                        continue;
                    case 9:
                        state = 10;
                        continue;
                    case 10:
                        state = 23;
                        // Only equal values count, and each matching side adds 1 to the merge
                        // factor, so _fact ranges from 0 to 3.
                        if (_b.getValue() == _ibox.getValue()) {
                            state = 12;
                        }
                        continue;
                    case 12:
                        state = 13;
                        continue;
                    case 13:
                        state = 16;
                        if (_b.column == _ibox.column && _b.row == _ibox.row - 1) {
                            state = 15;
                        }
                        continue;
                    case 15:
                        state = 16;
                        _bottombox = _b;
                        _fact++;
                        continue;
                    case 16:
                        state = 19;
                        if (_b.column == _ibox.column - 1 && _b.row == _ibox.row) {
                            state = 18;
                        }
                        continue;
                    case 18:
                        state = 19;
                        _leftbox = _b;
                        _fact++;
                        continue;
                    case 19:
                        state = 22;
                        if (_b.column == _ibox.column + 1 && _b.row == _ibox.row) {
                            state = 21;
                        }
                        continue;
                    case 21:
                        state = 22;
                        _rightbox = _b;
                        _fact++;
                        continue;
                    case 22:
                        state = 23;
                        continue;
                    case 23:
                        state = 117;
                        continue;
                    case 24:
                        state = 29;
                        // A match on the left or right makes the merge horizontal; the vertical
                        // case is used only when neither side matched.
                        if (_leftbox.IsInitialized() || _rightbox.IsInitialized()) {
                            state = 26;
                        }
                        continue;
                    case 26:
                        state = 29;
                        _mergehorizontal = true;
                        continue;
                    case 29:
                        state = 30;
                        continue;
                    case 30:
                        state = 35;
                        if (!_mergehorizontal && _bottombox.IsInitialized()) {
                            state = 32;
                        }
                        continue;
                    case 32:
                        state = 35;
                        _mergevertical = true;
                        continue;
                    case 35:
                        state = 36;
                        continue;
                    case 36:
                        state = 41;
                        if (_fact > 0) {
                            state = 38;
                        }
                        continue;
                    case 38:
                        state = 41;
                        // A short pause before each merge step, growing with the merges done in
                        // this shot: 60 ms for the first, then 80 and 100.
                        Common.Sleep(game.mostCurrent.activityBA, this, game._mergecount * 20 + 60);
                        state = 118;
                        break;
                    case 41:
                        state = 42;
                        continue;
                    case 42:
                        state = 47;
                        if (_fact > 1) {
                            state = 44;
                        }
                        continue;
                    case 44:
                        state = 47;
                        // Two or more matches show the double-score image; the vertical flag picks
                        // its position.
                        game._show_doublescore(_ibox, _fact, _mergevertical);
                        continue;
                    case 47:
                        state = 48;
                        continue;
                    case 48:
                        state = 105;
                        if (_mergevertical) {
                            state = 50;
                        } else if (_mergehorizontal) {
                            state = 52;
                        }
                        continue;
                    case 50:
                        state = 105;
                        // Vertical merge: the matched box is pooled, the merging box moves up into
                        // its cell, and the boxes below its old cell close the gap.
                        game._move_to_hiddenboxes(_bottombox);
                        _ibox.row = _ibox.row - 1;
                        game._animatebox(_ibox, game._duration);
                        game._check_fall(_ibox.column, _ibox.row + 1, _boxsmustcheck);
                        Common.Sleep(game.mostCurrent.activityBA, this, game._duration);
                        state = 119;
                        break;
                    case 52:
                        state = 53;
                        continue;
                    case 53:
                        state = 56;
                        if (_leftbox.IsInitialized()) {
                            state = 55;
                        }
                        continue;
                    case 55:
                        state = 56;
                        game._move_to_hiddenboxes(_leftbox);
                        // Horizontal merge: every matched neighbour, including one above in the
                        // column if found, is pooled and slides onto the merging box.
                        moveOnto(_ibox, _leftbox);
                        continue;
                    case 56:
                        state = 59;
                        if (_rightbox.IsInitialized()) {
                            state = 58;
                        }
                        continue;
                    case 58:
                        state = 59;
                        game._move_to_hiddenboxes(_rightbox);
                        moveOnto(_ibox, _rightbox);
                        continue;
                    case 59:
                        state = 62;
                        if (_bottombox.IsInitialized()) {
                            state = 61;
                        }
                        continue;
                    case 61:
                        state = 62;
                        game._move_to_hiddenboxes(_bottombox);
                        moveOnto(_ibox, _bottombox);
                        continue;
                    case 62:
                        state = 63;
                        Common.Sleep(game.mostCurrent.activityBA, this, game._duration);
                        state = 120;
                        break;
                    case 63:
                        state = 68;
                        if (_bottombox.IsInitialized()) {
                            state = 65;
                        }
                        continue;
                    case 65:
                        state = 68;
                        _bottombox.getPanel().RemoveView();
                        continue;
                    case 68:
                        state = 69;
                        continue;
                    case 69:
                        state = 74;
                        if (_leftbox.IsInitialized()) {
                            state = 71;
                        }
                        continue;
                    case 71:
                        state = 74;
                        _leftbox.getPanel().RemoveView();
                        continue;
                    case 74:
                        state = 75;
                        continue;
                    case 75:
                        state = 80;
                        if (_rightbox.IsInitialized()) {
                            state = 77;
                        }
                        continue;
                    case 77:
                        state = 80;
                        _rightbox.getPanel().RemoveView();
                        continue;
                    case 80:
                        state = 81;
                        // Scoring happens after the slide, once the merged-away views are gone,
                        // with the factor equal to the number of matches.
                        game._addmergescore(_ibox, _fact);
                        continue;
                    case 81:
                        state = 86;
                        if (_bottombox.IsInitialized()) {
                            state = 83;
                        }
                        continue;
                    case 83:
                        state = 86;
                        // Each cell that emptied is closed by shifting the boxes below it up;
                        // moved boxes are collected for the next round of checks.
                        game._check_fall(_bottombox.column, _bottombox.row, _boxsmustcheck);
                        continue;
                    case 86:
                        state = 87;
                        continue;
                    case 87:
                        state = 92;
                        if (_leftbox.IsInitialized()) {
                            state = 89;
                        }
                        continue;
                    case 89:
                        state = 92;
                        game._check_fall(_leftbox.column, _leftbox.row, _boxsmustcheck);
                        continue;
                    case 92:
                        state = 93;
                        continue;
                    case 93:
                        state = 98;
                        if (_rightbox.IsInitialized()) {
                            state = 95;
                        }
                        continue;
                    case 95:
                        state = 98;
                        game._check_fall(_rightbox.column, _rightbox.row, _boxsmustcheck);
                        continue;
                    case 98:
                        state = 99;
                        continue;
                    case 99:
                        state = 104;
                        if (_boxsmustcheck.getSize() > 0) {
                            state = 101;
                        }
                        continue;
                    case 101:
                        state = 104;
                        // Waits for the gravity animation only when something moved.
                        Common.Sleep(game.mostCurrent.activityBA, this, game._gravityduration);
                        state = 121;
                        break;
                    case 104:
                        state = 105;
                        continue;
                    case 105:
                        state = 108;
                        if (_mergevertical || _mergehorizontal) {
                            state = 107;
                        }
                        continue;
                    case 107:
                        state = 108;
                        // After any merge the merged box itself is checked again, since its new
                        // value may match new neighbours.
                        _boxsmustcheck.Add(_ibox);
                        continue;
                    case 108:
                        state = 115;
                        checkGroup = _boxsmustcheck;
                        checkIndex = 0;
                        checkLen = checkGroup.getSize();
                        state = 122;
                        continue;
                    case 110:
                        state = 111;
                        continue;
                    case 111:
                        state = 114;
                        // Boxes pooled by an earlier merge in the same cascade are skipped; each
                        // remaining one gets its own CheckMerge, waited on in turn.
                        if (!_b.hidden) {
                            state = 113;
                        }
                        continue;
                    case 113:
                        state = 114;
                        Common.WaitFor("complete", game.processBA, this, game._checkmerge(_b));
                        state = 124;
                        break;
                    case 114:
                        state = 123;
                        continue;
                    case 115:
                        state = -1;
                        Common.ReturnFromResumableSub(this, true);
                        break;
                    case 116:
                        state = 24;
                        if (boxesIndex < boxesLen) {
                            state = 9;
                            _b = (box) boxesGroup.Get(boxesIndex);
                        }
                        continue;
                    case 117:
                        state = 116;
                        boxesIndex++;
                        continue;
                    case 118:
                        state = 41;
                        continue;
                    case 119:
                        state = 105;
                        // Completes the vertical merge after the slide: the score is added and the
                        // pooled box's view is removed.
                        game._addmergescore(_ibox, _fact);
                        _bottombox.getPanel().RemoveView();
                        continue;
                    case 120:
                        state = 63;
                        continue;
                    case 121:
                        state = 104;
                        continue;
                    case 122:
                        state = 115;
                        if (checkIndex < checkLen) {
                            state = 110;
                            _b = (box) checkGroup.Get(checkIndex);
                        }
                        continue;
                    case 123:
                        state = 122;
                        checkIndex++;
                        continue;
                    case 124:
                        state = 114;
                        _ret = (Boolean) result[0];
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Shows a progress dialog, submits the scores, waits 800 ms before opening the leaderboards,
     * then records a server event with the best score.
     */
    public static class ResumableSub_btnLeaderBoard_Click extends BA.ResumableSub {
        game parent;

        public ResumableSub_btnLeaderBoard_Click(game parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = -1;
                        Common.ProgressDialogShow(game.mostCurrent.activityBA, BA.ObjectToCharSequence("Please wait"));
                        game._submitscores();
                        Common.Sleep(game.mostCurrent.activityBA, this, 800);
                        state = 1;
                        break;
                    case 1:
                        state = -1;
                        Common.ProgressDialogHide();
                        game.mostCurrent._leaderboardhelper._showallleaderboards();
                        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -4, (int) game._bestscore);
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Runs a chain of up to two dialogs asking for a rating, using texts from settings. A positive
     * first answer leads to a store-page prompt; a negative one leads to a suggestion prompt. Each
     * outcome reports a server event, and the do-not-ask flag is written back to the settings map
     * before returning true.
     */
    public static class ResumableSub_Ask5Star extends BA.ResumableSub {
        game parent;
        int _ret1 = 0;
        int _ret2 = 0;
        int _ret3 = 0;

        public ResumableSub_Ask5Star(game parent) {
            this.parent = parent;
        }

        /**
         * A null bitmap wrapped for the dialog API, so the dialogs show no icon.
         */
        private static CanvasWrapper.BitmapWrapper noIcon() {
            return (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                    (Bitmap) Common.Null);
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        break;
                    case 0:
                        state = 1;
                        // The first two dialogs cannot be cancelled by tapping outside; the
                        // suggestion dialog can.
                        Common.Msgbox2Async(
                                BA.ObjectToCharSequence(ShootMergeUtils.settings._texts[17] + BA.ObjectToString(Common.Chr(10))
                                        + ShootMergeUtils.settings._texts[40]),
                                BA.ObjectToCharSequence(ShootMergeUtils.settings._texts[34]),
                                ShootMergeUtils.settings._texts[5], ShootMergeUtils.settings._texts[23], ShootMergeUtils.settings._texts[6],
                                noIcon(), game.processBA, false);
                        Common.WaitFor("msgbox_result", game.processBA, this, null);
                        state = 21;
                        break;
                    case 1:
                        state = 20;
                        if (_ret1 == DialogResponse.POSITIVE) {
                            state = 3;
                        } else if (_ret1 == DialogResponse.NEGATIVE) {
                            state = 11;
                        } else {
                            // Any answer other than positive or negative, for instance the neutral
                            // button, only reports an event, and the do-not-ask flag stays
                            // unchanged.
                            state = 19;
                        }
                        continue;
                    case 3:
                        state = 4;
                        Common.Msgbox2Async(BA.ObjectToCharSequence(ShootMergeUtils.settings._texts[19]),
                                BA.ObjectToCharSequence(ShootMergeUtils.settings._texts[34]),
                                ShootMergeUtils.settings._texts[20], "Cancel", "",
                                noIcon(), game.processBA, false);
                        Common.WaitFor("msgbox_result", game.processBA, this, null);
                        state = 22;
                        break;
                    case 4:
                        state = 9;
                        if (_ret2 == DialogResponse.POSITIVE) {
                            state = 6;
                        } else {
                            state = 8;
                        }
                        continue;
                    case 6:
                        state = 9;
                        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -7, 1);
                        ShootMergeUtils.openStorePage(game.mostCurrent.activityBA, ShootMergeUtils.settings._market,
                                B4AApplication.getPackageName(), 1);
                        // Only opening the store sets the do-not-ask flag here; declining the
                        // store prompt leaves it unchanged.
                        ShootMergeUtils.settings._dontask5star = 1;
                        continue;
                    case 8:
                        state = 9;
                        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -7, 5);
                        continue;
                    case 9:
                        state = 20;
                        continue;
                    case 11:
                        state = 12;
                        Common.Msgbox2Async(BA.ObjectToCharSequence(ShootMergeUtils.settings._texts[35]),
                                BA.ObjectToCharSequence(ShootMergeUtils.settings._texts[34]),
                                ShootMergeUtils.settings._texts[36], "", "Cancel",
                                noIcon(), game.processBA, true);
                        Common.WaitFor("msgbox_result", game.processBA, this, null);
                        state = 23;
                        break;
                    case 12:
                        state = 17;
                        if (_ret3 == DialogResponse.POSITIVE) {
                            state = 14;
                        } else {
                            state = 16;
                        }
                        continue;
                    case 14:
                        state = 17;
                        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -7, 2);
                        ShootMergeUtils.sendSuggestion(game.mostCurrent.activityBA);
                        continue;
                    case 16:
                        state = 17;
                        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -7, 3);
                        continue;
                    case 17:
                        state = 20;
                        // Any answer to the suggestion dialog stops later requests.
                        ShootMergeUtils.settings._dontask5star = 1;
                        continue;
                    case 19:
                        state = 20;
                        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -7, 4);
                        continue;
                    case 20:
                        state = -1;
                        // The flag is put into the settings map directly rather than through
                        // _set_setting.
                        ShootMergeUtils.settings._settings.Put("DontAsk5Star", ShootMergeUtils.settings._dontask5star);
                        Common.ReturnFromResumableSub(this, true);
                        break;
                    case 21:
                        state = 1;
                        _ret1 = (Integer) result[0];
                        continue;
                    case 22:
                        state = 4;
                        _ret2 = (Integer) result[0];
                        continue;
                    case 23:
                        state = 12;
                        _ret3 = (Integer) result[0];
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Counts the score label from its old value to _score in 50 ms frames. A call made during a
     * running animation only adds frames and returns, and the running loop absorbs them. Each
     * frame covers the remaining gap divided by the frames left, so the last frame lands exactly
     * on the current score.
     */
    public static class ResumableSub_Animate_Score extends BA.ResumableSub {
        game parent;
        long _s0;
        int _addframes;

        public ResumableSub_Animate_Score(game parent, long _s0, int _addframes) {
            this.parent = parent;
            this._s0 = _s0;
            this._addframes = _addframes;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 6;
                        // No animation is running: the new one starts from the score before the
                        // merge.
                        if (game._score_animation_steps == 0) {
                            state = 3;
                        } else {
                            state = 5;
                        }
                        continue;
                    case 3:
                        state = 6;
                        game._score_animation_steps = _addframes;
                        game._saved_score = _s0;
                        continue;
                    case 5:
                        // An animation is already running; just extend it.
                        state = 6;
                        game._score_animation_steps += _addframes;
                        break;
                    case 6:
                        state = 9;
                        if (game._score_animation_steps > 0) {
                            state = 8;
                        }
                        continue;
                    case 8:
                        state = 6;
                        // Example: from 100 toward 116 over 12 frames, the first frame shows
                        // round(100 + 16 / 12) = 101; with one frame left the gap is divided by 1,
                        // so the label ends on 116.
                        game._saved_score = Common.Round((double) game._saved_score
                                + (double) (game._score - game._saved_score) / game._score_animation_steps);
                        game.mostCurrent._scorelabel.setText(BA.ObjectToCharSequence(Common.NumberFormat(game._saved_score, 0, 0)));
                        game._score_animation_steps--;
                        Common.Sleep(game.mostCurrent.activityBA, this, 50);
                        state = 10;
                        break;
                    case 9:
                        state = -1;
                        continue;
                    case 10:
                        state = 6;
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * After a shot worth four or more merge points, asks for a rating when the score is above
     * 10000, more than 7200 seconds have passed since the last request and rating is not disabled.
     * Otherwise, at five or more points, it shows the big-score effect and sound. The request time
     * is stored only after a rating request finishes.
     */
    public static class ResumableSub_After_BigScore extends BA.ResumableSub {
        long _last_request_5star = 0L;
        game parent;

        public ResumableSub_After_BigScore(game parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        // Seconds since the last rating request.
                        _last_request_5star = (long) ((DateTime.getNow()
                                - BA.ObjectToNumber(ShootMergeUtils.settings._get_setting("Last_Request_5Star", 0))) / 1000.0);
                        continue;
                    case 1:
                        state = 16;
                        // Rechecks the threshold because the caller only tests it before starting
                        // this sub.
                        if (game._total_fact >= 4) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        continue;
                    case 4:
                        state = 15;
                        if (game._score > 10000L && _last_request_5star > 7200L && ShootMergeUtils.settings._dontask5star == 0) {
                            state = 6;
                        } else if (game._total_fact >= 5) {
                            state = 8;
                        }
                        continue;
                    case 6:
                        state = 15;
                        Common.WaitFor("complete", game.processBA, this, game._ask5star());
                        state = 17;
                        break;
                    case 8:
                        state = 9;
                        game.mostCurrent._visualeffects._show_bigscore(game._total_fact);
                        continue;
                    case 9:
                        state = 14;
                        if (ShootMergeUtils.settings._sound == 0) {
                            state = 11;
                        }
                        continue;
                    case 11:
                        state = 14;
                        // Plays the same sound as a new record at a lower volume, and only when
                        // the sound setting is 0.
                        game.mostCurrent._spool.Play(game._windowsnd, 0.2F, 0.2F, 2, 0, 1.0F);
                        continue;
                    case 14:
                        state = 15;
                        continue;
                    case 15:
                        state = 16;
                        continue;
                    case 16:
                        state = -1;
                        continue;
                    case 17:
                        state = 15;
                        // Stores the current time so the next request waits at least the interval
                        // again.
                        ShootMergeUtils.settings._set_setting("Last_Request_5Star", DateTime.getNow());
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }
}
