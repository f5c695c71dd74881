// Stand-in for the IM SDK's com.easemob.chat.EMKeywordSearchInfo: the newest text message of one
// conversation that contains the searched keyword.
package com.easemob.chat;

public class EMKeywordSearchInfo {
    private final EMMessage message;

    EMKeywordSearchInfo(EMMessage message) {
        this.message = message;
    }

    public EMMessage getMessage() {
        return message;
    }
}
