/*
 * Binds each Announcement to a row of item_list_notice_announcement, showing its title, message
 * content and update time. It also gives the row's detail link a handler that opens
 * AnnouncementDetailFragment for that announcement's message id.
 */
package com.torririx.windbell.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.kesar.library.utils.DateUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.fragment.AnnouncementDetailFragment;
import com.torririx.windbell.model.domain.Announcement;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 通知公告信息
 */
public class AnnouncementNoticeAdapter extends KJAdapter<Announcement> {

    public AnnouncementNoticeAdapter(AbsListView view, Collection<Announcement> mDatas) {
        super(view, mDatas, R.layout.item_list_notice_announcement);
    }

    @Override
    public void convert(AdapterHolder holder, final Announcement data, boolean isScrolling) {
        holder.setText(R.id.mTvTitle, data.getTitle());
        holder.setText(R.id.mTvContent, data.getMsg_content());
        // update_time arrives as a string and is reformatted into the MM_DD_HH_MM display style
        // before it is shown.
        holder.setText(R.id.mTvTime, DateUtils.StringToString(data.getUpdate_time(), DateUtils.DateStyle.MM_DD_HH_MM));

        // A new listener is set on every bind, so a reused row opens the announcement it now
        // shows. The cast requires mCxt to be an Activity.
        holder.getView(R.id.mTvClickDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnouncementDetailFragment.startFragment((Activity) mCxt, data.getMsg_id());
            }
        });
    }
}
