/*
 * Lists the signed-in user's wall posts, ten to a page, in a list with a header that pulls to
 * refresh and loads more at the bottom. reFresh resets to page 1 and replaces the whole list,
 * while loadMoreData asks for the page after mPageNo and appends it. Both share mWallDetails and
 * mMainWallAdapter, and whichever call succeeds first creates the adapter. Tapping a row opens
 * that post's detail, and the title-bar button opens a page looked up in TranslationUtils.
 */
package com.torririx.windbell.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.listeners.NoDoubleOnItemClickListener;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MyWallAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.TranslationUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.WallDetail;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.aty_mywall)
public class MyWallActivity extends CommonActivity {

    /**
     * Null until a page arrives; both loaders and the item click read this same list.
     */
    List<WallDetail> mWallDetails;
    @ViewById(R.id.wall_list_content)
    LoadMoreListView mLvWalls;
    @ViewById(R.id.titlebar_text_title)
    TextView mTextView;
    @ViewById(R.id.titlebar_btn_back)
    ImageView backImageView;
    @ViewById(R.id.titlebar_img_clear)
    ImageView deleteImageView;
    @ViewById(R.id.wall_Swipe_layout_list)
    SwipeRefreshLayout mSRefreshViewList;
    MyWallAdapter mMainWallAdapter;
    View mView;

    /**
     * The last page loaded, counting from 1; reFresh puts it back to 1, and a successful
     * loadMoreData raises it by one.
     */
    int mPageNo = 1;
    final int mPageSize = 10;

    @AfterViews
    public void initWidget() {
        // The footer is set before the refresh and load-more listeners are attached, and the first
        // fetch starts only after the list is fully set up.
        mLvWalls.setFooterView(View.inflate(this, R.layout.item_listview_footer_loadmore, null));
        initRefreshLayout();
        listViewPreference();

        mLvWalls.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadMoreData();
            }
        });

        reFresh();

        mTextView.setText("我的心墙");
        deleteImageView.setImageResource(R.drawable.btn_more_n);
        deleteImageView.setVisibility(View.VISIBLE);
    }


    @Click({R.id.titlebar_btn_back, R.id.titlebar_img_clear})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
            case R.id.titlebar_img_clear:
                selectedSkipFragment(String.valueOf(8));
                break;
            default:
                break;
        }
    }


    /**
     * Opens a page only when the key is in newNoticeFragDic; an unknown key does nothing.
     */
    void selectedSkipFragment(String content_type_id) {
        FragmentPages fp = TranslationUtils.newNoticeFragDic.get(content_type_id);
        if (fp != null)
            SkipFragmentActivity.postShowWithAnim(MyWallActivity.this, TitleBarActivity_.class, fp);
    }

    void initRefreshLayout() {
        mSRefreshViewList.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mSRefreshViewList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reFresh();
            }
        });
    }

    void listViewPreference() {
        // The header takes list position 0, so every row position is shifted by
        // getHeaderViewsCount.
        mView = LayoutInflater.from(MyWallActivity.this).inflate(R.layout.item_list_comment_head, null);
        mView.setBackgroundColor(getResources().getColor(android.R.color.white));
        mLvWalls.addHeaderView(mView, null, true);
        mLvWalls.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLvWalls.setHeaderDividersEnabled(false);
        mLvWalls.setOnItemClickListener(new NoDoubleOnItemClickListener() {
            @Override
            public void noDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, with one header, a tap at position 3 gives index 2. The header
                // gives -1 and the footer gives size, and the range check drops both.
                id = position - mLvWalls.getHeaderViewsCount();

                if (id > -1 && id < mWallDetails.size()) {
                    WallDetailActivity.startActivity(MyWallActivity.this, mWallDetails.get((int) id));
                }
            }
        });
    }

    /**
     * Clearing the end flag lets load-more run again after an earlier call reached the last page.
     */
    void reFresh() {
        mPageNo = 1;
        mLvWalls.setEnd(false);
        HttpHelper.doGetMyWallsPagedList(new HttpHelper.PageBean(mPageNo, mPageSize), AppContext.getUserInfo().getUser_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    final JSONObject object = new JSONObject(t);

                    boolean success = object.getBoolean("success");
                    if (success) {
                        mWallDetails = JSONArray.parseArray(object.getString("wallDetails"), WallDetail.class);

                        // The adapter is built once and then only given the new list, so the list
                        // view keeps the same adapter.
                        if (mMainWallAdapter == null) {
                            mMainWallAdapter = new MyWallAdapter(mLvWalls, mWallDetails);

                            mLvWalls.setAdapter(mMainWallAdapter);

                        } else {
                            mMainWallAdapter.refresh(mWallDetails);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the refresh spinner stops either way.
                super.onFinish();

                if (mSRefreshViewList.isRefreshing())
                    mSRefreshViewList.setRefreshing(false);
            }
        });
    }

    void loadMoreData() {
        // Asks for the page after mPageNo but moves mPageNo only on success. For example, after a
        // refresh it asks for page 2 and then sets mPageNo to 2.
        HttpHelper.doGetMyWallsPagedList(new HttpHelper.PageBean(mPageNo + 1, mPageSize), AppContext.getUserInfo().getUser_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                mPageNo++;

                try {
                    final JSONObject object = new JSONObject(t);

                    boolean success = object.getBoolean("success");
                    if (success) {
                        List<WallDetail> walls = JSONArray.parseArray(object.getString("wallDetails"), WallDetail.class);

                        if (mWallDetails == null) {
                            // No first page came: these rows get the adapter reFresh would have made.
                            mWallDetails = walls;
                            mMainWallAdapter = new MyWallAdapter(mLvWalls, mWallDetails);
                            mLvWalls.setAdapter(mMainWallAdapter);
                        } else {
                            mWallDetails.addAll(walls);
                            mMainWallAdapter.refresh(mWallDetails);
                        }

                    } else {
                        // A reply without success is taken as the last page and stops further
                        // load-more calls until the next reFresh.
                        mLvWalls.setEnd(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
