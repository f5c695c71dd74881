// Stand-in for the pgyer update SDK's PgyUpdateManager (a plain stand-in for an outside service):
// there is no update unless setUpdate has given one (e.g. a test); the answer comes later on the
// main thread, as the SDK's does after its network check.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {

    private static volatile String sUpdate;

    /** The JSON onUpdateAvailable receives (see UpdateManagerListener.getAppBeanFromString), or null for none. */
    public static void setUpdate(String json) {
        sUpdate = json;
    }

    public static void register(Activity activity, final UpdateManagerListener listener) {
        final String update = sUpdate;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (update != null) {
                    listener.onUpdateAvailable(update);
                } else {
                    listener.onNoUpdateAvailable();
                }
            }
        });
    }
}
