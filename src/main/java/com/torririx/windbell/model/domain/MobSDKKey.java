/*
 * Holds the SDK application key and secret as interface constants.
 */
package com.torririx.windbell.model.domain;

public interface MobSDKKey {
	//MobSDK的APPKEY
	public static String APPKEY = "YOUR_MOB_APPKEY";

	//MobSDK的APPSECRET，敬请妥善保存
	public static String APPSECRET = "YOUR_MOB_APPSECRET";
}
