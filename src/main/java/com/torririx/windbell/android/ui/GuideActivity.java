/*
 * First-run guide screen. Its enter button stores "is_user_guide_showed" as true, opens the login
 * screen with the transition animation and finishes itself, so back does not return here.
 */
package com.torririx.windbell.android.ui;

import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.PrefUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 首次启动的引导页，看完后进入登录页
 */
@EActivity(R.layout.aty_guide)
public class GuideActivity extends CommonActivity {

    @Click(R.id.btn_guide_enter)
    public void enter() {
        PrefUtils.putBoolean(this, "is_user_guide_showed", true);
        startActivityWithAnim(LoginActivity_.class);
        finish();
    }
}
