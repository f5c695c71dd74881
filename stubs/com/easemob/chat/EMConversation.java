// Stand-in for the IM SDK's com.easemob.chat.EMConversation: one user's messages with a peer or a
// group. All messages are kept in order; getAllMessages is the part shown since login (the last
// EMChatOptions.numberOfMessagesLoaded, plus every message added since), older ones come page by page.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    final List<EMMessage> stored = new ArrayList<EMMessage>();
    private List<EMMessage> loaded = new ArrayList<EMMessage>();
    private int unread;
    private boolean group;

    /** On login: show only the newest messages. */
    void loadLast(int count) {
        loaded = new ArrayList<EMMessage>(stored.subList(Math.max(0, stored.size() - count), stored.size()));
    }

    void addUnread(EMMessage message) {
        addMessage(message);
        unread++;
    }

    public List<EMMessage> getAllMessages() {
        return loaded;
    }

    public EMMessage getMessage(String msgId) {
        for (EMMessage message : stored) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public void addMessage(EMMessage message) {
        stored.add(message);
        loaded.add(message);
        group |= message.getChatType() != EMMessage.ChatType.Chat;
    }

    public int getUnreadMsgCount() {
        return unread;
    }

    public void resetUnreadMsgCount() {
        unread = 0;
    }

    public boolean isGroup() {
        return group;
    }

    /** Up to size messages older than startMsgId, oldest first (the caller puts them in front). */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int size) {
        int end = stored.indexOf(getMessage(startMsgId));
        return end < 0 ? new ArrayList<EMMessage>()
                : new ArrayList<EMMessage>(stored.subList(Math.max(0, end - size), end));
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int size) {
        return loadMoreMsgFromDB(startMsgId, size);
    }
}
