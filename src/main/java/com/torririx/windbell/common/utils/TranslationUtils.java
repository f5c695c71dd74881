/*
 * Holds static lookup tables keyed by a notice content type id as text: one maps to an icon
 * drawable, one to the FragmentPages value to open, and one maps command names to their display
 * text. The static initializer fills them once, and they stay public and mutable.
 */
package com.torririx.windbell.common.utils;

import com.torririx.windbell.R;
import com.torririx.windbell.model.domain.FragmentPages;

import java.util.HashMap;

public class TranslationUtils {
	
	public static HashMap<String,Integer> newNoticeIconDic;
	public static HashMap<String,FragmentPages> newNoticeFragDic;
	public static HashMap<String,String> cmdContentDic;
	
	
	static{
		newNoticeIconDic = new HashMap<>();
		
		newNoticeIconDic.put("8", R.drawable.icon_cloud);
		newNoticeIconDic.put("9", R.drawable.icon_compass);
		newNoticeIconDic.put("10", R.drawable.icon_logo);
		newNoticeIconDic.put("11", R.drawable.icon_people);
		newNoticeIconDic.put("12", R.drawable.icon_bell);
		// Keys "12" and "13" share the bell icon.
		newNoticeIconDic.put("13", R.drawable.icon_bell);
		// Key "14" has an icon but no page entry below, so looking it up in newNoticeFragDic
		// returns null.
		newNoticeIconDic.put("14",R.drawable.icon_cup);
		
		newNoticeFragDic = new HashMap<>();
		newNoticeFragDic.put("8", FragmentPages.Wall_Notice_Page);
		newNoticeFragDic.put("9", FragmentPages.Article_Notice_Page);
		newNoticeFragDic.put("10", FragmentPages.Announcement_Notice_Page);
		newNoticeFragDic.put("11", FragmentPages.Circle_Notice_Page);
		newNoticeFragDic.put("12", FragmentPages.FeedBack_Notice_Page);
		newNoticeFragDic.put("13", FragmentPages.ApplyListener_Notice_Page);

		cmdContentDic = new HashMap<>();
		cmdContentDic.put("finish_chat", "[结束聊天]");
	}
	
	public static int transNewNoticeType(String contentTypeId) {
		Integer result = newNoticeIconDic.get(contentTypeId);
		// An unknown or null id falls back to the logo icon, the same one used for "10".
		if(result == null) result = R.drawable.icon_logo;
		return result;
	}
}
