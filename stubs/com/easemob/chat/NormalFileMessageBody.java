// Stand-in for the IM SDK's com.easemob.chat.NormalFileMessageBody: any file.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
    public NormalFileMessageBody(File file) {
        super(file);
    }
}
