// Stand-in for the pgyer shake-to-feedback manager (a plain stand-in for an outside service): no-op.
package com.pgyersdk.feedback;

import android.content.Context;

public class PgyFeedbackShakeManager {

    public static void register(Context context) {
    }

    public static void unregister() {
    }
}
