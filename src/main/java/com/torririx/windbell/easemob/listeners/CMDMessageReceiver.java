/*
 * Handles EaseMob pass-through command broadcasts: the chat message is read from the intent's
 * "message" extra, and only messages of the CMD type are first saved through the send-chat manager
 * and then converted by the receive-message manager.
 */
package com.torririx.windbell.easemob.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.kesar.library.utils.KLog;
import com.torririx.windbell.easemob.IMReceiveMessageManager;
import com.torririx.windbell.easemob.IMSendChatManager;

/**
 * 环信透传消息处理
 */
public class CMDMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EMMessage emMessage = intent.getParcelableExtra("message");
        if (emMessage.getType() == EMMessage.Type.CMD) {
            KLog.debug("透传消息");
            // 处理透传消息
            dealCmdMessage(context, emMessage);
        }
    }

    /**
     * Saving runs before conversion, so a message is already stored if the conversion step throws.
     */
    private void dealCmdMessage(final Context context, final EMMessage emMessage) {
        IMSendChatManager.getInstance().saveMessage(emMessage);
        IMReceiveMessageManager.EMMsgToMsg(context, emMessage);
    }

}
