/*
 * Stand-in for the toolkit runtime's dialog bookkeeping: the dialogs on screen, so that an
 * activity that pauses can close them.
 */
package anywheresoftware.b4a;

import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Msgbox {
    public static boolean isDismissing;
    private static final ArrayList<WeakReference<Dialog>> shown = new ArrayList<WeakReference<Dialog>>();

    public static void register(Dialog dialog) {
        shown.add(new WeakReference<Dialog>(dialog));
    }

    /** Closes every dialog on screen; their answers are not raised. */
    public static void dismiss(boolean includeAsync) {
        isDismissing = true;
        for (WeakReference<Dialog> ref : shown) {
            Dialog d = ref.get();
            if (d != null && d.isShowing())
                d.dismiss();
        }
        shown.clear();
    }
}
