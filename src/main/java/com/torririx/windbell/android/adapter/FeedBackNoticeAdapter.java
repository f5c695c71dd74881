/*
 * Binds FeedBackNotice items to item_list_notice_feedback rows with title, content and a time
 * reformatted to MM_DD_HH_MM.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;

import com.kesar.library.utils.DateUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.model.domain.FeedBackNotice;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 功能描述：意见反映通知
 */
public class FeedBackNoticeAdapter extends KJAdapter<FeedBackNotice> {

    public FeedBackNoticeAdapter(AbsListView view, Collection<FeedBackNotice> mDatas) {
        super(view, mDatas, R.layout.item_list_notice_feedback);
    }

    /**
     * Runs for each row; all three fields are rewritten on every call because rows are recycled.
     */
    @Override
    public void convert(AdapterHolder holder, FeedBackNotice data, boolean isScrolling) {
        holder.setText(R.id.mTvTitle, data.getTitle());
        holder.setText(R.id.mTvContent, data.getContent());
        // The time string is converted from its stored form into the MM_DD_HH_MM display style.
        holder.setText(R.id.mTvTime, DateUtils.StringToString(data.getTime(), DateUtils.DateStyle.MM_DD_HH_MM));
    }
}
