/*
 * One circle notice as the server returns it: title, content, portrait and time, all strings with
 * bean accessors so JSON binding can fill them. Nothing is checked or converted, and unset fields
 * stay null.
 */
package com.torririx.windbell.model.domain;

/**
 * A circle notice (ApiResponse dataList item).
 */
public class CircleNotice {
    private String title;
    private String content;
    private String portrait;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
