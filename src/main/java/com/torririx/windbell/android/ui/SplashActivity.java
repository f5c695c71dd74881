/*
 * Routes the launch screen. On creation it checks a preference flag and either opens the guide
 * screen or, after a one-second delay, loads local data and opens the main or login screen
 * depending on stored credentials. isAutoLogin needs both a stored user name and a cookie, then
 * initialises the per-user database and preferences before asking AppContext for user info. The
 * splash activity finishes itself on both paths.
 */
package com.torririx.windbell.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.kesar.library.utils.KLog;
import com.torririx.windbell.AppApplication;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.PrefUtils;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.SharedPreferenceHelper;
import com.torririx.windbell.model.domain.UserInfo;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.aty_splash)
public class SplashActivity extends Activity {

    /**
     * Delay in seconds, converted with TimeUnit.SECONDS.toMillis, so 1 becomes 1000 ms.
     */
    private final long delay_time = 1L;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpNextPage();
    }

    /**
     * 延时后自动登录
     */
    void autoLogin() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs before isAutoLogin, which reads AppContext.getUserInfo.
                AppContext.loadLocalData();
                if (isAutoLogin()) {
                    startActivity(new Intent(getBaseContext(), MainActivity_.class));
                } else {
                    startActivity(new Intent(getBaseContext(), LoginActivity_.class));
                }

                /** 注:不管是否登录，都退出该SplashActivity */
                finish();
            }
        }, TimeUnit.SECONDS.toMillis(delay_time));
    }
    
    /**
     * 跳到下一页面
     */
    private void jumpNextPage() {
        // A missing preference counts as false, so a first launch goes to the guide screen, and
        // this method never sets the flag itself.
        if (!PrefUtils.getBoolean(this, "is_user_guide_showed", false)) {
            startActivity(new Intent(this, GuideActivity_.class));
            // Finishing here means autoLogin is never scheduled on the guide path.
            finish();
            return;
        }
        
        autoLogin();
    }

    boolean isAutoLogin() {
        String username = SharedPreferenceHelper.getInstance().getUserName();// 用户名
        String cookie = SharedPreferenceHelper.getInstance().getCookie(); // Cookie
        // If either value is missing, auto-login is refused and the per-user database and
        // preferences are not initialised here.
        if (username == null || cookie == null) {
            return false;
        } else {
            boolean res = false;
            // Database and preferences are bound to the user name before getUserInfo is called.
            DbHelper.init(AppApplication.getInstance(), DbHelper.getDbName(username));
            SharedPreferenceHelper.getInstance().init(getApplicationContext(), username);

            UserInfo userInfo = AppContext.getUserInfo();
            // Only a non-null user info counts as a successful auto-login.
            if (null != userInfo) {
                res = true;
                KLog.debug(userInfo.toString());
            }
            return res;
        }
    }

}
