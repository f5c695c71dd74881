/*
 * Holds one active conversation, given by a context, recipient, chat type name and SDK
 * conversation that init sets. Later calls depend on that state, so init must run first, and
 * calling it again switches every later send to the new recipient. A ChatCallBack's body is turned
 * into an SDK message, which is stored locally and sent. When the send succeeds, the message goes
 * through IMReceiveMessageManager.EMMsgToMsg so the message list is updated.
 */
package com.torririx.windbell.easemob;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

public class IMSendChatManager {

    private Context mContext;
    private String mRecipient;
    private String mChatType;//EMMessage.ChatType 的名称

    private EMConversation mConversation;

    static final class SingleTon {
        public static final IMSendChatManager manager = new IMSendChatManager();
    }

    public static IMSendChatManager getInstance() {
        return SingleTon.manager;
    }

    private IMSendChatManager() {
    }

    //设置当前会话的接收方和聊天类型
    public void init(final Context context, final String recipient, final String chatType) {
        mContext = context;
        mRecipient = recipient;
        mChatType = chatType;
        mConversation = EMChatManager.getInstance().getConversation(recipient);
    }

    public EMConversation getConversation() {
        return mConversation;
    }

    /**
     * Requires init first; until then mConversation is null.
     */
    public void reSetCurrentUnReadCount() {
        mConversation.resetUnreadMsgCount();
    }

    /**
     * body.type and mChatType must be exact enum constant names, because valueOf throws for
     * anything else. The attribute JSON goes under "attribute", the key Attribute.parseEMMessage
     * reads. Only the six types in the switch get a body. For example, a VIDEO type is built with
     * no body.
     */
    public EMMessage createSendEMMessage(final ChatCallBack callBack)
    {
        EMMessage.Type sendType = EMMessage.Type.valueOf(callBack.body.type);
        EMMessage.ChatType  chatType = EMMessage.ChatType.valueOf(mChatType);
        EMMessage message = EMMessage.createSendMessage(sendType);
        message.setChatType(chatType);

        message.setAttribute("attribute", JSON.toJSONString(callBack.body.attribute));

        switch (sendType){
            case TXT :
                TextMessageBody txtBody = new TextMessageBody(callBack.body.content);
                message.addBody(txtBody);
                break;
            case IMAGE :
                ImageMessageBody imageBody = new ImageMessageBody(new File(callBack.body.filePath));
                message.addBody(imageBody);
                break;
            case VOICE :
                VoiceMessageBody voiceBody = new VoiceMessageBody(new File(callBack.body.filePath), callBack.body.length);
                message.addBody(voiceBody);
                break;
            case FILE :
                NormalFileMessageBody fileBody = new NormalFileMessageBody(new File(callBack.body.filePath));
                message.addBody(fileBody);
                break;
            case LOCATION :
                LocationMessageBody locBody = new LocationMessageBody(callBack.body.locationAddress, callBack.body.latitude, callBack.body.longitude);
                message.addBody(locBody);
                break;
            case CMD:
                CmdMessageBody cmdBody = new CmdMessageBody(callBack.body.content);
                message.addBody(cmdBody);
                break;
        }
        // The recipient is set after the body, just before the message is stored, so the stored
        // copy carries it.
        message.setReceipt(mRecipient);

        //保存发送的消息到本地数据库中
        if(sendType == EMMessage.Type.CMD){
            saveMessage(message);
        }else{
            mConversation.addMessage(message);
        }

        return message;
    }

    //发送消息
    public void sendMessage(final ChatCallBack callBack){
        final EMMessage message = createSendEMMessage(callBack);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                callBack.afterSuccess();
                IMReceiveMessageManager.EMMsgToMsg(mContext, message);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    //发送结束对话消息
    public void sendEndText(final String user_name, final Attribute attribute) {
        sendMessage(new ChatCallBack() {
            @Override
            public void inputMessage(MessageBody body) {
                body.content = "感谢您的信赖，我是聆听者" + attribute.getFrom_nick_name() + "，您的建议是我们努力的动力。";
                body.type = EMMessage.Type.TXT.name();
                body.attribute = attribute;
            }
        });
    }

    //只保存到本地，不发送
    public void saveMessage(final ChatCallBack callBack) {
        final EMMessage message = createSendEMMessage(callBack);
        saveMessage(message);
        callBack.afterSuccess();
    }

    public void saveMessage(EMMessage msg) {
        EMChatManager.getInstance().importMessage(msg, true);
    }

    /**
     * Writes a changed message body back to the SDK's local storage.
     */
    public void updateMessage(EMMessage msg) {
        EMChatManager.getInstance().updateMessageBody(msg);
    }
}
