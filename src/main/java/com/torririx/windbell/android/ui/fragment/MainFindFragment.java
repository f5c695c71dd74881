/*
 * Shows a paged article feed in which the first three items of the first page fill a three-image
 * banner above a load-more list, and the rest fill the list below it. initWidget wires
 * swipe-to-refresh and load-more, builds the list header and the banner, and sends the first
 * request. reFresh fetches page 1 and showInfoList splits it, while loadMoreData appends later
 * pages. A background thread advances the banner every five seconds through adIndex, which
 * onPageSelected also writes when the user swipes. Clearing isContinue in onDestroyView stops that
 * thread.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.AdPageAdapter;
import com.torririx.windbell.android.adapter.MainFindAdapter;
import com.torririx.windbell.android.ui.ArticleDetailActivity;
import com.torririx.windbell.android.ui.MainActivity;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FindInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frag_find)
public class MainFindFragment extends CommonFragment {


    static final String TAG = "MainFindFragment";
    @ViewById(R.id.find_list_content)
    LoadMoreListView mFindList;
    MainFindAdapter mMainFindAdapter;
    @ViewById(R.id.titlebar_img_message)
    ImageView mMenuImageView;
    @ViewById(R.id.find_Swipe_layout)
    SwipeRefreshLayout mSrlRefreshLayout;

    /**
     * The three banner ImageViews built in initPageAdapter; showInfoList loads the pictures of
     * items 0 to 2 into them.
     */
    List<View> pageViews;
    AdPageAdapter adapter;
    ViewGroup group;
    /**
     * Indicator dots, one per banner page; their count is the bound at which waitThenAdvanceAd
     * wraps adIndex.
     */
    ImageView[] imageViews;
    ViewPager adViewPager;
    LinearLayout pagerLayout;
    /**
     * Holds the whole first page from the last reply that had at least three items; items 0 to 2
     * back the banner and the rest are copied into mListFindInfos.
     */
    List<FindInfo> mTotalFindInfos;

    /**
     * The row list handed to the adapter; reFresh clears and refills this same object, and
     * loadMoreData appends to it.
     */
    List<FindInfo> mListFindInfos = new ArrayList<>();

    /**
     * The banner page to show next, written both by the rotation thread and by onPageSelected on
     * the main thread, so it is atomic.
     */
    AtomicInteger adIndex = new AtomicInteger(0);
    /**
     * Volatile so that the rotation thread sees the false written by onDestroyView on the main
     * thread.
     */
    volatile boolean isContinue = true;

    /**
     * Number of the last page loaded; reFresh resets it to 1, and loadMoreData raises it before
     * each request and lowers it again when that page fails or comes back empty, so after page 3 a
     * failed request for page 4 leaves 3.
     */
    int mPageNo = 1;
    int mPageSize = 10;
    String info_id;

    /**
     * listViewPreference must run before initViewPager, because the pager is added to pagerLayout
     * and the dots to group, and both are found in the header inflated there.
     */
    @AfterViews
    void initWidget() {
        mSrlRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSrlRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reFresh();
            }
        });
        fillUI();
        listViewPreference();
        initViewPager();
        mFindList.setFooterView((View.inflate(getActivity(), R.layout.item_listview_footer_loadmore, null)));
        mFindList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadMoreData();
            }
        });

    }

    void fillUI() {
        reFresh();
    }

    @Override
    public void reFresh() {
        // Restarts paging: showInfoList puts the first page back in the banner and the list.
        mPageNo = 1;
        // Requests page 1 with ten items, using the cookie and user id held by AppContext.
        HttpHelper.doGetInfosPagedList(new HttpHelper.PageBean(mPageNo, mPageSize), AppContext.getCookie(),
                AppContext.getUserInfo().getUser_id(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        showInfoList(t);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mSrlRefreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Reads a reply of the form success plus an infos array, using org.json for the envelope and
     * fastjson for the list. A page of 10 puts items 0 to 2 in the banner and 3 to 9 (seven rows)
     * in the list. A false success or fewer than three items leaves the screen as it was, and a
     * missing key is printed and ignored.
     */
    void showInfoList(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getBoolean("success")) {
                List<FindInfo> infos = JSONArray.parseArray(jsonObject.getString("infos"), FindInfo.class);
                if (infos != null && infos.size() >= 3) {
                    // Replaced only by a reply that fills the banner: the banner click handlers
                    // read indexes 0 to 2 from whatever list is here when tapped.
                    mTotalFindInfos = infos;
                    mListFindInfos.clear();
                    for (int i = 3; i < mTotalFindInfos.size(); i++) {
                        mListFindInfos.add(mTotalFindInfos.get(i));
                    }

                    DisplayImageUtils.show(pageViews.get(0), mTotalFindInfos.get(0).getOriginal_pic());
                    DisplayImageUtils.show(pageViews.get(1), mTotalFindInfos.get(1).getOriginal_pic());
                    DisplayImageUtils.show(pageViews.get(2), mTotalFindInfos.get(2).getOriginal_pic());
                    // The first full reply creates the adapter over the shared list; later ones
                    // refresh it and clear the end flag so that loading more works again after an
                    // earlier end.
                    if (mMainFindAdapter == null) {
                        mMainFindAdapter = new MainFindAdapter(mFindList, mListFindInfos);
                        mFindList.setAdapter(mMainFindAdapter);
                    } else {
                        mMainFindAdapter.refresh(mListFindInfos);
                        mFindList.setEnd(false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header holds the banner container and the dot row; because it is a list header, every
     * item position is offset by the header count.
     */
    void listViewPreference() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_find_head, null);
        pagerLayout = (LinearLayout) headView.findViewById(R.id.view_pager_content);

        group = (ViewGroup) headView.findViewById(R.id.viewGroup);

        mFindList.addHeaderView(headView, null, true);
        mFindList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFindList.setHeaderDividersEnabled(false);
        mFindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an index in mListFindInfos; a tap on the header
                // gives -1, which the i > -1 check skips, and an index equal to the size, one past
                // the last item, returns early.
                int i = position - mFindList.getHeaderViewsCount();
                Log.e("erro", "" + i + mListFindInfos.size());
                if (i == mListFindInfos.size()) return;
                if (mListFindInfos != null && i > -1) {
                    ArticleDetailActivity.startActivity(getActivity(), mListFindInfos.get(i));
                }
            }
        });

    }

    void initViewPager() {
        adViewPager = new ViewPager(getActivity());
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner is as wide as the screen and half as tall, so a 1080 px wide display gives a
        // 1080 by 540 pager.
        adViewPager.setLayoutParams(new ActionBar.LayoutParams(dm.widthPixels, dm.widthPixels / 2));
        pagerLayout.addView(adViewPager);

        initPageAdapter();
        initCirclePoint();
        adViewPager.setAdapter(adapter);
        // Keeps the sliding menu from taking horizontal drags that start on the banner, so those
        // drags page the banner instead.
        MainActivity.mSlidingMenu.addIgnoredView(adViewPager);
        adViewPager.setOnPageChangeListener(new AdPageChangeListener());
        // rotate the banner pages until onDestroyView ends this loop; the next view starts a new one
        isContinue = true;
        // Each pass shows the current index and then waits, so page 0 is shown at once and the
        // next page five seconds later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isContinue) {
                    changeAd(adIndex.get());
                    waitThenAdvanceAd();
                }
            }
        }).start();

    }

    @Override
    public void onDestroyView() {
        // Ends the rotation thread after its current wait, so it no longer holds this fragment.
        isContinue = false;
        super.onDestroyView();
    }

    /**
     * Sleeps 5 s, then advances the shared banner index. The sleep is what paces the rotation
     * loop, and an interrupt just ends that wait early. Advancing after the sleep keeps the
     * onPageSelected of the page just shown from setting the index back.
     */
    void waitThenAdvanceAd() {
        try {
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
        }
        adIndex.incrementAndGet();
        // With three dots, index 2 advances to 3, which is past the last page and resets to 0.
        if (adIndex.get() > imageViews.length - 1) {
            adIndex.set(0);
        }
    }


    @UiThread
    void changeAd(int item) {
        adViewPager.setCurrentItem(item);

    }

    /**
     * FIT_XY stretches each picture to fill the 2:1 pager. The click handlers read mTotalFindInfos
     * when tapped, so they follow whichever reply last filled the banner.
     */
    void initPageAdapter() {
        pageViews = new ArrayList<>();

        for (int i = 0; i < 3; i++) {
            ImageView img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(i, img);

        }
        pageViews.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the article only if the banner item has an info_id.
                if (mTotalFindInfos.get(0).getInfo_id() != null) {
                    ArticleDetailActivity.startActivity(getActivity(), mTotalFindInfos.get(0));
                }
            }
        });
        pageViews.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTotalFindInfos.get(1).getInfo_id() != null) {
                    ArticleDetailActivity.startActivity(getActivity(), mTotalFindInfos.get(1));
                }
            }
        });
        pageViews.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTotalFindInfos.get(2).getInfo_id() != null) {
                    ArticleDetailActivity.startActivity(getActivity(), mTotalFindInfos.get(2));
                }
            }
        });
        adapter = new AdPageAdapter(pageViews);

    }

    /**
     * Makes one 15 by 15 px dot per page with 10 px margins on each side; dot 0 starts focused
     * because the pager opens on page 0.
     */
    void initCirclePoint() {
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            imageViews[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15, 15);
            margin.setMargins(10, 0, 10, 0);
            imageViews[i].setLayoutParams(margin);
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.point_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
            }
            group.addView(imageViews[i], margin);
        }

    }

    /**
     * The page number is raised before the request so that the next page is asked for.
     */
    void loadMoreData() {
        mPageNo++;
        HttpHelper.doGetInfosPagedList(new HttpHelper.PageBean(mPageNo, mPageSize), AppContext.getCookie(),
                AppContext.getUserInfo().getUser_id(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject object = new JSONObject(t);
                            if (object.getBoolean("success")) {
                                List<FindInfo> findInfos = JSONArray.parseArray(object.getString("infos"), FindInfo.class);
                                // An empty page rolls back the number and marks the list ended,
                                // which stops further load requests.
                                if (findInfos == null || findInfos.isEmpty()) {
                                    // An empty page is the end of the data as well.
                                    mPageNo--;
                                    mFindList.setEnd(true);
                                } else if (mListFindInfos == null) {
                                    mListFindInfos = findInfos;
                                } else {
                                    mListFindInfos.addAll(findInfos);
                                    mMainFindAdapter.refresh(mListFindInfos);
                                }
                            } else {
                                // A reply whose success is false is treated like the end of the
                                // data.
                                mPageNo--;
                                mFindList.setEnd(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // A failed request rolls back the page number without marking the end, so
                        // the next scroll to the bottom asks for the same page again.
                        mPageNo--;
                    }
                });
    }


    /**
     * Keeps adIndex and the dots in step with the page shown, whether the user or the rotation
     * thread selected it.
     */
    final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            // After a manual swipe, rotation carries on from the page the user chose.
            adIndex.getAndSet(position);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.point_focused);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }

    }

}
