/*
 * Builds NewNotice entries from Notice records and adds up unread counts when a newer entry takes
 * the place of an older one.
 */
package com.torririx.windbell.common.parser;

import com.torririx.windbell.model.domain.NewNotice;
import com.torririx.windbell.model.domain.Notice;

import java.util.ArrayList;
import java.util.List;

public class NewNoticeParser {
	public static void update(NewNotice new_nn, NewNotice old_nn){
		// The total goes into new_nn, and old_nn is left unchanged: an old count of 3 and a new
		// count of 1 leave new_nn with 4.
		new_nn.setUnread_num(old_nn.getUnread_num() + new_nn.getUnread_num());
	}
	public static List<NewNotice> from(List<Notice> notices){
		List<NewNotice> nns = new ArrayList<>();
		for(Notice n : notices){
			NewNotice nn = new NewNotice();
			nn.setContent_id(n.getContent_id());
			nn.setContent_type(n.getContent_type());
			nn.setNotice_id(n.getNotice_id());
			nn.setNotice_receiver_id(n.getNotice_receiver_id());
			nn.setSummary(n.getSummary());
			nn.setTime(n.getCreate_time());
			nn.setTitle(n.getTitle());
			// Each source Notice counts as one unread item, and update then raises this count when
			// entries are merged.
			nn.setUnread_num(1);
			// Concatenation with an empty string turns the id into text, so an id of 8 becomes
			// "8".
			nn.setContent_type_id(""+n.getContent_type_id());
			nns.add(nn);
		}
		return nns;
	}
}
