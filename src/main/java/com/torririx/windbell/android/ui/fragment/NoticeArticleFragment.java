/*
 * Shows the signed-in user's article reply notices in a list that refreshes on pull and loads
 * further pages on scroll. reFresh asks for page 1 and replaces the shared list. loadMore asks for
 * the next page and appends to that same list. Both call HttpHelper.doGetMyInfoReplyComment with
 * the user id and cookie from AppContext, parse the JSON reply, then create the adapter on first
 * data or refresh it afterwards. mPageNo is shared between them: loadMore advances it before the
 * request and steps it back when the page is empty, unsuccessful or failed.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.utils.KLog;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.InfoCommentReplyNoticeAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.InfoCommentReplyNotice;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章回复通知
 */
@EFragment(R.layout.frag_notice_article)
public class NoticeArticleFragment extends TitleBarFragment {

    @ViewById(R.id.notice_article_lv_content)
    LoadMoreListView mLoadMoreListView;

    @ViewById(R.id.notice_article_swipe_layout_list)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * One-based number of the last page held. For example, after reFresh it is 1; the first
     * loadMore asks for page 2 and keeps 2 if rows came back, or drops back to 1 if none did.
     */
    private int mPageNo = 1;
    /**
     * Sent with every request, so each page brings at most 10 notices.
     */
    private int mPageSize = 10;
    private InfoCommentReplyNoticeAdapter mInfoCommentReplyNoticeAdapter;

    /**
     * The list the adapter shows. reFresh swaps in a new list object, while loadMore grows
     * whichever list is current.
     */
    private List<InfoCommentReplyNotice> mInfoCommentReplyNotices;

    @Override
    public void onMenuClick() {
        super.onMenuClick();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Going back closes the hosting activity with its exit animation.
        outsideAty.finishWithAnim();
    }

    @AfterViews
    protected void initWidget() {
        setTitle("文章回复");

        // The footer view is what the list shows while a further page is loading.
        mLoadMoreListView.setFooterView(View.inflate(getActivity(), R.layout.item_listview_footer_loadmore, null));

        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A pull gesture always restarts from page 1.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reFresh();
            }
        });

        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadMore();
            }
        });

        // Loads the first page as soon as the views are ready.
        reFresh();
    }

    @Override
    public void reFresh() {
        // The page is reset and the end flag cleared, so a list that reached its end can page
        // again after a refresh.
        mPageNo = 1;
        mLoadMoreListView.setEnd(false);

        HttpHelper.doGetMyInfoReplyComment(AppContext.getUserInfo().getUser_id(), new HttpHelper
                .PageBean(mPageNo, mPageSize), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // org.json's getString throws JSONException when "msg" is missing, so such a
                    // reply is dropped whole by the catch below.
                    KLog.debug(jsonObject.getString("msg"));

                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The array is read back as JSON text and parsed by fastjson into model
                        // objects.
                        mInfoCommentReplyNotices = JSONArray.parseArray(jsonObject.getString
                                ("infoCommentReplyNotices"), InfoCommentReplyNotice.class);
                        if (mInfoCommentReplyNotices == null || mInfoCommentReplyNotices.isEmpty()) {
                            // An empty first page leaves the adapter and its rows as they were.
                            // onFinish still stops the spinner.
                            return;
                        } else {
                            // The adapter is built only once, on the first non-empty result. After
                            // that, each new list is handed to refresh.
                            if (mInfoCommentReplyNoticeAdapter == null) {
                                mInfoCommentReplyNoticeAdapter = new
                                        InfoCommentReplyNoticeAdapter(mLoadMoreListView,
                                        mInfoCommentReplyNotices);

                                mLoadMoreListView.setAdapter(mInfoCommentReplyNoticeAdapter);
                            } else {
                                mInfoCommentReplyNoticeAdapter.refresh(mInfoCommentReplyNotices);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stopping the spinner here covers both the paths that use the data and those that
                // return early.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void loadMore() {
        // The increment comes before the request, so the request asks for the page after the last
        // one held.
        mPageNo++;
        HttpHelper.doGetMyInfoReplyComment(AppContext.getUserInfo().getUser_id(), new
                HttpHelper.PageBean(mPageNo, mPageSize), AppContext.getCookie(), new HttpHelper
                .CallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    KLog.debug(jsonObject.getString("msg"));

                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        List<InfoCommentReplyNotice> infoCommentReplyNotices = JSONArray.parseArray
                                (jsonObject.getString("infoCommentReplyNotices"),
                                InfoCommentReplyNotice.class);
                        if (infoCommentReplyNotices == null ||
                                infoCommentReplyNotices.isEmpty()) {
                            // An empty page is the end of the list as well: the increment is
                            // undone and load-more stops firing.
                            mPageNo--;
                            mLoadMoreListView.setEnd(true);
                            return;
                        } else {

                            // If reFresh never produced data the list is still null, so this page
                            // becomes the whole list.
                            if (mInfoCommentReplyNotices == null) {
                                mInfoCommentReplyNotices = infoCommentReplyNotices;
                            } else {
                                // The new rows are appended in place, so the adapter's list grows
                                // rather than being replaced.
                                mInfoCommentReplyNotices.addAll(infoCommentReplyNotices);
                            }

                            if (mInfoCommentReplyNoticeAdapter == null) {
                                mInfoCommentReplyNoticeAdapter = new InfoCommentReplyNoticeAdapter
                                        (mLoadMoreListView, mInfoCommentReplyNotices);
                                mLoadMoreListView.setAdapter(mInfoCommentReplyNoticeAdapter);
                            } else {
                                mInfoCommentReplyNoticeAdapter.refresh(mInfoCommentReplyNotices);
                            }
                        }
                    } else {
                        // An unsuccessful reply is treated like an empty page: the page number
                        // steps back and paging stops.
                        mPageNo--;
                        mLoadMoreListView.setEnd(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A failed request undoes the increment but does not set the end flag, so the next
                // scroll retries the same page.
                mPageNo--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Also stops a pull spinner that may still be showing while more rows load.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }
}
