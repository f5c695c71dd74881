/*
 * Application entry point: onCreate stores the singleton instance, then starts activity tracking
 * and the IM, push, SMS, update, share and analytics SDKs in that order. MainActivity registers
 * itself through setMainActivity, so logout can close it after leaving the chat server and
 * clearing AppContext.
 */
package com.torririx.windbell;

import android.app.Application;

import com.kesar.library.utils.ActivityStack;
import com.torririx.windbell.android.ui.MainActivity;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.easemob.HXSDKHelper;
import com.torririx.windbell.helper.MiPushHelper;
import com.torririx.windbell.helper.PgyHelper;
import com.torririx.windbell.helper.SMSHelper;
import com.torririx.windbell.model.domain.MobSDKKey;
import com.zhuge.analysis.stat.ZhugeSDK;

import cn.sharesdk.framework.ShareSDK;

/**
 * 应用入口：初始化各SDK，持有主界面以便注销
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    private MainActivity mainActivity;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(ActivityStack.create());
        HXSDKHelper.getInstance().init(this);
        MiPushHelper.register();
        SMSHelper.init(this);
        PgyHelper.init(this);
        ShareSDK.initSDK(this, MobSDKKey.APPKEY);
        ZhugeSDK.getInstance().init(this);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * 注销：退出聊天服务器，清除本地用户信息，关闭主界面
     */
    public void logout() {
        HXSDKHelper.getInstance().logout();
        AppContext.removeAll();
        // Null if MainActivity never registered or an earlier logout already cleared it. In that
        // case only the chat logout and the AppContext clear run.
        if (mainActivity != null) {
            mainActivity.logout();
            mainActivity = null;
        }
    }
}
