/*
 * Turns an SDK message into the app's ChatMessage and adds it to DataManager. It chooses the
 * target, nickname, portrait, role and unread count from the chat type, the sender and the JSON
 * attribute. A notification is raised unless the sender is the current user or the open
 * chatActivity already shows that target. The same path handles received messages through
 * updateMessage and sent messages once IMSendChatManager reports success.
 */
package com.torririx.windbell.easemob;

import android.content.Context;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.ListenSessionUtils;
import com.torririx.windbell.common.utils.TranslationUtils;
import com.torririx.windbell.helper.NotificationHelper;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.ChatType;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.model.domain.UserRole;

public class IMReceiveMessageManager {

  /**
   * The chat screen currently shown, set by register and cleared by unRegister. A notification is
   * suppressed only for its own target.
   */
  public static ChatActivity chatActivity = null;

  public static void register(ChatActivity aty) {
    chatActivity = aty;
  }

  public static void unRegister() {
    chatActivity = null;
  }

  /**
   * Handles only the conversation's last message, so calling this once per incoming message keeps
   * the stored summary current.
   */
  public static void updateMessage(Context context, String recipient) {
    updateMessage(context, HXSDKHelper.getInstance().getEMConversation(recipient));
  }

  public static void updateMessage(Context context, EMConversation conversation) {
    EMMessage lastMessage = conversation.getLastMessage();
    EMMsgToMsg(context, lastMessage);
  }

  /**
   * Messages without an attribute are stored only when they come from "admin" and are otherwise
   * dropped. Group messages target the "to" field, which is the group. Single chats split three
   * ways: "admin" messages, messages the current user sent (described by the to_ fields) and
   * messages received from someone else (described by the from_ fields).
   */
  public static void EMMsgToMsg(Context context, EMMessage EMMsg) {
    ChatMessage messageData = new ChatMessage();
    messageData.setId(EMMsg.getMsgId());
    messageData.setChatType(EMMsg.getChatType().toString());
    String content = getContent(EMMsg);
    messageData.setContent(content);

    messageData.setTime(EMMsg.getMsgTime());
    Attribute attribute = Attribute.parseEMMessage(EMMsg);
    if (attribute == null) {
      if (EMMsg.getFrom().equals("admin")) {
        messageData.setRole(UserRole.Admin.toString());
        messageData.setNick_name(EMMsg.getFrom());
        messageData.setTarget(EMMsg.getFrom());
        messageData
            .setUnReadNum(HXSDKHelper.getInstance().getUnReadMsgNum(messageData.getTarget()));
        DataManager.getInstance().addMessage(messageData);
      }
    } else {

      // The group's portrait is left empty. The role comes from the sender, so for a group the
      // stored role describes the last speaker.
      if (messageData.getChatType() == ChatType.GroupChat) {//群聊
        messageData.setNick_name(attribute.getFrom_nick_name());
        messageData.setTarget(EMMsg.getTo());
        messageData
            .setUnReadNum(HXSDKHelper.getInstance().getUnReadMsgNum(messageData.getTarget()));

        messageData.setGroup_name(attribute.getGroup_name());
        messageData.setPortrait("");
        messageData.setRole(attribute.getFrom_character());

        // Your own group messages never notify; for others, notification is skipped only while
        // chatActivity shows this group.
        if (!AppContext.isMe(EMMsg.getFrom())) {
          //不在该会话的聊天界面时
          if (chatActivity == null || (chatActivity != null && !chatActivity.getUserName()
              .equals(messageData.getTarget()))) {
            //通知栏提示
            NotificationHelper.sendNotification(context, messageData);
          }
        }
      } else {

        // An attributed message from "admin" is still treated as an admin message. Its attribute
        // supplies only the listener fields set below.
        if (EMMsg.getFrom().equals("admin")) {
          messageData.setRole(UserRole.Admin.toString());
          messageData.setNick_name(EMMsg.getFrom());
          messageData.setTarget(EMMsg.getFrom());
          messageData.setPortrait("");
          messageData
              .setUnReadNum(HXSDKHelper.getInstance().getUnReadMsgNum(messageData.getTarget()));
        } else if (AppContext.isMe(EMMsg.getFrom())) {
          messageData.setNick_name(attribute.getTo_nick_name());
          messageData.setTarget(EMMsg.getTo());
          messageData.setPortrait(attribute.getTo_portrait());
          messageData.setRole(attribute.getTo_character());

          ListenerDetail detail = AppContext.findListener(EMMsg.getTo());
          if (detail != null) {//是我发的消息，如果是从监听师列表进入的页面，注意要加上这句话
            messageData.setRole(UserRole.Listener.toString());
          }
        } else {
          // An incoming single-chat message makes the sender the target, so the conversation is
          // stored under the other party.
          messageData.setTarget(EMMsg.getFrom());
          messageData.setNick_name(attribute.getFrom_nick_name());
          messageData.setPortrait(attribute.getFrom_portrait());
          messageData.setRole(attribute.getFrom_character());
          messageData
              .setUnReadNum(HXSDKHelper.getInstance().getUnReadMsgNum(messageData.getTarget()));
          //不在该会话的聊天界面时
          if (chatActivity == null || (chatActivity != null && !chatActivity.getUserName()
              .equals(messageData.getTarget()))) {
            //通知栏提示
            NotificationHelper.sendNotification(context, messageData);
          }
        }

        // Listener fields are copied in all three single-chat branches, but never for group
        // messages.
        messageData.setListener_id(attribute.getListener_id());
        messageData.setListener_username(attribute.getListener_username());
      }

      // Every attributed message is stored, whichever branch set its fields.
      DataManager.getInstance().addMessage(messageData);
    }
  }

  /**
   * Text messages return their text, or a fixed label when ListenSessionUtils recognises a
   * session-end message. Media types return fixed bracketed labels. CMD messages return the
   * translation that TranslationUtils.cmdContentDic maps to the action. Any type without a case
   * returns null.
   */
  public static String getContent(EMMessage EMMsg) {
    String content = null;
    switch (EMMsg.getType()) {
      case TXT:
        TextMessageBody txtBody = (TextMessageBody) EMMsg.getBody();
        //判断是否会话结束消息
        Attribute attribute = Attribute.parseEMMessage(EMMsg);
        content = txtBody.getMessage();
        if (ListenSessionUtils.isSessionEndText(content, attribute)) {
          content = "[聆听服务结束]";
        }
        break;
      case IMAGE:
        content = "[图片]";
        break;
      case VOICE:
        content = "[语音]";
        break;
      case FILE:
        content = "[文件]";
        break;
      case VIDEO:
        content = "[视频]";
        break;
      case LOCATION:
        content = "[位置]";
        break;
      case CMD:
        CmdMessageBody cmdMessageBody = (CmdMessageBody) EMMsg.getBody();
        content = TranslationUtils.cmdContentDic.get(cmdMessageBody.action);
        break;
    }
    return content;
  }
}
