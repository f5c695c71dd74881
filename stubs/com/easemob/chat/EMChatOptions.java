// Stand-in for the IM SDK's com.easemob.chat.EMChatOptions. Only the number of messages a
// conversation shows after login has an effect in-process; sound, vibration, speaker, background
// notices, invitations and acks are not the hub's business.
package com.easemob.chat;

public class EMChatOptions {
    int numberOfMessagesLoaded = 20;

    public void setNumberOfMessagesLoaded(int number) {
        numberOfMessagesLoaded = number;
    }

    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setNoticeBySound(boolean value) {
    }

    public void setNoticedByVibrate(boolean value) {
    }

    public void setUseSpeaker(boolean value) {
    }

    public void setShowNotificationInBackgroud(boolean value) {
    }

    public void setRequireDeliveryAck(boolean value) {
    }

    public void setRequireAck(boolean value) {
    }
}
