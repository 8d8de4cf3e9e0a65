/*
 * Stand-in for the toolkit runtime's RuntimePermissions: the app's own external folder, which
 * needs no permission.
 */
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    public String GetSafeDirDefaultExternal(String subFolder) {
        java.io.File root = BA.applicationContext.getExternalFilesDir(null);
        java.io.File dir = new java.io.File(root == null ? BA.applicationContext.getFilesDir() : root, subFolder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
