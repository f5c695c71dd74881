/*
 * Turns a received chat message into a status bar notification that opens the chat screen when
 * tapped. sendNotification gets the tap intent from ChatActivity.buildIntent, picks title, text
 * and ticker by chat type, and posts the notification under an id derived from the message target;
 * configSoundAndVibrate adds sound and vibration from saved settings, and cancelNotification
 * removes a notification by that same id.
 */
package com.torririx.windbell.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.kesar.library.utils.SystemServiceUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.model.PersonConfig;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.ChatType;

/**
 * 消息通知帮助类
 */
public class NotificationHelper {
    public static void sendNotification(Context context, ChatMessage data) {

        NotificationManager nm = SystemServiceUtils.getNotificationManager(context);
        Intent intent = ChatActivity.buildIntent(context, data);
        // With no intent there is nothing to open, so no notification is shown.
        if (intent == null) {
            // 无法构建跳转的Intent
            return;
        }
        // 根据接受的消息，构造不同的咨询内容...
        int notifyId = data.getTarget().hashCode();

        String contentTitle = null;
        String contentText = null;
        String tickerText = null;
        // Any type other than Chat is treated as a group, e.g. nick A, group G and content hi give
        // title G, text A:hi and ticker A(G):hi.
        if (data.getChatType() == ChatType.Chat) {
            // 聊天消息
            contentTitle = data.getNick_name();//用户昵称
            contentText = data.getContent();//消息内容
            tickerText = data.getNick_name() + ":" + data.getContent();//状态栏通知文本
        } else {
            // 群组消息
            contentTitle = data.getGroup_name();//群组名称
            contentText = data.getNick_name() + ":" + data.getContent();//用户昵称:消息内容
            tickerText = data.getNick_name() + "(" + data.getGroup_name() + "):" + data.getContent();//状态栏通知文本
        }

        // The request code is the notification id, so each chat keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of that chat's one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(contentTitle)//通知标题
                .setContentText(contentText)//通知内容
                .setTicker(tickerText)//状态栏显示内容
                .setContentIntent(contentIntent)//点击
                .setAutoCancel(true)//是否自动取消推送
                .getNotification();

        // 声音设置
        configSoundAndVibrate(notification);


        // 开始推送
        nm.notify(notifyId, notification);

    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager nm = SystemServiceUtils.getNotificationManager(context);
        nm.cancel(notifyId);
    }

    public static void configSoundAndVibrate(Notification notify) {
        PersonConfig config = PersonConfig.load();
        // Without saved settings both sound and vibration are on; otherwise each is added only
        // when enabled, ORed into defaults so bits already set are kept.
        if (config != null) {
            if (config.isSound())
                notify.defaults |= Notification.DEFAULT_SOUND;
            if (config.isVibrate())
                notify.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notify.defaults |= Notification.DEFAULT_SOUND;
            notify.defaults |= Notification.DEFAULT_VIBRATE;
        }

    }
}
