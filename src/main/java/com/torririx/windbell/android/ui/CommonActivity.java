/*
 * Base activity for the app's screens, providing the I_CommonActivity helpers. It shows toasts,
 * hides the soft keyboard whenever the screen finishes, and runs the SkipActivtyAnimUtils
 * transitions after starting or leaving a screen. The Class-based overloads only build an Intent
 * from the base context and pass it on to the Intent-based versions.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.content.Intent;

import com.kesar.library.utils.KeyBoardUtils;
import com.torririx.windbell.android.ui.impl.I_CommonActivity;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.common.utils.ToastUtils;

public class CommonActivity extends Activity implements I_CommonActivity {

    @Override
    public void showToast(String text) {
        ToastUtils.show(getBaseContext(), text);
    }

    @Override
    public void finishWithAnim() {
        // finish runs first and the exit transition is applied after it, the same order used in
        // onBackPressed.
        finish();
        SkipActivtyAnimUtils.finish(this);
    }

    @Override
    public void finish() {

        // Every way of closing passes through here, including finishWithAnim and the default back
        // handling, so the keyboard is always hidden first.
        KeyBoardUtils.hideKeyboard(this);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SkipActivtyAnimUtils.finish(this);
    }

    @Override
    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        SkipActivtyAnimUtils.skip(this);
    }

    @Override
    public void startActivityWithAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        SkipActivtyAnimUtils.skip(this);
    }

    @Override
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getBaseContext(), cls));
    }

    @Override
    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(getBaseContext(), cls), requestCode);
    }

    @Override
    public void startActivityWithAnim(Class<?> cls) {
        startActivityWithAnim(new Intent(getBaseContext(), cls));
    }

    @Override
    public void startActivityWithAnim(Class<?> cls, int requestCode) {
        startActivityWithAnim(new Intent(getBaseContext(), cls), requestCode);
    }


}
