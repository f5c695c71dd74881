/*
 * Binds CircleNotice items to item_list_notice_circle rows: title, content, the sender's portrait
 * loaded by URL, and the time reformatted to MM_DD_HH_MM.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;

import com.kesar.library.utils.DateUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.model.domain.CircleNotice;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 功能描述：圈子通知适配器
 */
public class CircleNoticeAdapter extends KJAdapter<CircleNotice> {

    public CircleNoticeAdapter(AbsListView view, Collection<CircleNotice> mDatas) {
        super(view, mDatas, R.layout.item_list_notice_circle);
    }

    @Override
    public void convert(AdapterHolder holder, CircleNotice data, boolean isScrolling) {
        holder.setText(R.id.mTvTitle, data.getTitle());
        holder.setText(R.id.mTvContent, data.getContent());
        // The portrait is loaded through the shared KJBitmap from DisplayImageUtils on every bind.
        // There is no isScrolling check, so image requests are made even during fast flings.
        holder.setImageByUrl(DisplayImageUtils.getKjBitmap(), R.id.mImgHead, data.getPortrait());
        holder.setText(R.id.mTvTime, DateUtils.StringToString(data.getTime(), DateUtils.DateStyle.MM_DD_HH_MM));
    }
}
