/*
 * Shows the same guide layout as GuideActivity, but its enter button only finishes, returning to
 * the caller without writing preferences.
 */
package com.torririx.windbell.android.ui;

import com.torririx.windbell.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 功能介绍，与引导页同一内容，看完返回
 */
@EActivity(R.layout.aty_guide)
public class WelcomeActivity extends CommonActivity {

    @Click(R.id.btn_guide_enter)
    public void enter() {
        finish();
    }
}
