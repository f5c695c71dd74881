/*
 * Shows the user's listener-application progress notices in a pull-to-refresh list. reFresh
 * fetches the whole list in one request, with no page argument, and on success replaces mDatas
 * with it. reFreshView then builds the adapter on the first load and refreshes it afterwards. No
 * request is made while AppContext has no user info.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.ApplyListenerNoticeAdapter;
import com.torririx.windbell.api.service.NoticeAPiService;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.ListenerApplyNotice;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 申请进度通知
 */
@EFragment(R.layout.frag_notice_applylistener)
public class NoticeApplyListenerFragment extends TitleBarFragment {

    @ViewById(R.id.mSRefreshLayout)
    SwipeRefreshLayout mSRefreshLayout;

    @ViewById(R.id.mLvDatas)
    LoadMoreListView mLvDatas;

    @ViewById(R.id.mTvNoData)
    TextView mTvNoData;

    @Bean(NoticeAPiService.class)
    NoticeAPiService mService;

    List<ListenerApplyNotice> mDatas = new ArrayList<>();

    ApplyListenerNoticeAdapter mAdapter;

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }

    @AfterViews
    void initWidget() {
        setTitle("申请进度通知");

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

            }
        });


        // The list is loaded as soon as the views are bound.
        reFresh();
    }

    @Override
    public void reFresh() {
        super.reFresh();
        if (AppContext.getUserInfo() != null) {
            HttpHelper.doGetListenerApplyNotice(AppContext.getUserInfo().getUser_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    JSONObject object = JSON.parseObject(t);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        List<ListenerApplyNotice> listenerApplyNotices = JSON.parseArray(object.getString("dataList"), ListenerApplyNotice.class);
                        // mDatas is cleared only after a successful response, so a failed refresh
                        // keeps the notices already shown.
                        mDatas.clear();
                        mDatas.addAll(listenerApplyNotices);
                        reFreshView();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Stops the refresh spinner whether the request succeeded or not.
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
            mAdapter = new ApplyListenerNoticeAdapter(mLvDatas, mDatas);
            mLvDatas.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mDatas);
        }
    }

}
