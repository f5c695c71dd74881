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
    }

    public Context getAppContext() {
        return appContext;
    }

    /** Logging always goes to android.util.Log. */
    public void setDebugMode(boolean debug) {
    }

    /** Messages are delivered as soon as they are sent; nothing waits for this. */
    public void setAppInited() {
    }
}
