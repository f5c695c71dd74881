/*
 * Shows the user's circle notices in a list that refreshes on pull. reFresh asks NoticeAPiService
 * for all notices of the current user id. On success it replaces the contents of mDatas and calls
 * reFreshView, which builds the adapter on first use and refreshes it on later calls. Each result
 * replaces the whole list, so nothing is paged.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.kesar.library.utils.KLog;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.CircleNoticeAdapter;
import com.torririx.windbell.api.callback.ApiCallBack;
import com.torririx.windbell.api.response.ApiResponse;
import com.torririx.windbell.api.service.NoticeAPiService;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.model.domain.CircleNotice;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 圈子通知
 */
@EFragment(R.layout.frag_notice_circle)
public class NoticeCircleFragment extends TitleBarFragment {
    @ViewById(R.id.mLvDatas)
    LoadMoreListView mLvDatas;
    @ViewById(R.id.mSRefreshLayout)
    SwipeRefreshLayout mSRefreshLayout;
    @ViewById(R.id.mTvNoData)
    TextView mTvNoData;
    /**
     * Service bean injected by AndroidAnnotations; it performs the request and reports back
     * through ApiCallBack.
     */
    @Bean(NoticeAPiService.class)
    NoticeAPiService mService;
    CircleNoticeAdapter mAdapter;

    /**
     * The same list object is kept for the fragment's life. The adapter, given it at creation,
     * keeps reading the current rows.
     */
    List<CircleNotice> mDatas = new ArrayList<>();

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }

    @AfterViews
    void initWidget() {
        setTitle("圈子通知");
        // Adds the list's load-more footer view.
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

        // First load as soon as the views are bound.
        reFresh();
    }

    @Override
    public void reFresh() {
        super.reFresh();
        mService.getCircleNotice(AppContext.getUserInfo().getUser_id(), new ApiCallBack<CircleNotice>() {
            @Override
            public void onSuccess(ApiResponse<CircleNotice> apiResponse) {
                // The spinner is stopped before the checks, so a null or unsuccessful response
                // does not leave it running.
                mSRefreshLayout.setRefreshing(false);
                // On a null or failed response the previous rows stay on screen.
                if (apiResponse == null || !apiResponse.isSuccess()) return;
                System.err.println(apiResponse.getDataList());
                // Clearing and refilling keeps the list's identity, so the adapter's reference
                // stays valid.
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
     * Creates the adapter on the first result and on later ones passes it the refilled list.
     */
    void reFreshView() {
        if (mAdapter == null) {
            mAdapter = new CircleNoticeAdapter(mLvDatas, mDatas);
            mLvDatas.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mDatas);
        }
    }


}
