package com.torririx.windbell.easemob.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.util.ImageUtils;
import com.torririx.windbell.easemob.utils.ImageCache;

/**
 * Decodes a local image scaled down to about width x height, shows it in the ImageView and caches
 * it under its path; the ProgressBar shows while it loads.
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

    private final String path;
    private final ImageView iv;
    private final ProgressBar pb;
    private final int width;
    private final int height;

    public LoadLocalBigImgTask(Activity activity, String path, ImageView iv, ProgressBar pb, int width, int height) {
        this.path = path;
        this.iv = iv;
        this.pb = pb;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageUtils.decodeScaleImage(path, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        pb.setVisibility(View.GONE);
        if (bitmap != null) {
            ImageCache.getInstance().put(path, bitmap);
            iv.setImageBitmap(bitmap);
        }
    }
}
