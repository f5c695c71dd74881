/*
 * Binds NewNotice items to item_list_newnotice rows: a type icon from TranslationUtils for the
 * content type id, the summary text, and an unread-count badge.
 */
package com.torririx.windbell.android.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.TranslationUtils;
import com.torririx.windbell.model.domain.NewNotice;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class NewNoticeAdapter extends KJAdapter<NewNotice> {

	public NewNoticeAdapter(AbsListView view, Collection<NewNotice> mDatas) {
		super(view, mDatas, R.layout.item_list_newnotice);
	}

	@Override
	public void convert(AdapterHolder holder, NewNotice data, boolean isScroll) {
		// 设置类型图标
		holder.setImageResource(R.id.mImgType, TranslationUtils.transNewNoticeType(data.getContent_type_id()));
		// 内容摘要
		holder.setText(R.id.mTvContent, data.getSummary());

		TextView mTvUnReadNum = holder.getView(R.id.mTvUnReadNum);

		// Rows are recycled, so both branches set the badge visibility explicitly; a count of zero
		// hides it.
		if (data.getUnread_num() == 0) {
			mTvUnReadNum.setVisibility(View.GONE);
		} else {
			mTvUnReadNum.setVisibility(View.VISIBLE);
			// Counts above 99 are capped, so 150 shows "99+" while 99 shows "99".
			mTvUnReadNum.setText(data.getUnread_num() > 99 ? "99+" : String.valueOf(data.getUnread_num()));
		}
	}
}
