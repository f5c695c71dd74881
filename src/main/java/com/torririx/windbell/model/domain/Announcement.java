/*
 * Data holder for one official announcement. Field names match the server JSON, so binding by
 * accessor names fills them; update_time is kept as the string received.
 */
package com.torririx.windbell.model.domain;

/**
 * An official announcement (list key "dataList").
 */
public class Announcement {
    private String msg_id;
    private String title;
    private String msg_content;
    private String update_time;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
