// Stands in for the kesar library's SystemServiceUtils: system service lookups.
package com.kesar.library.utils;

import android.app.NotificationManager;
import android.content.Context;

public class SystemServiceUtils {

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
