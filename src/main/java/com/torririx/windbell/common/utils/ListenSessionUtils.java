/*
 * Builds and recognises the text marker that signals the end of a listening session, and formats a
 * number of elapsed seconds as hh:mm:ss.
 */
package com.torririx.windbell.common.utils;

import com.torririx.windbell.easemob.Attribute;

public class ListenSessionUtils {
	
	/**
	 * 59*3600 + 59*60 + 59 = 215999, so from 59:59:59 upward the timer shows the fixed text
	 * "60:60:60" instead of a computed time.
	 */
	private static final long MAX_TIME = 215999l;
	
	public static String getSessionEndText(String session_id){
		return "com.yidu.windbell.endsession_"+session_id;
	}
	
	public static String getSessionIdFromText(String sessionEndText){
		return sessionEndText.replaceFirst("com.yidu.windbell.endsession_", "");
	}
	
	public static boolean isSessionEndText(String text,Attribute attribute){
		if(text==null||attribute==null){
			return false;
		}
		// replaceAll treats the prefix as a regular expression, where each dot matches any
		// character, and it removes every match, not just the first.
		return text.replaceAll("com.yidu.windbell.endsession_", "").equals(attribute.getSession_id());
	}
	
	public static String getTimerStrText(long time){
		if(time >= MAX_TIME) return "60:60:60";
		// Example: 3725 seconds gives h=1, m=(3725-3600)/60=2 and s=5, which is formatted as
		// 01:02:05.
		long h = time/3600;
		long m = (time - 3600*h)/60;
		long s = (time - 3600*h - 60*m);
		String h_str;
		if(h < 10){
			h_str = ("0"+h);
		}else{
			h_str = (""+h);
		}
		String m_str;
		if(m < 10){
			m_str = ("0"+m);
		}else{
			m_str = (""+m);
		}
		String s_str;
		if(s < 10){
			s_str = ("0"+s);
		}else{
			s_str = (""+s);
		}
		return (h_str+":"+m_str+":"+s_str);
	}
}
