/*
 * Share sheet whose content always comes from the intent extras "title", "title_url", "image_url",
 * "url" and "site_url". It offers WeChat friends, WeChat Moments, QQ, a Weibo entry that only
 * shows a toast, and copying the link to the clipboard. Each choice closes the sheet afterwards,
 * and so does any touch that no child view handles.
 */
package com.torririx.windbell.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.kesar.library.utils.ClipBoardUtils;
import com.torririx.windbell.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_dialog_share)
public class DialogShareActivity extends CommonActivity {
    @ViewById(R.id.ll_wechat_friends)
    LinearLayout ll_wechat_friends;
    @ViewById(R.id.ll_friend_circle)
    LinearLayout ll_friend_circle;
    @ViewById(R.id.ll_qqfriend)
    LinearLayout ll_qqfriend;
    @ViewById(R.id.ll_sinaWeibo)
    LinearLayout ll_sinaWeibo;
    @ViewById(R.id.ll_copy)
    LinearLayout ll_copy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_dialog_share);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Click({R.id.ll_wechat_friends, R.id.ll_friend_circle, R.id.ll_qqfriend, R.id.ll_sinaWeibo,R.id.ll_copy})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.ll_wechat_friends:   // 微信好友
                showShare(true, Wechat.NAME, false);
                finish();
                break;
            case R.id.ll_friend_circle:  // 微信朋友圈
                showShare(true, WechatMoments.NAME, false);
                finish();
                break;
            case R.id.ll_qqfriend:  // qq好友
                showShare(true, QQ.NAME, false);
                finish();
                break;
            case R.id.ll_sinaWeibo:  // 新浪微博
                Toast.makeText(this,"正在修复",Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.ll_copy:  //  复制
                // Requires a "url" extra: copy trims it, so a missing value would fail before
                // anything is copied.
                copy(getIntent().getExtras().getString("url"), this);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    private void copy(String url, Context context) {
        // Surrounding whitespace is trimmed off the link before it goes to the clipboard, and the
        // success toast follows.
        ClipBoardUtils.copy(url.trim(), context);
        showToast("复制成功");
    }

    private void showShare(boolean silent, String platform, boolean captureView) {
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getIntent().getExtras().getString("title"));
        oks.setTitleUrl(getIntent().getExtras().getString("title_url"));
        oks.setText("聆听你的心声，我们就在你身边");
        oks.setImageUrl(getIntent().getExtras().getString("image_url"));
        oks.setUrl(getIntent().getExtras().getString("url"));
        oks.setComment("");
        oks.setSite("风聆");
        oks.setSiteUrl(getIntent().getExtras().getString("site_url"));
        // Sharing is always silent here too, whatever silent value the caller passes.
        oks.setSilent(true);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }
}
