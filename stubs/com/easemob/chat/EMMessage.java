// Stand-in for the IM SDK's com.easemob.chat.EMMessage: one chat message of the in-process hub.
// Parcelable (for the command broadcast) through its serialized form.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Each message created for sending takes the current user as sender and an id made of its creation
 * time in milliseconds, a dash and a class-wide counter bumped under the class lock, so the third
 * message gets "<time>-3". receivedCopy shares the body, copies the attributes and marks the copy
 * RECEIVE and SUCCESS at progress 100.
 */
public class EMMessage implements Parcelable, Serializable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static int counter;

    public Direct direct = Direct.SEND;
    public Status status = Status.CREATE;
    public int progress;
    public boolean isAcked;
    Type type;
    ChatType chatType = ChatType.Chat;
    MessageBody body;
    String msgId, from, to;
    long msgTime = System.currentTimeMillis();
    boolean listened;
    int error;
    HashMap<String, String> attributes = new HashMap<String, String>();

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage();
        message.type = type;
        message.from = EMChatManager.getInstance().currentUser;
        synchronized (EMMessage.class) {
            message.msgId = message.msgTime + "-" + (++counter);
        }
        return message;
    }

    /** The copy the recipient gets. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage();
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.progress = 100;
        copy.type = type;
        copy.chatType = chatType;
        copy.body = body;
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("no attribute " + key);
        }
        return value;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public int getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            return (EMMessage) source.readSerializable();
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
