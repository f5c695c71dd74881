// Stand-in for the share SDK's OnekeyShare (a plain stand-in for an outside service): keeps what is
// set and, on show, records the share by writing it to the log (tag "ShareSDK"); nothing is sent.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {

    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public void disableSSOWhenAuthorize() {
        mParams.put("disableSSO", true);
    }

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setComment(String comment) {
        mParams.put("comment", comment);
    }

    public void setSite(String site) {
        mParams.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.put("siteUrl", siteUrl);
    }

    public void setSilent(boolean silent) {
        mParams.put("silent", silent);
    }

    public void setPlatform(String platform) {
        mParams.put("platform", platform);
    }

    public void show(Context context) {
        Log.i("ShareSDK", "share " + mParams);
    }
}
