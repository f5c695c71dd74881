/*
 * Plain record for one chat entry, with string fields for id, target, owner, derection, chat type,
 * username, portrait and content, plus a long time. Unlike ChatMessage, it keeps chatType as a raw
 * string with no enum conversion and carries no database id annotation.
 */
package com.torririx.windbell.model.domain;

public class ChatRecord {
    private String id;
    private String target;
    private String owner;
    /**
     * Free-form string; no set of allowed values is enforced here.
     */
    private String derection;
    private String chatType;
    private String username;
    private String portrait;
    private String content;
    /**
     * Stored as a long; no unit is fixed by this class.
     */
    private long time;

    /**
     * Leaves every string null and time at 0 until the setters run.
     */
    public ChatRecord() {
    }

    public String getId() {
        return id;
    }
    public String getTarget() {
        return target;
    }
    public String getOwner() {
        return owner;
    }
    public String getDerection() {
        return derection;
    }
    public String getChatType() {
        return chatType;
    }
    public String getUsername() {
        return username;
    }
    public String getPortrait() {
        return portrait;
    }
    public String getContent() {
        return content;
    }
    public long getTime() {
        return time;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setTarget(String target) {
        this.target = target;
    }
    public void setOwner(String owner) {
        this.owner = owner;
    }
    public void setDerection(String derection) {
        this.derection = derection;
    }
    public void setChatType(String chatType) {
        this.chatType = chatType;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }
    
    /**
     * Prints every field, nulls included, for logging.
     */
    @Override
    public String toString() {
        return "ChatRecord [id=" + id + ", target=" + target + ", owner=" + owner + ", derection=" + derection
                + ", chatType=" + chatType + ", username=" + username + ", portrait=" + portrait + ", content="
                + content + ", time=" + time + "]";
    }
}
