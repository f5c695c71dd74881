/*
 * Lists the circles (groups) the logged-in user belongs to, with pull-to-refresh and paged loading
 * when the list is scrolled to the end. reFresh resets to page 1 and stores the reply in the
 * shared AppContext group list, which the adapter then shows. loadmore asks for the next page and
 * appends to that same shared list, stepping pageNo back when the server reports no success or the
 * request fails. Tapping a row fetches that group's detail and opens ChatActivity with it. Both
 * loaders read the user name from AppContext.getUserInfo() without a null check, so the screen
 * needs a logged-in user.
 */
package com.torririx.windbell.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MainCircleAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.parser.CircleParser;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.model.domain.UserDetail;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 我的圈子界面
 */
@EActivity(R.layout.aty_mycircle)
public class MyCircleActivity extends CommonActivity {

    @ViewById(R.id.chat_list_content)
    LoadMoreListView mLvCircles;

    @ViewById(R.id.circle_Swipe_layout)
    SwipeRefreshLayout mSrlRefreshLayout;

    @ViewById(R.id.titlebar_text_title)
    TextView mTextView;

    @ViewById(R.id.titlebar_img_clear)
    ImageView deleteImageView;

    MainCircleAdapter mCircleAdapter;
    /**
     * Five groups per page; pageNo is the last page loaded, 1 right after a refresh.
     */
    int pageSize = 5, pageNo = 1;

    @AfterViews
    public void initWidget() {
        mSrlRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSrlRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reFresh();
            }
        });
        // The footer layout is handed to LoadMoreListView, which calls onLoad below to fetch the
        // next page.
        mLvCircles.setFooterView(View.inflate(this, R.layout.item_listview_footer_loadmore, null));
        mLvCircles.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoad() {
                loadmore();
            }
        });
        mTextView.setText("我的圈子");
        // The title bar's clear icon is hidden because this screen has nothing to clear.
        deleteImageView.setVisibility(View.GONE);
        initListView();
        fillUI();
    }

    @Click({R.id.titlebar_btn_back})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 填充数据
     */
    void fillUI() {
        reFresh();
    }

    /**
     * 初始化listview
     */
    void initListView() {
        mLvCircles.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mLvCircles.setOverscrollFooter(null);
        mLvCircles.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The header row takes position 0, so every group row sits one position after its index in
        // the adapter.
        View header = LayoutInflater.from(this).inflate(R.layout.item_list_comment_head, null);
        mLvCircles.addHeaderView(header);
        mLvCircles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header row has no group behind it
                if (position < 1)
                    return;
                // position - 1 maps the tapped row back to an adapter index; for example, tapping
                // position 3 asks for the group at index 2. The detail is fetched fresh instead of
                // using the listed Group, and a null result from getGroupDetail shows the
                // expired-circle toast.
                HttpHelper.doGetGroupDetail(mCircleAdapter.getItem(position - 1).getGroup_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Group group = getGroupDetail(result);
                        if (group != null) {
                            ChatActivity.startActivity(MyCircleActivity.this, group);
                        } else {
                            showToast("该圈子已过期，请刷新");
                        }
                    }
                });

            }
        });
    }

    /**
     * 刷新
     */
    void reFresh() {
        // Resetting pageNo and clearing the end flag lets loadmore start again from page 2 after a
        // pull-down, even if an earlier load had reached the end.
        pageNo = 1;
        mLvCircles.setEnd(false);
        HttpHelper.doGetUserGroupsPagedList(new HttpHelper.PageBean(pageNo, pageSize), AppContext.getUserInfo().getUser_name(),
                AppContext.getCookie(), new HttpHelper.CallBack() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        KJLoger.debug(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                List<Group> groups = CircleParser.getGroups(jsonObject.getString("groups"));
                                if (groups != null && !groups.isEmpty()) {
                                    // The first page replaces the shared AppContext list instead
                                    // of adding to it, so a refresh drops rows that earlier
                                    // loadmore calls had appended.
                                    AppContext.setGroups(groups);
                                    // The adapter is created on the first non-empty reply and
                                    // reused after that through refresh.
                                    if (mCircleAdapter == null) {
                                        mCircleAdapter = new MainCircleAdapter(mLvCircles, AppContext.getGroups());
                                        mLvCircles.setAdapter(mCircleAdapter);
                                    } else
                                        mCircleAdapter.refresh(AppContext.getGroups());
                                }
                            } else {
                                // An unsuccessful reply marks the list as ended and logs the
                                // server's "error" text.
                                mLvCircles.setEnd(true);
                                KJLoger.debug(jsonObject.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stopping the spinner in onFinish clears it whatever the reply held.
                        mSrlRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 加载更多
     */
    void loadmore() {
        // pageNo is advanced before the request so the PageBean asks for the next page; after a
        // refresh, the first load asks for page 2.
        pageNo++;
        HttpHelper.doGetUserGroupsPagedList(new HttpHelper.PageBean(pageNo, pageSize), AppContext.getUserInfo().getUser_name(),
                AppContext.getCookie(), new HttpHelper.CallBack() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            KJLoger.debug(jsonObject.getString("msg"));
                            if (jsonObject.getBoolean("success")) {
                                List<Group> groups = CircleParser.getGroups(jsonObject.getString("groups"));
                                if (groups != null && !groups.isEmpty()) {
                                    // The page is appended to the shared list when that list has
                                    // rows, and otherwise becomes the list; either way the adapter
                                    // is redrawn from AppContext.getGroups().
                                    if (AppContext.getGroups() != null && !AppContext.getGroups().isEmpty())
                                        AppContext.getGroups().addAll(groups);
                                    else AppContext.setGroups(groups);
                                    mCircleAdapter.refresh(AppContext.getGroups());
                                }
                            } else {
                                mLvCircles.setEnd(true);
                                // Stepping back here and in onFailure keeps pageNo equal to the
                                // last page actually loaded, so the next attempt asks for the same
                                // page again.
                                pageNo--;
                                KJLoger.debug(jsonObject.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        pageNo--;
                    }
                });
    }

    /**
     * Returns true when the logged-in user's name equals the user name of any member of group; a
     * null group gives false.
     */
    boolean isHasAddGroup(Group group) {
        if (group != null) {
            for (UserDetail user : group.getUsers()) {
                if (AppContext.getUserInfo().getUser_name().equals(user.getUser_name()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Parses a group-detail reply. It returns the Group built from the "group" field when
     * "success" is true. When "success" is false, it logs "error" and "msg" and returns null. A
     * JSONException, including one from a missing key, is printed and also gives null.
     */
    Group getGroupDetail(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("success"))
                return CircleParser.getGroup(jsonObject.getString("group"));
            else {
                KJLoger.debug(jsonObject.getString("error"));
                KJLoger.debug(jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
