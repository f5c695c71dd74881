package com.torririx.windbell.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The library's KeyBoardUtils (static hideKeyboard(Activity)) as an instance, plus showing the
 * keyboard and hiding it with a callback.
 */
public class KeyBoardUtils extends com.kesar.library.utils.KeyBoardUtils {

	private static final KeyBoardUtils INSTANCE = new KeyBoardUtils();

	public static KeyBoardUtils getInstance() {
		return INSTANCE;
	}

	public interface OnResultHidden {
		void onDone();
	}

	/** Hides the keyboard, then calls onDone. */
	public void hideKeyboard(Activity aty, OnResultHidden onResultHidden) {
		hideKeyboard(aty);
		onResultHidden.onDone();
	}

	/** Shows the keyboard for the focused view. */
	public void showKeyboard(Activity aty) {
		View v = aty.getCurrentFocus();
		if (v != null) {
			((InputMethodManager) aty.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
