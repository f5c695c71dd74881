package com.torririx.windbell.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easemob.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local paths of chat images (in the IM image folder, named after the remote file; thumbnails
 * prefixed "th"), thumbnail decoding and saving.
 */
public class ImageUtils {

    /** Longest side of a decoded thumbnail, in pixels (at least). */
    private static final int THUMB_SIZE = 200;

    public static String getImagePath(String remoteUrl) {
        return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
                + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
    }

    public static String getThumbnailImagePathFromUrl(String url) {
        return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/th"
                + url.substring(url.lastIndexOf("/") + 1);
    }

    /** Decodes the file scaled down to about thumbnail size; null when it can't be read. */
    public static Bitmap decodeScaleImageFromFile(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / THUMB_SIZE);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Writes the bitmap as JPEG to path; returns path, or null when it can't be written. */
    public static String saveToSdCard(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
