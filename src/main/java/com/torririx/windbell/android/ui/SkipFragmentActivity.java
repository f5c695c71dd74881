/*
 * Builds intents that carry a FragmentPages value under "yd_content_key" and an optional Bundle
 * under "yd_data_key", then starts the target activity from a caller activity. Each start can be
 * plain or for a result, and can be followed by SkipActivtyAnimUtils.skip. Every path goes through
 * the four-argument createIntentFromFragment, so the two keys match the ones the title-bar
 * activities read back. Wherever an animation is used, it is called after the start call.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.model.domain.FragmentPages;

/**
 * Activity间跳转的辅助类
 */
public class SkipFragmentActivity {

	/**
	 * page must be non-null because getValue is called on it, but data may be null, which stores a
	 * null bundle extra for the receiver to read back.
	 */
	public static Intent createIntentFromFragment(Context cxt, Class<?> cls, FragmentPages page, Bundle data) {
		Intent intent = new Intent(cxt, cls);
		intent.putExtra("yd_content_key", page.getValue());
		intent.putExtra("yd_data_key", data);
		return intent;
	}
	
	public static Intent createIntentFromFragment(Context cxt, Class<?> cls, FragmentPages page) {
		return createIntentFromFragment(cxt, cls, page, null);
	}
	
	public static void postShowWith(Activity aty, Class<?> cls, FragmentPages page, Bundle data) {
		// The intent is built from the activity's base context rather than the activity itself.
		aty.startActivity(createIntentFromFragment(aty.getBaseContext(), cls, page, data));
	}

	public static void postShowWithAnim(Activity aty, Class<?> cls, FragmentPages page, Bundle data) {
		aty.startActivity(createIntentFromFragment(aty.getBaseContext(), cls, page, data));
		// Runs only after startActivity has been called on the caller.
		SkipActivtyAnimUtils.skip(aty);
	}
	
	public static void postShowWith(Activity aty, Class<?> cls, FragmentPages page, int code, Bundle data) {
		aty.startActivityForResult(createIntentFromFragment(aty.getBaseContext(), cls, page, data), code);
	}
	
	public static void postShowWithAnim(Activity aty, Class<?> cls, FragmentPages page, int code, Bundle data) {
		// Same as the animated overload above but through startActivityForResult, so the caller's
		// onActivityResult receives the given request code.
		aty.startActivityForResult(createIntentFromFragment(aty.getBaseContext(), cls, page, data), code);
		SkipActivtyAnimUtils.skip(aty);
	}
	
	public static void postShowWith(Activity aty, Class<?> cls, FragmentPages page, int code) {
		aty.startActivityForResult(createIntentFromFragment(aty.getBaseContext(), cls, page), code);
	}

	public static void postShowWith(Activity aty, Class<?> cls, FragmentPages page) {
		postShowWith(aty, cls, page, null);
	}
	
	public static void postShowWithAnim(Activity aty, Class<?> cls, FragmentPages page) {
		// Passes null data to the four-argument postShowWith, which calls plain startActivity with
		// no request code.
		postShowWith(aty, cls, page, null);
		SkipActivtyAnimUtils.skip(aty);
	}

	public static void postShowForResultWithAnim(Activity aty, Class<?> cls, FragmentPages page, int code) {
		// Delegates with null data, so the receiving side's "yd_data_key" lookup yields null.
		postShowForResultWithAnim(aty, cls, page, code, null);
	}

	public static void postShowForResultWithAnim(Activity aty, Class<?> cls, FragmentPages page, int code,
			Bundle data) {
		postShowWith(aty, cls, page, code, data);
		SkipActivtyAnimUtils.skip(aty);
	}

}
