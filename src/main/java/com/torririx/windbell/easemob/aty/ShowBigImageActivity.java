package com.torririx.windbell.easemob.aty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.model.domain.FragmentPages;

/**
 * Opens the big-image page (ShowBigImageFragment) for a chat image and closes: extra "uri"
 * (a local file), or "secret" and "remotepath" for an image still on the server.
 */
public class ShowBigImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("uri");
        Bundle data = new Bundle();
        if (uri != null) {
            data.putString("file_uri", uri.getPath());
        } else {
            data.putString("secret", intent.getStringExtra("secret"));
            data.putString("remotepath", intent.getStringExtra("remotepath"));
        }
        SkipFragmentActivity.postShowWith(this, TitleBarActivity_.class, FragmentPages.Show_Big_Image, data);
        finish();
    }
}
