/*
 * Stand-in for the toolkit runtime's keywords (Common): the built-in functions that module
 * code calls, done on Android's own classes on the main thread.
 */
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.io.InputStream;
import java.util.Random;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    /**
     * Density starts at 1 in this stub, so DipToCurrent(10) gives 10 pixels. In B4A it holds the
     * device's display scale, such as 2 on a 320 dpi screen, where the same call gives 20.
     */
    public static float Density = 1f;
    public static final Colors Colors = null;
    public static final Gravity Gravity = null;
    public static final TypefaceWrapper Typeface = null;
    public static final File File = null;
    public static final B4AApplication Application = null;
    public static final DialogResponse DialogResponse = null;
    public static final Bit Bit = null;
    public static final Regex Regex = null;
    private static final Random random = new Random();
    private static ProgressDialog progressDialog;

    public static class Bit {
        public static int And(int a, int b) {
            return a & b;
        }

        public static int ShiftRight(int n, int shift) {
            return n >> shift;
        }
    }

    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    public static void LogImpl(String id, String message, int color) {
        Log.i("B4A", message);
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Width of the activity on screen, or of the display when there is none. */
    private static int[] screenSize(BA ba) {
        BA activityBA = ba.getActivityBA();
        if (activityBA.vg != null && activityBA.vg.getWidth() > 0)
            return new int[] {activityBA.vg.getWidth(), activityBA.vg.getHeight()};
        DisplayMetrics dm = BA.applicationContext.getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * screenSize(ba)[0]);
    }

    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * screenSize(ba)[1]);
    }

    public static int DipToCurrent(int dip) {
        return (int) (dip * Density);
    }

    public static double Floor(double d) {
        return Math.floor(d);
    }

    public static double Power(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static long Round(double d) {
        return Math.round(d);
    }

    /** A random number from min up to, not including, max. */
    public static int Rnd(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static boolean IsNumber(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(minimumIntegers);
        nf.setMaximumFractionDigits(maximumFractions);
        return nf.format(number);
    }

    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    public static B4AException LastException(BA ba) {
        B4AException e = new B4AException();
        e.setObject(ba.getLastException());
        return e;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws Exception {
        CanvasWrapper.BitmapWrapper bw = new CanvasWrapper.BitmapWrapper();
        InputStream in = File.OpenInput(dir, fileName);
        try {
            bw.setObject(BitmapFactory.decodeStream(in));
        } finally {
            in.close();
        }
        if (!bw.IsInitialized())
            throw new java.io.IOException("Not an image: " + fileName);
        return bw;
    }

    /** Starts an activity (an Intent, or a module's class) from the activity on screen when there is one. */
    public static void StartActivity(BA ba, Object activity) {
        Activity current = ba.getActivityBA().activity;
        Context context = current != null ? current : ba.context;
        Intent intent = activity instanceof Intent ? (Intent) activity : new Intent(context, (Class<?>) activity);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void StopService(BA ba, Object service) {
        ba.context.stopService(new Intent(ba.context, (Class<?>) service));
    }

    public static void ExitApplication() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The BA whose subs a CallSub target runs: a class instance's own, or a module's processBA. */
    private static BA targetBA(Object component) throws Exception {
        if (component instanceof B4AClass.ImplB4AClass)
            return ((B4AClass.ImplB4AClass) component).ba;
        return (BA) ((Class<?>) component).getField("processBA").get(null);
    }

    private static Object callSub(Object component, String sub, Object... args) throws Exception {
        BA target = targetBA(component);
        return target == null ? "" : target.raiseEvent(component, sub, args);
    }

    public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
        return callSub(component, sub);
    }

    public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) throws Exception {
        return callSub(component, sub, arg);
    }

    public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) throws Exception {
        return callSub(component, sub, arg1, arg2);
    }

    public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
        BA.handler.postDelayed(new Runnable() {
            public void run() {
                BA.resumeSub(rs, ba, null);
            }
        }, milliseconds);
    }

    /**
     * Pauses rs until the event. "complete" waits for the resumable sub given as sender to
     * return; any other event waits for ba to raise it.
     */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        if (event.equals("complete")) {
            BA.ResumableSub awaited = sender instanceof ResumableSubWrapper ? ((ResumableSubWrapper) sender).getObject()
                    : (BA.ResumableSub) sender;
            BA.setCompleteWaiter(awaited, rs, ba);
        } else {
            ba.waitFor(event, rs);
        }
    }

    /** Completes rs with the value; its waiter goes on later on the main thread, never inside this call. */
    public static void ReturnFromResumableSub(final BA.ResumableSub rs, final Object value) {
        BA.handler.post(new Runnable() {
            public void run() {
                BA.complete(rs, value);
            }
        });
    }

    private static AlertDialog.Builder dialog(BA ba, CharSequence message, CharSequence title) {
        return new AlertDialog.Builder(ba.getActivityBA().activity).setMessage(message).setTitle(title);
    }

    private static void show(AlertDialog.Builder builder) {
        AlertDialog d = builder.show();
        Msgbox.register(d);
    }

    /**
     * Returns as soon as the dialog is shown. B4A's Msgbox is modal instead: the calling code does
     * not go on until the user closes the dialog.
     */
    public static void Msgbox(CharSequence message, CharSequence title, BA ba) {
        show(dialog(ba, message, title).setPositiveButton("OK", null));
    }

    /**
     * MsgboxAsync and Msgbox2Async return nothing here. In B4A they return an object that can
     * serve as the sender filter of Wait For (Msgbox_Result).
     */
    public static void MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
        Msgbox2Async(message, title, "OK", "", "", null, ba, true);
    }

    /**
     * Shows a dialog with the buttons whose text is not empty. The button picked, or CANCEL when
     * the dialog is cancelled, is raised on ba as msgbox_result.
     */
    public static void Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel,
                                    String negative, CanvasWrapper.BitmapWrapper icon, final BA ba, boolean cancelable) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                ba.raiseEvent2(d, true, "msgbox_result", false, which);
            }
        };
        AlertDialog.Builder b = dialog(ba, message, title).setCancelable(cancelable);
        if (positive.length() > 0)
            b.setPositiveButton(positive, answer);
        if (cancel.length() > 0)
            b.setNeutralButton(cancel, answer);
        if (negative.length() > 0)
            b.setNegativeButton(negative, answer);
        if (icon != null && icon.IsInitialized())
            b.setIcon(new BitmapDrawable(ba.context.getResources(), icon.getObject()));
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                ba.raiseEvent2(d, true, "msgbox_result", false, DialogResponse.CANCEL);
            }
        });
        show(b);
    }

    public static void ProgressDialogShow(BA ba, CharSequence text) {
        ProgressDialogHide();
        progressDialog = ProgressDialog.show(ba.getActivityBA().activity, "", text);
    }

    public static void ProgressDialogHide() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }
}
