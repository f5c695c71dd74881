// Stand-in for the IM SDK's com.easemob.chat.CmdMessageBody: a command action.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
