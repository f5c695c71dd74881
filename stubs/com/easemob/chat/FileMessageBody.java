// Stand-in for the IM SDK's com.easemob.chat.FileMessageBody: a body carrying a file. In-process
// the "remote" url is the sender's file path, which EMChatManager.downloadFile copies from.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    String localUrl, remoteUrl;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        remoteUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /** The receiver's body already points at the file: there is no download to report. */
    public void setDownloadCallback(EMCallBack callback) {
    }
}
