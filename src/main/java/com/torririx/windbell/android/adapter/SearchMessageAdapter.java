/*
 * Fills item_list_search_message rows from a SearchMessage: the sender's nick name and portrait, a
 * bracketed state label, the message content, a display time and a sex icon. The sender data all
 * comes from item.getUserDetail(). The state label is produced by UserStateUtils and the time by
 * TimeUtils, so those helpers fix the wording shown.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;

import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.UserStateUtils;
import com.torririx.windbell.model.domain.SearchMessage;

import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 搜索message 适配器 统一显示头像和名称
 */
public class SearchMessageAdapter extends KJAdapter<SearchMessage> {

	public SearchMessageAdapter(AbsListView absListView, List<SearchMessage> mdatas) {
		super(absListView, mdatas, R.layout.item_list_search_message);
	}

	@Override
	public void convert(AdapterHolder helper, SearchMessage item, boolean isScrolling) {
		helper.setText(R.id.item_list_wall_comment_tv_name, item.getUserDetail().getNick_name());
		DisplayImageUtils.showWithError(helper.getView(R.id.wall_detail_img_portrait), item.getUserDetail().getPortrait(),
				R.drawable.titlebar_person);
		// The state code is turned into text by UserStateUtils and wrapped in brackets, e.g. a
		// text of X becomes "[X]".
		helper.setText(R.id.titlbar_chat_state, "[" + UserStateUtils.getStateText(item.getUserDetail().getUser_state()) + "]");
		helper.setText(R.id.tv_message, item.getContent());
		// The message time is wrapped in a Date and formatted by TimeUtils.getShowTime for
		// display.
		helper.setText(R.id.item_list_wall_comment_tv_time, TimeUtils.getShowTime(new Date(item.getTime())));
		// Any sex other than "男" gets the female icon; a null sex throws in the first equals call.
		if (item.getUserDetail().getSex().equals("男") || item.getUserDetail().getSex() == "男") {
			helper.setImageResource(R.id.item_list_search_message_sex, R.drawable.main_chat_man);
		} else {
			helper.setImageResource(R.id.item_list_search_message_sex, R.drawable.main_chat_female);
		}

	}

}
