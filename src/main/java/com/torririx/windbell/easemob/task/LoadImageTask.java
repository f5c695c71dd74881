package com.torririx.windbell.easemob.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.utils.ImageUtils;
import com.torririx.windbell.easemob.utils.ImageCache;
import com.torririx.windbell.model.domain.FragmentPages;

import java.io.File;

/**
 * Loads a chat image's thumbnail (or, without one, the scaled local image) into the row's
 * ImageView and caches it under the thumbnail path; a tap opens the big-image page (from the local
 * file, or downloading from the remote dir).
 * Params: thumbnail path, local full-size path, remote dir, EMMessage.ChatType, ImageView,
 * Activity, EMMessage.
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

    private String thumbPath;
    private String localPath;
    private String remotePath;
    private ImageView iv;
    private Activity activity;
    private EMMessage message;

    @Override
    protected Bitmap doInBackground(Object... args) {
        thumbPath = (String) args[0];
        localPath = (String) args[1];
        remotePath = (String) args[2];
        iv = (ImageView) args[4];
        activity = (Activity) args[5];
        message = (EMMessage) args[6];
        return ImageUtils.decodeScaleImageFromFile(new File(thumbPath).exists() ? thumbPath : localPath);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            ImageCache.getInstance().put(thumbPath, bitmap);
            iv.setImageBitmap(bitmap);
        }
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                if (localPath != null && new File(localPath).exists()) {
                    data.putString("file_uri", localPath);
                } else {
                    data.putString("secret", ((ImageMessageBody) message.getBody()).getSecret());
                    data.putString("remotepath", remotePath);
                }
                SkipFragmentActivity.postShowWith(activity, TitleBarActivity_.class, FragmentPages.Show_Big_Image, data);
            }
        });
    }
}
