/*
 * Shows the user's feedback notices in a pull-to-refresh list. reFresh fetches every feedback
 * notice for the current user id through NoticeAPiService. On success it copies them into mDatas,
 * the one list the adapter reads, and calls reFreshView. That method creates the adapter the first
 * time and only refreshes it after that. Each successful response replaces the whole list; there
 * is no paging.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.kesar.library.utils.KLog;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.FeedBackNoticeAdapter;
import com.torririx.windbell.api.callback.ApiCallBack;
import com.torririx.windbell.api.response.ApiResponse;
import com.torririx.windbell.api.service.NoticeAPiService;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.model.domain.FeedBackNotice;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 反馈通知
 */
@EFragment(R.layout.frag_notice_feedback)
public class NoticeFeedBackFragment extends TitleBarFragment {
    @ViewById(R.id.mLvDatas)
    LoadMoreListView mLvDatas;
    @ViewById(R.id.mSRefreshLayout)
    SwipeRefreshLayout mSRefreshLayout;
    @ViewById(R.id.mTvNoData)
    TextView mTvNoData;
    /**
     * AndroidAnnotations injects this service bean; requests go out through it and results come
     * back through ApiCallBack.
     */
    @Bean(NoticeAPiService.class)
    NoticeAPiService mService;
    FeedBackNoticeAdapter mAdapter;

    /**
     * Created once and only refilled, never reassigned, so the adapter built from it always sees
     * current data.
     */
    List<FeedBackNotice> mDatas = new ArrayList<>();

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }

    @AfterViews
    void initWidget() {
        setTitle("反馈通知");
        // The footer view is set on the list as its load-more footer.
        mLvDatas.setFooterView(View.inflate(getActivity(), R.layout.item_listview_footer_loadmore, null));
        mSRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reFresh();
            }
        });

        mLvDatas.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoad() {

            }
        });

        // The list is filled right after view setup, with no gesture needed.
        reFresh();
    }

    @Override
    public void reFresh() {
        super.reFresh();
        mService.getFeedBackNotice(AppContext.getUserInfo().getUser_id(), new ApiCallBack<FeedBackNotice>() {
            @Override
            public void onSuccess(ApiResponse<FeedBackNotice> apiResponse) {
                // Stopping the spinner first means every success callback ends it, including the
                // early return just below.
                mSRefreshLayout.setRefreshing(false);
                // A null or failed response leaves whatever rows are already shown.
                if (apiResponse == null || !apiResponse.isSuccess()) return;
                System.err.println(apiResponse.getDataList());
                // Contents are swapped in place rather than assigning a new list, which the
                // adapter holds on to.
                mDatas.clear();
                mDatas.addAll(apiResponse.getDataList());
                reFreshView();
            }

            @Override
            public void onFailure(String errorStr) {
                mSRefreshLayout.setRefreshing(false);
                KLog.debug(errorStr);
            }
        });


    }

    /**
     * Only the first call builds the adapter and attaches it to the list; later calls hand it the
     * same refilled list.
     */
    void reFreshView() {
        if (mAdapter == null) {
            mAdapter = new FeedBackNoticeAdapter(mLvDatas, mDatas);
            mLvDatas.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mDatas);
        }
    }


}
