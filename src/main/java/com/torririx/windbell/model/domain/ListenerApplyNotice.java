/*
 * Carries one step of a listener application's progress as three strings that are shown as
 * received; no parsing or ordering happens here.
 */
package com.torririx.windbell.model.domain;

/**
 * Progress of the user's application to become a listener (list key "dataList").
 */
public class ListenerApplyNotice {
    private String title;
    private String progress;
    private String handle_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getHandle_time() {
        return handle_time;
    }

    public void setHandle_time(String handle_time) {
        this.handle_time = handle_time;
    }
}
