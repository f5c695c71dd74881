/*
 * Shows the logged-in user's followed listeners in a list under a pull-to-refresh layout. After
 * the views are bound, initWidget sets up the spinner and row clicks, then fillUI calls reFresh,
 * which requests one page through HttpHelper. On success showMyAttention parses the "listeners"
 * array into mMyAttentionInfo and sets a new MyAttentionAdapter over it, and onFinish stops the
 * spinner. A row tap opens ListenDetailActivity for that listener's user name. It reads the same
 * mMyAttentionInfo list the adapter was built from, so rows and data stay aligned by position.
 */
package com.torririx.windbell.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MyAttentionAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Listener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注界面
 */
@EActivity(R.layout.aty_myattention)
public class MyAttentionActivity extends CommonActivity {

    @ViewById(R.id.myattention_Swipe_layout)
    SwipeRefreshLayout mSrl_SwipeRefreshLayout;

    @ViewById(R.id.wall_detail_lv_comments)
    ListView mList;
    MyAttentionAdapter adapter;
    List<Listener> mMyAttentionInfo;
    /**
     * These values are sent with each request, and nothing here changes pageNo, so every refresh
     * asks for page 1 with 10 rows.
     */
    int pageNo = 1, pageSize = 10;

    @AfterViews
    public void initWidget() {
        mSrl_SwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSrl_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down gesture re-runs the same request as the first load.
                reFresh();
            }
        });
        listViewPreference();
        fillUI();
    }

    @Click({R.id.titlebar_btn_back})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }


    void listViewPreference() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mMyAttentionInfo directly because this list adds no header
                // views; the boolean true is passed on to ListenDetailActivity as is.
                ListenDetailActivity.startActivity(MyAttentionActivity.this, mMyAttentionInfo.get(position).getUserDetail().getUser_name(), true);
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it does nothing and the normal click
                // does not also fire.
                return true;
            }
        });

    }

    void fillUI() {
        reFresh();
    }

    /**
     * 刷新
     */
    void reFresh() {
        // With no logged-in user nothing is requested, the list keeps what it shows and the
        // spinner stops.
        if (AppContext.getUserInfo() != null) {
            HttpHelper.doGetAttentionListenerByUserId(AppContext.getUserInfo().getUser_id(), new HttpHelper.PageBean(pageNo, pageSize),
                    AppContext.getCookie(), new HttpHelper.CallBack() {

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            showMyAttention(result);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The check avoids a needless call when the spinner is not showing, as
                            // on the first load started from fillUI.
                            if (mSrl_SwipeRefreshLayout.isRefreshing()) {
                                mSrl_SwipeRefreshLayout.setRefreshing(false);
                            }
                        }

                    });
        } else {
            mSrl_SwipeRefreshLayout.setRefreshing(false);
        }
    }

    void showMyAttention(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
            // When "success" is false the list keeps its old rows and adapter; a JSONException
            // from a missing key or a bad body is printed and also leaves the list unchanged.
            if (object.getBoolean("success")) {
                // Each success builds a fresh adapter rather than updating the old one, so the
                // list shows exactly the latest reply and mMyAttentionInfo is replaced in one
                // step.
                mMyAttentionInfo = com.alibaba.fastjson.JSONObject.parseArray(object.getString("listeners"), Listener.class);
                adapter = new MyAttentionAdapter(mList, mMyAttentionInfo);
                mList.setAdapter(adapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
