/*
 * Shows the current user's wall notices as a paged list with pull-to-refresh and load-more.
 * initWidget runs after the views are injected, wires the listeners and starts the first refresh.
 * reFresh resets to page 1 and replaces the list, while loadMore asks for the next page and
 * appends it. mPageNo is shared by both paths: loadMore steps it back whenever a page brings no
 * data, so a later scroll asks for the same page again. mWallNotices backs the adapter and is also
 * the list that item clicks index into.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.listeners.NoDoubleOnItemClickListener;
import com.kesar.library.utils.KLog;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.WallNoticeAdapter;
import com.torririx.windbell.android.ui.WallDetailActivity;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.WallNotice;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frag_notice_wall)
public class NoticeWallFragment extends TitleBarFragment {
    @ViewById(R.id.notice_msg)
    TextView mNoticeMsg;
    @ViewById(R.id.notice_wall_lv_content)
    LoadMoreListView mLoadMoreListView;
    @ViewById(R.id.notice_wall_swipe_layout_list)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Holds the 1-based number of the last page that delivered data. loadMore raises it before its
     * request and lowers it again on every path that yields nothing.
     */
    private int mPageNo = 1;
    /**
     * Sent as the page size with every request, for both refresh and load-more.
     */
    private int mPageSize = 10;
    private WallNoticeAdapter mWallNoticeAdapter;
    /**
     * Holds every notice loaded so far, in display order. The click handler reads positions from
     * this list, so it has to match what the adapter shows.
     */
    private List<WallNotice> mWallNotices;

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
    }

    @AfterViews
    protected void initWidget() {
        setTitle("心墙回复");
        // Gives the list a load-more footer. It is inflated without a parent, so no layout params
        // come from a container.
        mLoadMoreListView.setFooterView(View.inflate(getActivity(), R.layout.item_listview_footer_loadmore, null));
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //刷新
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reFresh();
            }
        });
        //加载更多
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadMore();
            }
        });
        //点击列表，跳转到详情页面
        mLoadMoreListView.setOnItemClickListener(new NoDoubleOnItemClickListener() {
            @Override
            public void noDoubleItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores positions outside the loaded notices, such as a row past the last item.
                // Only real notices open the detail screen.
                if (position > -1 && position < mWallNotices.size()) {
                    WallDetailActivity.startActivity(getActivity(), mWallNotices.get(position).getWallDetail());
                }
            }
        });
        // Starts the first load as soon as the widgets are set up, so the screen does not wait for
        // a pull gesture.
        reFresh();
    }

    @Override
    public void reFresh() {
        // A refresh always starts again from page 1. Clearing the end flag lets load-more fire
        // again after an earlier page came back empty.
        mPageNo = 1;
        mLoadMoreListView.setEnd(false);
        HttpHelper.doGetWallNoticePagedList(AppContext.getUserInfo().getUser_id(), new HttpHelper.PageBean(mPageNo, mPageSize),
                AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            // getString throws JSONException when "msg" is missing, so a reply
                            // without it skips the rest and only prints the stack trace.
                            KLog.debug(jsonObject.getString("msg"));
                            if (jsonObject.getBoolean("success")) {
                                // Page 1 replaces the whole list. The adapter is built on the
                                // first non-empty result and handed the new list through refresh
                                // afterwards.
                                mWallNotices = JSONArray.parseArray(jsonObject.getString("wallNotices"), WallNotice.class);
                                // On a null or empty page 1, the old list and adapter stay as they
                                // were.
                                if (mWallNotices != null && !mWallNotices.isEmpty()) {
                                    if (mWallNoticeAdapter == null) {
                                        mWallNoticeAdapter = new WallNoticeAdapter(mLoadMoreListView, mWallNotices);
                                        mLoadMoreListView.setAdapter(mWallNoticeAdapter);
                                    } else {
                                        mWallNoticeAdapter.refresh(mWallNotices);
                                    }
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
                        super.onFinish();
                        // Stops the swipe spinner when the request finishes, whatever the result
                        // was.
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    public void loadMore() {
        // The page number moves forward before the request is made. Example: pages 1 and 2 are
        // loaded, so mPageNo is 2 and becomes 3 here. If page 3 comes back empty, it returns to 2
        // and the list is marked as ended.
        mPageNo++;
        HttpHelper.doGetWallNoticePagedList(AppContext.getUserInfo().getUser_id(), new HttpHelper.PageBean(mPageNo, mPageSize),
                AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        List<WallNotice> wallNotices;
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            KLog.debug(jsonObject.getString("msg"));
                            if (jsonObject.getBoolean("success")) {
                                wallNotices = JSONArray.parseArray(jsonObject.getString("wallNotices"), WallNotice.class);
                                if (wallNotices != null && !wallNotices.isEmpty()) {
                                    // The list is still null if no refresh has returned data yet.
                                    // In that case this page becomes the list instead of being
                                    // appended.
                                    if (mWallNotices == null) {
                                        mWallNotices = wallNotices;
                                    } else {
                                        mWallNotices.addAll(wallNotices);
                                    }
                                    if (mWallNoticeAdapter == null) {
                                        mWallNoticeAdapter = new WallNoticeAdapter(mLoadMoreListView, mWallNotices);
                                        mLoadMoreListView.setAdapter(mWallNoticeAdapter);
                                    } else {
                                        mWallNoticeAdapter.refresh(mWallNotices);
                                    }
                                } else {
                                    // An empty page is the end of the data as well.
                                    mPageNo--;
                                    mLoadMoreListView.setEnd(true);
                                }
                            } else {
                                // If the server reports failure, this is handled like the end of
                                // the data. The page is rolled back and load-more stops until the
                                // next refresh.
                                mPageNo--;
                                mLoadMoreListView.setEnd(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error rolls the page back but does not set the end flag, so
                            // the next load-more retries the same page.
                            mPageNo--;
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // A failed request also rolls the page back, so the next attempt asks for
                        // the same page again.
                        mPageNo--;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the spinner here as well, in case a pull-to-refresh started while
                        // this load was running.
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
