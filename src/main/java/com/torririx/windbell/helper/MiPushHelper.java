/*
 * Links MiPush to the EaseMob chat manager: register hands it the push app id and key, and
 * unRegister logs out of the chat manager with true as the first argument, writing a debug line on
 * success or with the error text on failure.
 */
package com.torririx.windbell.helper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.kesar.library.utils.KLog;

public class MiPushHelper {

    private static final String mipushAppid = "YOUR_MIPUSH_APP_ID";
    private static final String mipushAppkey = "YOUR_MIPUSH_APP_KEY";

    public static void register() {
        EMChatManager.getInstance().setMipushConfig(mipushAppid, mipushAppkey);
    }

    public static void unRegister() {
        EMChatManager.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                KLog.debug("小米推送注销成功！");
            }

            @Override
            public void onError(int i, String s) {
                KLog.debug("小米推送注销失败（" + s + "）！");
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }
}
