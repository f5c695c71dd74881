/*
 * Handles a new chat message broadcast. It stops the broadcast from going further, looks up the
 * message by its "msgid" extra and, if the message is found, logs the sender, the recipient and
 * the unread count, shows a toast, and passes the message to IMReceiveMessageManager.
 */
package com.torririx.windbell.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.torririx.windbell.easemob.HXSDKHelper;
import com.torririx.windbell.easemob.IMReceiveMessageManager;

import org.kymjs.kjframe.ui.ViewInject;

public class NewMessageBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// abortBroadcast only works on an ordered broadcast, where it keeps receivers of lower
		// priority from getting this one.
		abortBroadcast();
		// 消息id
		String msgId = intent.getStringExtra("msgid");

		String username = intent.getStringExtra("from");
		// 获取到message
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);
		// A null lookup means the id has no local message, so nothing is logged or forwarded.
		if(message != null){
			System.err.println("From::" + message.getFrom());
			System.err.println("To::" + message.getTo());
			System.err.println("离线消息数目：" + HXSDKHelper.getInstance().getUnReadMsgNum(username));
	        ViewInject.toast("接受到消息");
	        
	        IMReceiveMessageManager.EMMsgToMsg(context, message);
		}
	}
}
