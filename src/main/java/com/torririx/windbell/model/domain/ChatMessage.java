/*
 * Persisted summary row for one conversation: last content, time, peer display data and an unread
 * counter, keyed by id for the kjframe database. Chat type and role are stored as enum name
 * strings and turned into enums on read, with Chat and User as the defaults for null. equals
 * treats two rows as the same conversation when chat type and target match, and
 * DataManager.addMessage relies on that to merge incoming messages.
 */
package com.torririx.windbell.model.domain;

import org.kymjs.kjframe.database.annotate.Id;

public class ChatMessage {
    /**
     * Primary key for the kjframe database layer.
     */
    @Id
    private String id;
    private String target;
    private String nick_name;
    private String role;
    private String portrait;
    private String chatType;
    private String content;
    private String group_name;
    private String listener_username;
    private String listener_id;
    private long time;
    /**
     * Reset to 0 by DataManager.reSetUnReadMessage.
     */
    private int unReadNum;
    
    public String getId() {
        return id;
    }

    public void setId(String mId) {
        this.id = mId;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    /**
     * Null maps to Chat; any string that is not an enum constant name makes valueOf throw
     * IllegalArgumentException.
     */
    public ChatType getChatType() {
        return chatType == null ? ChatType.Chat : ChatType.valueOf(chatType);
    }

    public void setChatType(String mChatType) {
        this.chatType = mChatType;
    }
    /**
     * Same pattern as getChatType, with User as the default for null.
     */
    public UserRole getRole() {
        return role == null ? UserRole.User : UserRole.valueOf(role);
    }
    public void setRole(String role) {
        this.role = role;
    }
    public String getPortrait() {
        return portrait;
    }
    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
    public String getNick_name() {
        return nick_name;
    }
    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public String getTarget() {
        return target;
    }
    public void setTarget(String target) {
        this.target = target;
    }
    public String getGroup_name() {
        return group_name;
    }
    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getListener_username(){
        return listener_username;
    }

    public String getListener_id(){
        return listener_id;
    }

    public void setListener_username(String listener_username){
        this.listener_username = listener_username;
    }

    public void setListener_id(String listener_id){
        this.listener_id =listener_id;
    }

    /**
     * Casts without a type check, so an argument that is not a ChatMessage throws
     * ClassCastException, and a null target on this object throws NullPointerException. Example:
     * two rows with target "u1" and GroupChat are equal whatever their content, time or unread
     * count.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if(o!=null){
            ChatMessage other = (ChatMessage)o;
            if(other.getChatType()==this.getChatType()&&this.target.equals(other.getTarget())){
                equal = true;
            }
        }
        return equal;
    }
    
    @Override
    public String toString() {
        return "ChatMessage [id=" + id + ", target=" + target + ", nick_name=" + nick_name + ", role=" + role
                + ", portrait=" + portrait + ", chatType=" + chatType + ", content=" + content + ", group_name="
                + group_name + ", listener_username=" + listener_username + ", listener_id=" + listener_id
                + ", time=" + time + ", unReadNum=" +unReadNum +"]";
    }
}
