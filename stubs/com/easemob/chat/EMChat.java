// Stand-in for the IM SDK's com.easemob.chat.EMChat: keeps the application context for the hub.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        EMChatManager.getInstance().clear();
    }

    public Context getAppContext() {
        return appContext;
    }

    /** Logging always goes to android.util.Log. */
    public void setDebugMode(boolean debug) {
    }

    /** The app's receivers are registered: what reached the current user while away is broadcast now. */
    public void setAppInited() {
        EMChatManager.getInstance().broadcastWaiting();
    }
}
