/*
 * Fills each row of item_list_notice_applylistener from a ListenerApplyNotice: the title, the
 * progress text in the content slot, and the handle time formatted as MM_DD_HH_MM when one is
 * present.
 */
package com.torririx.windbell.android.adapter;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.kesar.library.utils.DateUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.model.domain.ListenerApplyNotice;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 申请听众室消息
 */
public class ApplyListenerNoticeAdapter extends KJAdapter<ListenerApplyNotice> {

    public ApplyListenerNoticeAdapter(AbsListView view, Collection<ListenerApplyNotice> mDatas) {
        super(view, mDatas, R.layout.item_list_notice_applylistener);
    }

    /**
     * Called for each visible row; every text field is set on each call because the holder may
     * still carry values from an earlier item.
     */
    @Override
    public void convert(AdapterHolder holder, final ListenerApplyNotice data, boolean isScrolling) {
        holder.setText(R.id.mTvTitle, data.getTitle());
        // The content line shows the application's progress rather than a message body.
        holder.setText(R.id.mTvContent, data.getProgress());
        // An empty or null handle_time skips date formatting and clears the time a reused row
        // still shows.
        if (!TextUtils.isEmpty(data.getHandle_time()))
            holder.setText(R.id.mTvTime, DateUtils.StringToString(data.getHandle_time(), DateUtils.DateStyle.MM_DD_HH_MM));
        else
            holder.setText(R.id.mTvTime, "");
    }
}
