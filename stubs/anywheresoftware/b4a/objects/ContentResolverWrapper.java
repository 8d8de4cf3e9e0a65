/*
 * Stand-in for the toolkit runtime's ContentResolver wrapper; only its Uri type is used here.
 */
package anywheresoftware.b4a.objects;

import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

public class ContentResolverWrapper {
    public static class UriWrapper extends AbsObjectWrapper<Uri> {
    }
}
