/*
 * Maps a numeric user state to its Chinese label: 1 is online, 3 is busy, and 2 or any other value
 * is offline.
 */
package com.torririx.windbell.common.utils;

public class UserStateUtils {
	
	public static String getStateText(int state){
		String ret;
		switch(state){
		case 1:
			ret = "在线";
			break;
		case 3:
			ret = "忙碌";
			break;
		case 2:
		default:
			ret = "离线";
			break;
		}
		return ret;
	}
}
