// Stands in for the kesar library's KeyBoardUtils: hides the soft keyboard, tells if it serves a field.
package com.kesar.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    public static void hideKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        if (v != null) {
            imm(activity).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static boolean isKeyBoardShow(Context context, EditText editText) {
        return imm(context).isActive(editText);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
