/*
 * Reads and writes booleans in the shared "config" file through SharedPreferencesUtils. putBoolean
 * uses commit, so the value is written when it returns.
 */
package com.torririx.windbell.common.utils;

import android.content.Context;

/**
 * Boolean flags in the app-wide preference file (e.g. "is_user_guide_showed").
 */
public class PrefUtils {

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return SharedPreferencesUtils.getSharedPreferences(context, SharedPreferencesUtils.NAME)
				.getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferencesUtils.getEditor(context).putBoolean(key, value).commit();
	}
}
