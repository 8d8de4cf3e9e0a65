/*
 * Stand-in for the toolkit's PackageManager wrapper.
 */
package anywheresoftware.b4a.phone;

import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PackageManagerWrapper {
    /** The launch intent of an installed app; not initialized when the app has none. */
    public IntentWrapper GetApplicationIntent(String packageName) {
        IntentWrapper iw = new IntentWrapper();
        Intent intent = BA.applicationContext.getPackageManager().getLaunchIntentForPackage(packageName);
        iw.setObject(intent);
        return iw;
    }
}
