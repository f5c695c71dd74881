/*
 * Pairs one matching chat message with the listener who sent it, for the search result list; it
 * has no logic.
 */
package com.torririx.windbell.model.domain;

/**
 * One chat-search hit: the listener, the message text and its time (ms).
 */
public class SearchMessage {
    /**
     * The sender; the search result row shows its nick name, such as 晚风 in ChatTest.
     */
    private UserDetail userDetail;
    private String content;
    private long time;

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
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
}
