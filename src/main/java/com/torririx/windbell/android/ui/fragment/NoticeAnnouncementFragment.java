/*
 * Shows the official announcements as a paged list with pull-to-refresh and load-more. reFresh
 * resets pageNo to 1 and replaces mDatas with the first page, while loadMore requests the next
 * page and appends it. When loadMore gets an empty page, an unsuccessful response or a failed
 * request, it steps pageNo back so that the next attempt asks for the same page again. reFreshView
 * creates the adapter on the first load and afterwards only refreshes it with mDatas. Requests are
 * sent only while AppContext has user info.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.AnnouncementNoticeAdapter;
import com.torririx.windbell.api.service.NoticeAPiService;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Announcement;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 官方公告
 */
@EFragment(R.layout.frag_notice_announcement)
public class NoticeAnnouncementFragment extends TitleBarFragment {

    @ViewById(R.id.mSRefreshLayout)
    SwipeRefreshLayout mSRefreshLayout;

    @ViewById(R.id.mLvDatas)
    LoadMoreListView mLvDatas;

    @ViewById(R.id.mTvNoData)
    TextView mTvNoData;

    @Bean(NoticeAPiService.class)
    NoticeAPiService mService;

    List<Announcement> mDatas = new ArrayList<>();

    AnnouncementNoticeAdapter mAdapter;
    /**
     * pageNo is 1-based and always holds the last page that loaded successfully.
     */
    int pageNo = 1;

    final int pageSize = 5;

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }

    @AfterViews
    void initWidget() {
        setTitle("官方公告");

        // The footer view is what the list shows while more items are loading.
        mLvDatas.setFooterView(View.inflate(getActivity(), R.layout.item_listview_footer_loadmore, null));


        mSRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reFresh();
            }
        });
        mLvDatas.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadMore();
            }
        });


        // The first page is loaded as soon as the views are bound.
        reFresh();
    }

    @Override
    public void reFresh() {
        super.reFresh();

        // Resetting the end flag lets load-more work again after an earlier load reached the end.
        pageNo = 1;
        mLvDatas.setEnd(false);

        if (AppContext.getUserInfo() != null) {
            HttpHelper.doGetAnnouncementNotice(AppContext.getUserInfo().getUser_id(), AppContext.getCookie(), new HttpHelper.PageBean(pageNo, pageSize), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    JSONObject object = JSON.parseObject(t);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        List<Announcement> announcementNotices = JSON.parseArray(object.getString("dataList"), Announcement.class);
                        // The list is cleared only after a successful response, so a failed
                        // refresh keeps the items already shown.
                        mDatas.clear();
                        mDatas.addAll(announcementNotices);

                        reFreshView();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // Stops the pull-to-refresh spinner whether the request succeeded or not.
                    mSRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    void loadMore() {
        if (AppContext.getUserInfo() != null) {
            // pageNo is increased before the request. For example, with page 2 loaded the request
            // asks for page 3, and if page 3 comes back empty the list is marked as ended and
            // pageNo returns to 2.
            pageNo++;
            HttpHelper.doGetAnnouncementNotice(AppContext.getUserInfo().getUser_id(), AppContext.getCookie(), new HttpHelper.PageBean(pageNo, pageSize), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    JSONObject object = JSON.parseObject(t);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        List<Announcement> announcementNotices = JSON.parseArray(object.getString("dataList"), Announcement.class);
                        if (announcementNotices == null || announcementNotices.isEmpty()) {
                            mLvDatas.setEnd(true);
                            pageNo--;
                        } else {
                            mDatas.addAll(announcementNotices);
                            reFreshView();
                        }

                    } else {
                        // An unsuccessful response is also treated as the end of the list.
                        mLvDatas.setEnd(true);
                        pageNo--;
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);

                    // A failed request only rolls back pageNo and does not set the end flag, so a
                    // later load-more retries the same page.
                    pageNo--;
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    mSRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * The adapter is built once around mDatas; later calls pass the updated list to refresh.
     */
    void reFreshView() {
        if (mAdapter == null) {
            mAdapter = new AnnouncementNoticeAdapter(mLvDatas, mDatas);
            mLvDatas.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mDatas);
        }
    }

}
