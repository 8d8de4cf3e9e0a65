/*
 * Stand-in for the support library's FileProvider: the content URI under which the app shares
 * a file of its internal folder.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) throws IOException {
        String root = context.getFilesDir().getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.startsWith(root + "/"))
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        return new Uri.Builder().scheme("content").authority(authority).path("files" + path.substring(root.length()))
                .build();
    }
}
