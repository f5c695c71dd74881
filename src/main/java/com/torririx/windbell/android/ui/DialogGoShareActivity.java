/*
 * Share picker for WeChat friends, WeChat Moments and QQ, each built with OnekeyShare. If the
 * launching intent carries any extras, the shared title, links and image come from the extras
 * "title", "title_url", "image_url", "url" and "site_url". Otherwise a fixed download message for
 * the app is shared. Every button, the Weibo one included, closes the picker after its action, and
 * the Weibo button only shows a toast.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torririx.windbell.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_dialog_goshare)
public class DialogGoShareActivity extends Activity {
    @ViewById(R.id.iv_wechat_friends)
    ImageView iv_wechat_friends;
    @ViewById(R.id.iv_friend_circle)
    ImageView iv_friend_circle;
    @ViewById(R.id.iv_qqfriend)
    ImageView iv_qqfriend;
    @ViewById(R.id.iv_sinaWeibo)
    ImageView iv_sinaWeibo;
    @ViewById(R.id.btn_cancel)
    Button btn_cancel;

    @Click({R.id.iv_wechat_friends, R.id.iv_friend_circle, R.id.iv_qqfriend, R.id.iv_sinaWeibo,R.id.btn_cancel})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.iv_wechat_friends:   // 微信好友
                // The choice depends only on whether any extras exist, not on which keys they
                // hold. The 3 just selects the extras-based overload.
                if(getIntent().getExtras()!=null){
                    showShare(true,Wechat.NAME,false,3);
                }else {
                    showShare(true, Wechat.NAME, false);
                }
                finish();
                break;
            case R.id.iv_friend_circle:  // 微信朋友圈
                if(getIntent().getExtras()!=null){
                    showShare(true, WechatMoments.NAME,false,3);
                }else {
                    showShare(true, WechatMoments.NAME, false);
                }

                finish();
                break;
            case R.id.iv_qqfriend:  // qq好友
                if(getIntent().getExtras()!=null){
                    showShare(true, QQ.NAME,false,3);
                }else {
                    showShare(true, QQ.NAME, false);
                }

                finish();
                break;
            case R.id.iv_sinaWeibo:  // 新浪微博
                // No share is started for Weibo. The toast shows and the picker closes.
                Toast.makeText(this,"正在修复",Toast.LENGTH_SHORT).show();
                finish();
                break;
            case  R.id.btn_cancel:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Builds fixed download-page content. Each caller passes a platform name, so the share goes to
     * that one platform.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("下载风铃客户端");
        oks.setTitleUrl("http://www.pgyer.com/apiv1/app/install?aId=YOUR_APP_ID&_api_key=YOUR_API_KEY");
        oks.setText("聆听你的心声，我们就在你身边");
        oks.setImageUrl("http://cdn.example/image/view/app_icons/YOUR_APP_ICON_ID/120");
        oks.setUrl("http://www.pgyer.com/apiv1/app/install?aId=YOUR_APP_ID&_api_key=YOUR_API_KEY");
        oks.setComment("");
        oks.setSite("风聆");
        oks.setSiteUrl("");
        // Sharing is always silent, whatever silent value the caller passes.
        oks.setSilent(true);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }

    /**
     * Same as the fixed-content version, except that the title, title link, image, link and site
     * link are read from the intent extras. Any key that is missing is passed on as null.
     */
    private void showShare(boolean silent, String platform, boolean captureView,int code) {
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
        oks.setSilent(true);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }
}
