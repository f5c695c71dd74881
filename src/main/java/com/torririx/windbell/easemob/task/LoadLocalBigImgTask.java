package com.torririx.windbell.easemob.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torririx.windbell.easemob.utils.ImageCache;

/**
 * Decodes a local image scaled down to fit width x height, shows it in the ImageView and caches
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
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / width, opts.outHeight / height));
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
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
