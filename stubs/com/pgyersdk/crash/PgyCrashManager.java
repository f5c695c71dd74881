// Stand-in for the pgyer crash reporter (a plain stand-in for an outside service): no-op.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }
}
