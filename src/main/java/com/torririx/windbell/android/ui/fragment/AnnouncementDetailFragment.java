/*
 * Shows one announcement as a web page. startFragment packs the announcement id into a Bundle and
 * opens the title-bar host activity on this page. Once views are bound, initWidget reads the id
 * back, builds the page URL from the base URL resource, copies the app's cookie into the WebView
 * cookie store and then loads the page.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.model.domain.FragmentPages;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 文章详情Fragment
 */
@EFragment(R.layout.frag_announcement_detail)
public class AnnouncementDetailFragment extends TitleBarFragment {

    @ViewById(R.id.mWebContent)
    WebView mWebContent;

    String mAnnouncementId;

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }

    @AfterViews
    void initWidget() {
        setTitle("文章详情");
        // The key "id" matches the one written by startFragment; if the bundle holds no "id",
        // getString returns null and the URL ends in "/announcement/null".
        mAnnouncementId=getBundleData().getString("id");
        String url = getString(R.string.url_base) + "/announcement/" + mAnnouncementId;
        // Cookies are stored before loadUrl so the first page request already carries the app's
        // cookie.
        synCookies(outsideAty.getBaseContext(),url);
        mWebContent.loadUrl(url);
    }



    /***
     * 同步cookis
     */
    public void synCookies(Context context, String url) {
        // createInstance must run before the CookieSyncManager.getInstance() call below, which
        // throws if no instance was created.
        CookieSyncManager.createInstance(context);  //Create a singleton CookieSyncManager within a context
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
        cookieManager.setAcceptCookie(true); // 是否允许产生Cookie
        // Session cookies are cleared first, then the app cookie is stored for this exact URL, and
        // sync writes it out at once.
        cookieManager.removeSessionCookie(); // 移除
        cookieManager.setCookie(url, AppContext.getCookie());
        CookieSyncManager.getInstance().sync(); // 立即同步
    }

    public static void startFragment(Activity aty,String announcementId){
        Bundle data=new Bundle();
        data.putString("id",announcementId);
        SkipFragmentActivity.postShowWithAnim(aty,TitleBarActivity_.class, FragmentPages.AnnouncementDetail_Page,data);
    }


}
