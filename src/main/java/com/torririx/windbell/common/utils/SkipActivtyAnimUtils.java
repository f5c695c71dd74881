/*
 * Applies the app's slide transitions to an activity: the left-push pair when a screen opens and
 * the right-push pair when it closes.
 */
package com.torririx.windbell.common.utils;

import android.app.Activity;

import com.torririx.windbell.R;

public class SkipActivtyAnimUtils {
	
	public static void skip(Activity aty){
		// overridePendingTransition affects only the transition that was just started, so call
		// this right after startActivity or finish.
		aty.overridePendingTransition(R.anim.anim_start_aty_push_left_in, R.anim.anim_start_aty_push_left_out);
	}
	
	public static void finish(Activity aty){
		aty.overridePendingTransition(R.anim.anim_start_aty_push_right_in, R.anim.anim_start_aty_push_right_out);
	}
}
