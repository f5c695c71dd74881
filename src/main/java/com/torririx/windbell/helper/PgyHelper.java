/*
 * Connects the app to the Pgyer SDK: init registers crash reporting, and updateVersion registers
 * an update check for the given activity. When an update is found, the parsed version info is
 * stored in AppConfig, a dialog offers the download, and the callback gets onSuccess; with no
 * update it gets onFailure. So onSuccess means a newer version exists, not that anything was
 * installed.
 */
package com.torririx.windbell.helper;

import android.app.Activity;
import android.content.Context;

import com.kesar.library.utils.KLog;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.torririx.windbell.common.AppConfig;
import com.torririx.windbell.widget.NewVersionDialog;

public class PgyHelper {

    public static void init(Context context) {
        PgyCrashManager.register(context);//应用里crash 注册到蒲公英
    }


    public static void updateVersion(final Activity aty, final CallBack callBack) {

        PgyUpdateManager.register(aty, new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(final String result) {
                // The raw result string is parsed into an AppBean by the listener's helper;
                // AppConfig then keeps its version name and a true new-version flag for later
                // reads.
                final AppBean appBean = getAppBeanFromString(result);
                // 记录新版本信息
                AppConfig.VersionName = appBean.getVersionName();
                AppConfig.HasNewVersion = true;


                KLog.debug("AppBeanDownloadURL:" + appBean.getDownloadURL());
                KLog.debug("AppBeanReleaseNote():" + appBean.getReleaseNote());
                KLog.debug("AppBeanVersionCode:" + appBean.getVersionCode());
                KLog.debug("AppBeanVersionName:" + appBean.getVersionName());

                NewVersionDialog.create(aty)
                        .setTitle("有新版本" + appBean.getVersionName())
                        .setContent(appBean.getReleaseNote())
                        .setClickListener(new NewVersionDialog.ClickListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onUpdate() {
                                // Cancel does nothing; update starts the SDK download of the
                                // reported URL with the activity as context.
                                startDownloadTask(aty, appBean.getDownloadURL());
                            }
                        })
                        .show();

                // The callback fires as soon as the dialog is shown, before the user picks either
                // button.
                if (callBack != null)
                    callBack.onSuccess();
            }

            @Override
            public void onNoUpdateAvailable() {
                if (callBack != null)
                    callBack.onFailure();
            }
        });


    }

    public void showNewVersionDialog() {

    }


    public interface CallBack {
        void onSuccess();

        void onFailure();
    }
}
