/*
 * Shows the new-notice entries from DataManager in a swipe-to-refresh list; tapping an entry
 * clears its unread count and opens the screen mapped to its content type. Start-up, a pull-down
 * and a NewNoticeEvent all go through reFresh, which reads the notices on a background thread and
 * copies them into mNewNotices on the main thread. The fragment listens for events only between
 * onStart and onStop.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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

@EFragment(R.layout.frag_main_notice)
public class MainNoticeFragment extends CommonFragment {

    @ViewById(R.id.mLvContent)
    ListView mLvContent;
    @ViewById(R.id.mSRefreshLayout)
    SwipeRefreshLayout mSRefreshLayout;

    NewNoticeAdapter mAdapter;
    /**
     * Created once in the constructor and only cleared and refilled after that, so the adapter
     * always holds this same list.
     */
    List<NewNotice> mNewNotices;

    public MainNoticeFragment() {
        mNewNotices = new ArrayList<>();
    }

    @Override
    public void onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    @AfterViews
    void init() {
        mSRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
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
        backgroundReFresh();
    }

    @Background
    public void backgroundReFresh() {
        // Runs on a background thread and reads the notices; uiThreadReFresh refills in place
        // the list the adapter holds.
        List<NewNotice> newNotices = DataManager.getInstance().getNewNotices();
        // Logs the whole notice list at debug level.
        KLog.debug(newNotices.toString());

        uiThreadReFresh(newNotices);
    }

    @UiThread
    public void uiThreadReFresh(List<NewNotice> newNotices) {
        // Clears and then adds, so the list keeps exactly the latest read and duplicates never
        // build up across refreshes.
        mNewNotices.clear();
        mNewNotices.addAll(newNotices);
        if (mAdapter == null) {
            mAdapter = new NewNoticeAdapter(mLvContent, mNewNotices);
            mLvContent.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mNewNotices);
        }

        // Stops the pull-down spinner once the new data is shown.
        mSRefreshLayout.setRefreshing(false);
    }

    /**
     * AndroidAnnotations binds this handler to mLvContent through the method name. The range check
     * skips header rows and any position past the loaded notices.
     */
    @ItemClick
    void mLvContentItemClicked(int position) {
        int i = position - mLvContent.getHeaderViewsCount();
        if (i > -1 && i < mNewNotices.size()) {
            NewNotice nn = mNewNotices.get(i);

            // The cleared unread count is saved through DataManager before the new screen opens.
            nn.setUnread_num(0);
            DataManager.getInstance().updateNewNotice(nn);

            String content_type_id = nn.getContent_type_id();
            Log.e("conent_type_id", content_type_id);
            selectedSkipFragment(content_type_id);
        }
    }

    void selectedSkipFragment(String content_type_id) {
        // Maps the content type to a page through TranslationUtils.newNoticeFragDic; a type with
        // no entry opens nothing, and a known one opens inside TitleBarActivity_ with an
        // animation.
        FragmentPages fp = TranslationUtils.newNoticeFragDic.get(content_type_id);
        if (fp != null) {
            SkipFragmentActivity.postShowWithAnim(getActivity(), TitleBarActivity_.class, fp);
        }
    }

    /**
     * Delivered on a background thread. reFresh hands off to backgroundReFresh and then to the main
     * thread.
     */
    public void onEventBackgroundThread(NewNoticeEvent nne) {
        reFresh();
    }
}
