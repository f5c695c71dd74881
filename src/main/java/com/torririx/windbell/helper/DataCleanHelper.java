/*
 * Empties the app's internal and external cache directories, keeping the directories themselves.
 * Each entry's children are deleted before the entry, since File.delete only removes files and
 * empty directories.
 */
package com.torririx.windbell.helper;

import android.content.Context;

import java.io.File;

/**
 * Deletes the files in the app's internal and external cache directories.
 */
public class DataCleanHelper {

    public static void cleanCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // Recursion stops here when dir is null (no external cache) or is a plain file, for which
        // listFiles returns null.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteContents(f);
            f.delete();
        }
    }
}
