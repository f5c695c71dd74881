/*
 * Summarizes one notice type in a single local row: the ids, title, summary and time of its notice
 * plus an unread count. Most fields have setters only, so the row is written here and read back
 * mainly for its key, summary and unread_num.
 */
package com.torririx.windbell.model.domain;

import org.kymjs.kjframe.database.annotate.Id;

/**
 * The local summary row of one notice type, built from Notice and stored by KJDB keyed by
 * content_type_id; unread_num counts the notices of that type not yet opened.
 */
public class NewNotice {
    /**
     * Primary key, so the table holds at most one summary row per content type.
     */
    @Id
    private String content_type_id;
    private String content_id;
    private String content_type;
    private String notice_id;
    private String notice_receiver_id;
    private String summary;
    private String title;
    private String time;
    /**
     * Starts at 0 for a new row; nothing in this class increments it, only a caller's
     * setUnread_num changes it.
     */
    private int unread_num;

    public String getContent_type_id() {
        return content_type_id;
    }

    public void setContent_type_id(String content_type_id) {
        this.content_type_id = content_type_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public void setNotice_receiver_id(String notice_receiver_id) {
        this.notice_receiver_id = notice_receiver_id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }
}
