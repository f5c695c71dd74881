// Stand-in for the IM SDK's com.easemob.chat.ImageMessageBody: the image file (no separate
// thumbnail, no access secret in-process).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(File file) {
        super(file);
    }

    public String getThumbnailUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return null;
    }
}
