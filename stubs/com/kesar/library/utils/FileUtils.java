// Stands in for the kesar library's FileUtils: folders on external storage and picked-image paths.
package com.kesar.library.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /** The folder (made if missing); a path not already under external storage is taken relative to it. */
    public static File getSaveFolder(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File f = path.startsWith(root) ? new File(path) : new File(root, path);
        f.mkdirs();
        return f;
    }

    /** The file path behind a file: or media content: Uri. */
    public static String Uri2FilePath(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
