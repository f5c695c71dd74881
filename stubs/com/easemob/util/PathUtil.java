// Stand-in for the IM SDK's com.easemob.util.PathUtil: the image folder under the app's files dir.
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = new File(EMChat.getInstance().getAppContext().getFilesDir(), "image");
        dir.mkdirs();
        return dir;
    }
}
