/*
 * Lists the latest notice summary per content type, read from DataManager. The read runs on a
 * background thread and the list is filled on the UI thread. The list reloads on pull, once after
 * the views are bound, and whenever a NewNoticeEvent is posted while the fragment is between
 * onStart and onStop. Tapping a row sets its unread count to zero, saves it through DataManager,
 * and opens the page that TranslationUtils.newNoticeFragDic maps to its content type id.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.kesar.library.utils.KLog;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.NewNoticeAdapter;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.utils.TranslationUtils;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.NewNotice;
import com.torririx.windbell.model.event.NewNoticeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_notice)
public class NoticeFragment extends TitleBarFragment {
    @ViewById(R.id.mLvContent)
    ListView mLvContent;
    @ViewById(R.id.mSRefreshLayout)
    SwipeRefreshLayout mSRefreshLayout;


    NewNoticeAdapter mAdapter;
    /**
     * Single list shared with the adapter; it is refilled in place on each reload.
     */
    List<NewNotice> mNewNotices = new ArrayList<>();

    @Override
    public void onStart() {
        // The check keeps a second onStart from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregistering on stop limits event-driven reloads to when the fragment is started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();

    }

    @AfterViews
    void init() {

        setTitle("通知提醒");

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

        reFresh();
    }

    @Override
    public void reFresh() {
        super.reFresh();
        // Returns at once; backgroundReFresh is queued to a worker thread by AndroidAnnotations.
        backgroundReFresh();
    }

    @Background
    public void backgroundReFresh() {
        // Runs off the UI thread. It reloads the notices from DataManager, then hands over to
        // uiThreadReFresh to put them in the list and touch the views.
        List<NewNotice> newNotices = DataManager.getInstance().getNewNotices();
        KLog.debug(newNotices.toString());
        uiThreadReFresh(newNotices);
    }

    @UiThread
    public void uiThreadReFresh(List<NewNotice> newNotices) {
        // Runs on the UI thread, so the shared list and the adapter are only changed there.
        mNewNotices.clear();
        mNewNotices.addAll(newNotices);
        if (mAdapter == null) {
            mAdapter = new NewNoticeAdapter(mLvContent, mNewNotices);
            mLvContent.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mNewNotices);
        }

        // Stops a pull spinner once the new rows are in place.
        mSRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        // When no outer activity was set, the fragment's own activity is finished without the
        // animation.
        if (outsideAty == null) {
            getActivity().finish();
        } else {
            outsideAty.finishWithAnim();
        }
    }

    @ItemClick
    void mLvContentItemClicked(int position) {
        // Item positions count header views, so they are removed first. For example, with one
        // header, position 3 maps to index 2.
        int index = position - mLvContent.getHeaderViewsCount();
        // Clicks on header or footer positions fall outside the list and are ignored.
        if (index > -1 && index < mNewNotices.size()) {
            NewNotice nn = mNewNotices.get(index);
            // The cleared unread count is saved before navigating. The row shown here changes only
            // on the next reload.
            nn.setUnread_num(0);
            DataManager.getInstance().updateNewNotice(nn);

            String content_type_id = nn.getContent_type_id();
            selectedSkipFragment(content_type_id);
        }

    }

    void selectedSkipFragment(String content_type_id) {
        // A content type with no entry in the map opens nothing.
        FragmentPages fragmentPage = TranslationUtils.newNoticeFragDic.get(content_type_id);
        if (fragmentPage != null) {
            SkipFragmentActivity.postShowWithAnim(outsideAty, TitleBarActivity_.class, fragmentPage);
        }
    }

    /**
     * EventBus delivers methods with this name off the main thread. The views are then updated
     * only through uiThreadReFresh.
     */
    public void onEventBackgroundThread(NewNoticeEvent event) {
        reFresh();
    }

}
