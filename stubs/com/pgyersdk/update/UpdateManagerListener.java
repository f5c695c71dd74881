// Stand-in for the pgyer update SDK's UpdateManagerListener (a plain stand-in for an outside service).
package com.pgyersdk.update;

import android.app.Activity;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONObject;

public abstract class UpdateManagerListener {

    /** result: the JSON set by PgyUpdateManager.setUpdate. */
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** Reads {"versionName","versionCode","downloadURL","releaseNote"}; missing keys give "". */
    public static AppBean getAppBeanFromString(String result) {
        JSONObject o;
        try {
            o = new JSONObject(result);
        } catch (Exception e) {
            o = new JSONObject();
        }
        return new AppBean(o.optString("versionName"), o.optString("versionCode"),
                o.optString("downloadURL"), o.optString("releaseNote"));
    }

    /** No-op: nothing is downloaded. */
    public static void startDownloadTask(Activity activity, String downloadURL) {
    }
}
