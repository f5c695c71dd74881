/*
 * Fills item_list_search_listener rows from each SearchListener's user and user detail: nick name,
 * portrait, a sex icon, a bracketed state label and the listener_field text. Every value is read
 * through item.getListener(), so a null listener, user or user detail stops the bind.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.model.domain.SearchListener;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 搜索listener 适配器 统一显示头像和名称
 */
public class SearchListenerAdapter extends KJAdapter<SearchListener> {

	public SearchListenerAdapter(AbsListView absListView, List<SearchListener> mdatas) {
		super(absListView, mdatas, R.layout.item_list_search_listener);
	}

	@Override
	public void convert(AdapterHolder holder, SearchListener item, boolean isScrolling) {
		holder.setText(R.id.item_list_wall_comment_tv_name, item.getListener().getUser().getNick_name());
		// titlebar_person is passed as the fallback image for the portrait.
		DisplayImageUtils.showWithError(holder.getView(R.id.wall_detail_img_portrait), item.getListener().getUser().getPortrait(),
				R.drawable.titlebar_person);
		// Only the exact string "男" gets the male icon; any other value gets the female icon, and
		// a null sex throws on equals.
		if (item.getListener().getUserDetail().getSex().equals("男")) {
			holder.setImageResource(R.id.iv_listener_sex, R.drawable.main_chat_man);
		} else {
			holder.setImageResource(R.id.iv_listener_sex, R.drawable.main_chat_female);
		}
		// State codes map as 1 to online, 2 to offline and 3 to busy; any other code falls back to
		// the same "[在线]" label as 1.
		if (item.getListener().getUserDetail().getUser_state() == 1) {
			holder.setText(R.id.titlbar_chat_state, "[在线]");
		} else
			if (item.getListener().getUserDetail().getUser_state() == 2) {
			holder.setText(R.id.titlbar_chat_state, "[离线]");
		} else
			if (item.getListener().getUserDetail().getUser_state() == 3) {
			holder.setText(R.id.titlbar_chat_state, "[忙碌]");
		} else {
			holder.setText(R.id.titlbar_chat_state, "[在线]");
		}
		holder.setText(R.id.tv_message, item.getListener().getListener_field());
	}

}
