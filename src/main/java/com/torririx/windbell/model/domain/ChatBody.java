/*
 * Mutable holder naming one conversation: display name, id, and chat type as the enum's name
 * string. Both factories prefer the one-to-one case and fall back to the group; when both inputs
 * are null, every field stays null.
 */
package com.torririx.windbell.model.domain;

import com.torririx.windbell.easemob.Attribute;

public class ChatBody {
    public String chatName;
    public String chatId;
    /**
     * Holds ChatType.toString(), i.e. "Chat" or "GroupChat", the same string form that
     * ChatMessage.getChatType parses with valueOf.
     */
    public String chatType;
    
    public static ChatBody create(UserInfo user, Group group){
        ChatBody body = new ChatBody();
        if(user!=null){
            body.chatName = user.getNick_name();
            body.chatId = user.getUser_name();
            body.chatType = ChatType.Chat.toString();
        } else if(group!=null){
            body.chatName = group.getGroup_name();
            body.chatId = group.getGroup_id();
            body.chatType = ChatType.GroupChat.toString();
        }
        return body;
    }
    /**
     * attribute supplies the display name, so it must be non-null whenever username or groupId is.
     */
    public static ChatBody create(String username, String groupId, Attribute attribute){
        ChatBody body = new ChatBody();
        if(username!=null){
            body.chatName = attribute.getTo_nick_name();
            body.chatId = username;
            body.chatType = ChatType.Chat.toString();
        } else if(groupId!=null){
            body.chatName = attribute.getGroup_name();
            body.chatId = groupId;
            body.chatType = ChatType.GroupChat.toString();
        }
        return body;
    }
}
