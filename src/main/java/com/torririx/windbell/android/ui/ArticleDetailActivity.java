/*
 * Shows one article in a WebView and offers a bottom bar to collect it, comment on it, view its
 * comments and share it. startActivity puts the title, image URL and info_id into the intent.
 * initData reads them, copies the app's session cookie into the WebView cookie store for the
 * detail URL, and loads that page. It also fetches the article detail JSON separately, and
 * showArticleDetail stores it in AppContext. Two bottom layouts swap visibility: the comment-input
 * layout is hidden again by back, by sending a comment or by following a link in the page.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.KeyBoardUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.ArticleDetail;
import com.torririx.windbell.model.domain.Favor;
import com.torririx.windbell.model.domain.FindInfo;
import com.torririx.windbell.model.domain.InfoCommentVo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 文章详情
 */
@EActivity(R.layout.aty_articledetail)
public class ArticleDetailActivity extends CommonActivity {

    /** 影藏评论界面 ----------- */
    @ViewById(R.id.ll_no_click_comment)
    LinearLayout mNoClickLayout;
    /** 显示评论界面 */
    @ViewById(R.id.ll_click_comment)
    LinearLayout mClickLayout;
    /** 收藏 */
    @ViewById(R.id.tv_collect)
    TextView tv_collect;
    /** 写评论 */
    @ViewById(R.id.tv_write_comment)
    TextView tv_write_comment;
    /** 查看评论 */
    @ViewById(R.id.tv_see_comment)
    TextView tv_see_comment;
    /** 发送 */
    @ViewById(R.id.dialog_tv_content)
    TextView dialog_tv_content;
    /** 输入框 */
    @ViewById(R.id.et_comment)
    EditText et_comment;

    @ViewById(R.id.mWebView)
    WebView mWebView;
    /** 用于计算单双数从而判断加载哪个图片 */
    int collectTaps = 1;
    /** 初始化收藏成功 */
    boolean success = true;

    ProgressBar progressBar;
    /** 分享需要传递的数据 */
    String title;
    String imgUrl;
    /**
     * Set once in initData from the intent and used in every server call and URL built here.
     */
    String info_id;

    @AfterViews
    public void initData() {
        // Expects the three extras that startActivity at the end of this class puts in; title and
        // imgUrl are kept only for sharing.
        title = getIntent().getExtras().getString("title");
        imgUrl = getIntent().getExtras().getString("imgUrl");
        info_id = getIntent().getExtras().getString("info_id");
        // The cookie is written before the load so the page request carries the same session
        // cookie that the HttpHelper calls send.
        synCookies(this, getString(R.string.url) + getString(R.string.url_base_info_detail) + "?info_id=" + info_id);
        mWebView.loadUrl(getString(R.string.url) + getString(R.string.url_base_info_detail) + "?info_id=" + info_id);
        mWebView.setWebViewClient(new MyWebViewClient());
        // 支持JS脚本
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The detail JSON is fetched independently of the page load, and its result goes to
        // AppContext, not to the WebView.
        getArticleDetail();
    }

    @Override
    public void onBackPressed() {
        // While the comment-input layout is showing, back returns to the default bar instead of
        // leaving the activity.
        if (mNoClickLayout.getVisibility() == View.GONE && mClickLayout.getVisibility() == View.VISIBLE) {
            mNoClickLayout.setVisibility(View.VISIBLE);
            mClickLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Click({ R.id.titlebar_img_back, R.id.dialog_tv_content, R.id.tv_collect, R.id.tv_write_comment, R.id.tv_see_comment, R.id.titlebar_img_share })
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_img_back: // 返回
            finish();
            break;
        case R.id.dialog_tv_content: // 点击发送
            // An empty input only shows a toast; otherwise the comment is posted, and once the
            // keyboard is hidden the bars switch back to the default layout.
            if (TextUtils.isEmpty(et_comment.getText()))
                ToastUtils.show(getBaseContext(), "请输入内容");
            else {
                writeComment();// 调用写评论接口
                KeyBoardUtils.getInstance().hideKeyboard(this, new KeyBoardUtils.OnResultHidden() {// 隐藏键盘
                            @Override
                            public void onDone() {
                                mNoClickLayout.setVisibility(View.VISIBLE);
                                mClickLayout.setVisibility(View.GONE);
                            }
                        });
            }
            break;
        case R.id.tv_write_comment: // 点击写评论
            AddInfoCommentActivity.startActivity(this, info_id);
            break;
        case R.id.tv_see_comment: // 点击查看评论
            UserCommentlActivity.startActivity(this, info_id);
            break;
        case R.id.tv_collect: // 点击文章收藏
            // collectTaps starts at 1, so the first tap makes it 2 (even) and collects, and the
            // second makes it 3 (odd) and uncollects; the star icon follows the same parity.
            collectTaps++;
            if (collectTaps % 2 == 0) {// 调用文章收藏接口,并判断是否收藏成功,然后切换图片
                collection(true);
                if (success) {
                    Drawable bottom_heart_over = getResources().getDrawable(R.drawable.bottom_star_over);
                    bottom_heart_over.setBounds(0, 0, bottom_heart_over.getMinimumWidth(), bottom_heart_over.getMinimumHeight());
                    tv_collect.setCompoundDrawables(bottom_heart_over, null, null, null);
                }
            } else {
                collection(false);
                Drawable bottom_heart_nor = getResources().getDrawable(R.drawable.bottom_star_nor);
                bottom_heart_nor.setBounds(0, 0, bottom_heart_nor.getMinimumWidth(), bottom_heart_nor.getMinimumHeight());
                tv_collect.setCompoundDrawables(bottom_heart_nor, null, null, null);
            }
            System.err.println(collectTaps);
            break;

        case R.id.titlebar_img_share:
            // The title_url, url and site_url keys all get the same detail URL, built from the
            // info_id extra, which matches the page loaded in initData.
            Intent intent = new Intent(getBaseContext(), DialogGoShareActivity_.class);
            Bundle bundle = new Bundle();
            // 要分享的标题
            bundle.putString("title", title);
            // 要跳转的链接
            bundle.putString("title_url", getString(R.string.url) + getString(R.string.url_base_info_detail) + "?info_id=" + getIntent().getExtras().getString("info_id"));
            // 要分享的图片
            bundle.putString("image_url", imgUrl);
            bundle.putString("url", getString(R.string.url) + getString(R.string.url_base_info_detail) + "?info_id=" + getIntent().getExtras().getString("info_id"));
            // 要跳转的链接
            bundle.putString("site_url", getString(R.string.url) + getString(R.string.url_base_info_detail) + "?info_id=" + getIntent().getExtras().getString("info_id"));
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        }
    }

    /**
     * @Description: 写评论
     */
    void writeComment() {
        // Builds the comment from the logged-in user's id, this article's id and the raw input
        // text; the comment list screen is opened from onFinish.
        InfoCommentVo commentVo = new InfoCommentVo();
        commentVo.setComment_user_id(AppContext.getUserInfo().getUser_id());
        commentVo.setInfo_id(info_id);
        commentVo.setContent(et_comment.getText().toString());
        HttpHelper.doAddInfoComment(commentVo, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ToastUtils.show(getBaseContext(), "发送成功");
            }
            @Override
            public void onFinish() {
                super.onFinish();
                UserCommentlActivity.startActivity(ArticleDetailActivity.this, info_id);
            }
        });
    }

    /**
     * @Description: 文章收藏
     */
    boolean collection(final boolean collect) {
        // The single collect flag is sent as both the attention and the attitudes state.
        Favor favor = new Favor();
        favor.setIs_attention(collect);
        favor.setIs_attitudes(collect);
        favor.setObject_id(info_id);
        favor.setUser_id(AppContext.getUserInfo().getUser_id());
        // The callback sets success to true on a reply and false on failure; only collecting, not
        // uncollecting, shows a toast.
        HttpHelper.doUpdateInfoCollection(favor, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                System.err.println(result);
                if (collect) ToastUtils.show(getBaseContext(), "已经收藏");
                success = true;
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                success = false;
            }
        });
        return success;
    }

    /**
     * @Description: 获取文章详情
     */
    void getArticleDetail() {
        // The response is printed and handed to showArticleDetail for parsing.
        HttpHelper.doGetInfoDetail(info_id, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                System.err.println(result);
                showArticleDetail(result);
            }
        });
    }

    /**
     * @Description: 解析结果
     */
    void showArticleDetail(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a reply with success true is stored: its info field is mapped to ArticleDetail
            // with fastjson and kept in AppContext, and a malformed reply is only printed.
            if (jsonObject.getBoolean("success")) {
                AppContext.setArticleDetail(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("info"), ArticleDetail.class));
                System.err.println(AppContext.getArticleDetail().getLast_modify_time());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // webview设置
    public void synCookies(Context context, String url) {
        // Creates the sync manager, enables cookies, drops the session cookies already held, then
        // sets the app cookie for the url and syncs it to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, AppContext.getCookie());
        CookieSyncManager.getInstance().sync();
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open inside this WebView; returning true marks the load as handled here, and
            // the bottom bar is reset to its default layout.
            view.loadUrl(url);
            mNoClickLayout.setVisibility(View.VISIBLE);
            mClickLayout.setVisibility(View.GONE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Targets the generated ArticleDetailActivity_ class and passes exactly the three extras that
     * initData reads.
     */
    public static void startActivity(Activity aty, FindInfo fi) {
        Intent intent = new Intent(aty.getBaseContext(), ArticleDetailActivity_.class);
        intent.putExtra("title", fi.getTitle());
        intent.putExtra("imgUrl", fi.getOriginal_pic());
        intent.putExtra("info_id", fi.getInfo_id());
        aty.startActivity(intent);
    }
}
