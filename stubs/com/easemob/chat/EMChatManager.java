// Stand-in for the IM SDK's com.easemob.chat.EMChatManager: an in-process message hub. Every user's
// conversations live in static memory; login switches the current user. A sent message is stored in
// the sender's conversation and a received copy in each recipient's (the peer, or every other member
// of the circle as the stand-in server lists them), raising its unread count. For the logged-in recipient the
// new-message ordered broadcast (extras msgid, from) goes out, or for a command message the command
// broadcast (extra message) whose receiver imports it; other users' are broadcast once the app says, after
// their next login, that its receivers are registered (setAppInited), one after another.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.torririx.windbell.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    /** user name -> (peer user name or group id -> conversation) */
    private static final Map<String, Map<String, EMConversation>> users = new HashMap<String, Map<String, EMConversation>>();
    /** Per user, the messages that reached them while they were away, not yet broadcast. */
    private static final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();

    private final EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    String currentUser;

    /** The hub lives in the app's process: a new application starts with an empty one. */
    synchronized void clear() {
        users.clear();
        waiting.clear();
        connectionListeners.clear();
        currentUser = null;
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    private static Map<String, EMConversation> conversations(String user) {
        Map<String, EMConversation> map = users.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            users.put(user, map);
        }
        return map;
    }

    private static EMConversation conversation(String user, String id) {
        Map<String, EMConversation> map = conversations(user);
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation();
            map.put(id, conversation);
        }
        return conversation;
    }

    /** The conversation a message belongs to, seen from the side that holds it. */
    private static String conversationId(EMMessage message) {
        return message.chatType == EMMessage.ChatType.Chat && message.direct == EMMessage.Direct.RECEIVE
                ? message.from : message.to;
    }

    public synchronized void login(String user, String password, EMCallBack callBack) {
        if (user == null || user.isEmpty()) {
            callBack.onError(-1, "no user name");
            return;
        }
        currentUser = user;
        for (EMConversation conversation : conversations(user).values()) {
            conversation.loadLast(options.numberOfMessagesLoaded);
        }
        for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
            listener.onConnected();
        }
        callBack.onSuccess();
    }

    /** Conversations are always in memory. */
    public void asyncLoadAllConversations(EMCallBack callBack) {
        callBack.onSuccess();
    }

    public synchronized void logout() {
        if (currentUser == null) {
            return;
        }
        currentUser = null;
        for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
            listener.onDisconnected(0);
        }
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        logout();
        callBack.onSuccess();
    }

    /** No push service in-process. */
    public void setMipushConfig(String appId, String appKey) {
    }

    public synchronized EMConversation getConversation(String username) {
        return conversation(currentUser, username);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations(currentUser).values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public void sendMessage(EMMessage message, EMCallBack callBack) {
        synchronized (this) {
            if (message.from == null) {
                message.from = currentUser;
            }
            if (message.from == null || message.to == null) {
                message.status = EMMessage.Status.FAIL;
                message.error = -1;
            } else {
                message.status = EMMessage.Status.INPROGRESS;
                EMConversation own = conversation(message.from, message.to);
                if (own.getMessage(message.msgId) == null) {
                    own.addMessage(message);
                }
                message.progress = 100;
                message.status = EMMessage.Status.SUCCESS;
            }
        }
        if (message.status == EMMessage.Status.FAIL) {
            callBack.onError(message.error, "not logged in or no recipient");
            return;
        }
        callBack.onProgress(100, null);
        callBack.onSuccess();
        List<String> recipients = new ArrayList<String>();
        synchronized (this) {
            if (message.chatType == EMMessage.ChatType.Chat) {
                recipients.add(message.to);
            } else {
                for (String member : StubServer.groupMembers(message.to)) {
                    if (!member.equals(message.from)) {
                        recipients.add(member);
                    }
                }
            }
        }
        for (String recipient : recipients) {
            deliver(recipient, message.receivedCopy());
        }
    }

    private void deliver(String recipient, EMMessage copy) {
        Context context = EMChat.getInstance().getAppContext();
        synchronized (this) {
            boolean online = recipient.equals(currentUser) && context != null;
            // a command is stored by the app's receiver (importMessage) once it reaches the user
            if (copy.type != EMMessage.Type.CMD) {
                conversation(recipient, conversationId(copy)).addUnread(copy);
            }
            if (!online) {
                if (!waiting.containsKey(recipient)) {
                    waiting.put(recipient, new ArrayList<EMMessage>());
                }
                waiting.get(recipient).add(copy);
                return;
            }
        }
        broadcast(context, copy);
    }

    /**
     * Broadcasts the current user's first waiting message. Its receivers run on the main thread, so
     * the next one is posted after them: each goes once the previous delivery has run.
     */
    void broadcastWaiting() {
        EMMessage next;
        synchronized (this) {
            List<EMMessage> messages = currentUser == null ? null : waiting.get(currentUser);
            if (messages == null || messages.isEmpty()) {
                return;
            }
            next = messages.remove(0);
        }
        broadcast(EMChat.getInstance().getAppContext(), next);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                broadcastWaiting();
            }
        });
    }

    private void broadcast(Context context, EMMessage copy) {
        if (copy.type == EMMessage.Type.CMD) {
            context.sendOrderedBroadcast(new Intent(getCmdMessageBroadcastAction()).putExtra("message", (Parcelable) copy), null);
        } else {
            context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction())
                    .putExtra("msgid", copy.msgId).putExtra("from", copy.from), null);
        }
    }

    /** Stores a message in the current user's conversation; a received one counts as unread when unread is true. */
    public synchronized void importMessage(EMMessage message, boolean unread) {
        EMConversation conversation = conversation(currentUser, conversationId(message));
        if (unread && message.direct == EMMessage.Direct.RECEIVE) {
            conversation.addUnread(message);
        } else {
            conversation.addMessage(message);
        }
    }

    /** Messages are kept as objects, so a changed body is already stored. */
    public void updateMessageBody(EMMessage message) {
    }

    public void setMessageListened(EMMessage message) {
        message.setListened(true);
    }

    /** Marks the message read on both sides: the reader's copy and the sender's. */
    public synchronized void ackMessageRead(String username, String msgId) {
        EMMessage received = conversation(currentUser, username).getMessage(msgId);
        if (received != null) {
            received.isAcked = true;
        }
        EMMessage sent = conversation(username, currentUser).getMessage(msgId);
        if (sent != null) {
            sent.isAcked = true;
        }
    }

    /** The remote url is the sender's file path: the "download" copies it to localFilePath. */
    public void downloadFile(String remoteUrl, String localFilePath, Map<String, String> headers, EMCallBack callBack) {
        try {
            Files.copy(new File(remoteUrl).toPath(), new File(localFilePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            callBack.onError(-1, e.toString());
            return;
        }
        callBack.onProgress(100, null);
        callBack.onSuccess();
    }

    /** Per conversation of the current user, the newest text message containing the keyword. */
    public synchronized Map<String, EMKeywordSearchInfo> getKeywordInfoList(String keyword) {
        Map<String, EMKeywordSearchInfo> result = new LinkedHashMap<String, EMKeywordSearchInfo>();
        for (Map.Entry<String, EMConversation> entry : conversations(currentUser).entrySet()) {
            for (EMMessage message : entry.getValue().stored) {
                if (message.body instanceof TextMessageBody
                        && String.valueOf(((TextMessageBody) message.body).getMessage()).contains(keyword)) {
                    result.put(entry.getKey(), new EMKeywordSearchInfo(message));
                }
            }
        }
        return result;
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
            if (currentUser != null) {
                listener.onConnected();
            }
        }
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + packageName();
    }

    public String getCmdMessageBroadcastAction() {
        return "easemob.cmdmsg." + packageName();
    }

    private static String packageName() {
        Context context = EMChat.getInstance().getAppContext();
        return context == null ? "" : context.getPackageName();
    }
}
