/*
 * Wraps Context.getSharedPreferences in private mode. getSharedPreferences accepts any file name,
 * but the editor and string helpers always work on the file named NAME. Each write uses commit,
 * which blocks until the change is saved.
 */
package com.torririx.windbell.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files, and string values in the one app-wide file "config".
 */
public class SharedPreferencesUtils {

	public static final String NAME = "config";

	public static SharedPreferences getSharedPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context, NAME).edit();
	}

	public static void putValue(Context context, String key, String value) {
		getEditor(context).putString(key, value).commit();
	}

	/**
	 * Returns defValue when key is absent from the "config" file.
	 */
	public static String getValue(Context context, String key, String defValue) {
		return getSharedPreferences(context, NAME).getString(key, defValue);
	}

	public static void removeValue(Context context, String key) {
		getEditor(context).remove(key).commit();
	}
}
