// Stands in for the kesar library's KLog: debug logging through android.util.Log.
package com.kesar.library.utils;

import android.util.Log;

public class KLog {

    public static void debug(String msg) {
        Log.d("KLog", String.valueOf(msg));
    }
}
