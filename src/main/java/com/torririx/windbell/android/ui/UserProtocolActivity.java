/*
 * Shows the user agreement by loading use.html from the app's assets into a WebView once the views
 * are bound. The title bar's back image closes the screen.
 */
package com.torririx.windbell.android.ui;

import android.view.View;
import android.webkit.WebView;

import com.torririx.windbell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户协议acty.
 */

@EActivity(R.layout.aty_user_protocol)
public class UserProtocolActivity extends CommonActivity {

    @ViewById(R.id.mWebView)
    WebView mWebView;


    @Click(R.id.titlebar_img_back)
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_img_back:
                finish();
                break;
            default:
                break;
        }
    }




    @AfterViews
    public void initData(){
        mWebView.loadUrl("file:///android_asset/use.html");
    }
}
