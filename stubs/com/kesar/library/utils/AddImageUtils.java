// Stands in for the kesar library's AddImageUtils: camera (request 324) and album (request 581) intents.
package com.kesar.library.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class AddImageUtils {

    private static File sPhotoFile;

    public static void takePhoto(Activity activity) {
        takePhoto(activity, "/" + Environment.DIRECTORY_DCIM);
    }

    /** The camera writes its picture to a new file in dir (under external storage); getPhotoFile names it. */
    public static void takePhoto(Activity activity, String dir) {
        sPhotoFile = new File(FileUtils.getSaveFolder(dir), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sPhotoFile));
        // Given ClipData, the platform keeps the file Uri as it is (no MediaStore scan).
        intent.setClipData(ClipData.newRawUri("", Uri.fromFile(sPhotoFile)));
        activity.startActivityForResult(intent, 324);
    }

    public static void fromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 581);
    }

    /** The file of the last takePhoto, or null. */
    public static File getPhotoFile() {
        return sPhotoFile;
    }
}
