// Stand-in for org.kymjs.kjframe.utils.KJLoger: debug logging.
package org.kymjs.kjframe.utils;

import android.util.Log;

public class KJLoger {

    public static void debug(String msg) {
        Log.d("debug", String.valueOf(msg));
    }
}
