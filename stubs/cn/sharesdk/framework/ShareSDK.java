// Stand-in for the share SDK's ShareSDK (a plain stand-in for an outside service): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context, String appKey) {
    }
}
