/*
 * Small string checks, plus conversion between a list and one string with its items separated by
 * semicolons.
 */
package com.torririx.windbell.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {
	
	public static boolean isEmpty(String str){
		return TextUtils.isEmpty(str);
	}
	
	public static boolean isPhoneNum(String str){
		// Only the trimmed length is checked, so any 11 characters pass, whether they are digits
		// or not.
		return !isEmpty(str)&&str.trim().length()==11;
	}
	
	public static boolean isPassword(String str){
		// The length is counted without trimming, so leading and trailing spaces count toward the
		// range of 6 to 12.
		return !isEmpty(str)&&str.length()>=6&&str.length()<=12;
	}
	
	//以一个英文分号间隔
	public static List<String> stringToList(String str){
		List<String> list;
		if(isEmpty(str)){
			list = new ArrayList<String>();
		}else{
			String[] strArray = str.split(";");
			// The list is fixed-size and backed by the array, so adding to it or removing from it
			// throws; "a;b;" gives [a, b] because split drops trailing empty strings.
			list = Arrays.asList(strArray);
		}
		return list;
	}
	
	//以英文分号间隔
	public static String listToString(List<String> strList){
		String ret = "";
		if(strList!=null&&!strList.isEmpty()){
			StringBuilder sb = new StringBuilder();
			for(String str : strList){
				sb.append(str);
				sb.append(";");
			}
			// Drops the last separator, so [a, b] becomes "a;b".
			ret = sb.deleteCharAt(sb.length()-1).toString();
		}
		return ret;
	}
}
