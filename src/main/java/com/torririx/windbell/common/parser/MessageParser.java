/*
 * Copies the display fields of one chat message onto an existing one in place, so a stored entry
 * can be refreshed without replacing the object.
 */
package com.torririx.windbell.common.parser;

import com.torririx.windbell.model.domain.ChatMessage;

public class MessageParser {
	public static void update(ChatMessage old_cm, ChatMessage new_cm){
		old_cm.setNick_name(new_cm.getNick_name());
		old_cm.setContent(new_cm.getContent());
		old_cm.setPortrait(new_cm.getPortrait());
		old_cm.setTime(new_cm.getTime());
		// The role is converted with toString before it is set, so new_cm must carry a non-null
		// role or this line throws a NullPointerException.
		old_cm.setRole(new_cm.getRole().toString());
		old_cm.setUnReadNum(new_cm.getUnReadNum());
		old_cm.setGroup_name(new_cm.getGroup_name());
		old_cm.setListener_id(new_cm.getListener_id());
		old_cm.setListener_username(new_cm.getListener_username());
	}
}
