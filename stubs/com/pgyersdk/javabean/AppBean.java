// Stand-in for the pgyer update SDK's AppBean (a plain stand-in for an outside service): a release's details.
package com.pgyersdk.javabean;

public class AppBean {

    private final String versionName, versionCode, downloadURL, releaseNote;

    public AppBean(String versionName, String versionCode, String downloadURL, String releaseNote) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.downloadURL = downloadURL;
        this.releaseNote = releaseNote;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
