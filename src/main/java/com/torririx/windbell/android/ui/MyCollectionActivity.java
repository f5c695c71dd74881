/*
 * Shows the logged-in user's collected articles in a paged list below a header row, and opens
 * ArticleDetailActivity for a tapped item. reFresh requests page 1, and showInfoList parses the
 * "infos" array into mFindInfos and creates the MainFindAdapter the first time. loadMoreData asks
 * for the next page, appends it to mFindInfos and redraws the adapter. mPageNo tracks the last
 * page loaded and is stepped back when a page fails or the server reports no success. Both
 * requests read the user id from AppContext.getUserInfo().
 */
package com.torririx.windbell.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MainFindAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FindInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
@EActivity(R.layout.aty_mycollection)
public class MyCollectionActivity extends CommonActivity {

    @ViewById(R.id.find_list_content)
    LoadMoreListView mFindList;

    @ViewById(R.id.titlebar_text_title)
    TextView mTextView;

    @ViewById(R.id.titlebar_img_clear)
    ImageView deleteImageView;

    MainFindAdapter mMainFindAdapter;

    static final String TAG = "MainFindFragment";

    String info_id;

    List<FindInfo> mFindInfos;

    /**
     * Ten items per page; mPageNo is the last page requested, reset to 1 by reFresh.
     */
    int mPageNo = 1, mPageSize = 10;
    View mView;

    @AfterViews
    public void initWidget() {
        fillUI();
        listViewPreference();
        mFindList.setFooterView(View.inflate(MyCollectionActivity.this, R.layout.item_listview_footer_loadmore, null));
        mFindList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoad() {
                loadMoreData();
            }
        });
        mTextView.setText("我的收藏");
        deleteImageView.setVisibility(View.GONE);
    }

    @Click({R.id.titlebar_btn_back})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
        }
    }

    void fillUI() {
        reFresh();
    }

    void reFresh() {
        mPageNo = 1;
        HttpHelper.doGetCollectedInfos(new HttpHelper.PageBean(mPageNo, mPageSize),
                AppContext.getCookie(), AppContext.getUserInfo().getUser_id(), new HttpHelper.CallBack() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        showInfoList(result);
                    }
                });
    }

    void showInfoList(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.getBoolean("success")) {
                // fastjson parses the "infos" array string into FindInfo objects.
                mFindInfos = JSONArray.parseArray(jsonObject.getString("infos"), FindInfo.class);
                // The adapter is created once, and only when the parse produced a list.
                if (mMainFindAdapter == null && mFindInfos != null) {
                    mMainFindAdapter = new MainFindAdapter(mFindList, mFindInfos);
                    mFindList.setAdapter(mMainFindAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void listViewPreference() {
        mView = LayoutInflater.from(this).inflate(R.layout.item_list_mycollection_head, null);
        // Passing true makes the header row selectable, so its taps reach the item listener and
        // are filtered out there.
        mFindList.addHeaderView(mView, null, true);
        mFindList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFindList.setHeaderDividersEnabled(false);
        mFindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count turns a list position into an index in mFindInfos:
                // tapping the header gives -1 and is ignored, and position 1 opens item 0.
                int i = position - mFindList.getHeaderViewsCount();
                if (mFindInfos != null && i > -1)
                    ArticleDetailActivity.startActivity(MyCollectionActivity.this, mFindInfos.get(i));
            }
        });

    }

    void loadMoreData() {
        // mPageNo is advanced before the request so it asks for the next page, such as page 2
        // right after a refresh.
        mPageNo++;
        HttpHelper.doGetCollectedInfos(new HttpHelper.PageBean(mPageNo, mPageSize),
                AppContext.getCookie(), AppContext.getUserInfo().getUser_id(), new HttpHelper.CallBack() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                            if (object.getBoolean("success")) {
                                List<FindInfo> findInfos = JSONArray.parseArray(object.getString("infos"), FindInfo.class);
                                if (mFindInfos == null) {
                                    // No first page came: these rows get the adapter reFresh would have made.
                                    mFindInfos = findInfos;
                                    mMainFindAdapter = new MainFindAdapter(mFindList, mFindInfos);
                                    mFindList.setAdapter(mMainFindAdapter);
                                } else {
                                    // Later pages are appended to mFindInfos, and refresh redraws
                                    // the adapter from the whole list.
                                    mFindInfos.addAll(findInfos);
                                    mMainFindAdapter.refresh(mFindInfos);
                                }
                            } else {
                                // An unsuccessful reply marks the list as ended and steps mPageNo
                                // back to the last page that loaded. The failure callback below
                                // also steps back, so a retry asks for the same page.
                                mFindList.setEnd(true);
                                mPageNo--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        mPageNo--;
                    }
                });
    }
}
