/*
 * Records one listener's timed session as a local database row; start and end flag its phase. In
 * the chat tests, the start tap creates the row and the end tap removes it.
 */
package com.torririx.windbell.model.domain;

import org.kymjs.kjframe.database.annotate.Id;

/**
 * A timed listening session, stored by KJDB keyed by id (listener id + "_" + chat id).
 * service_duration counts seconds.
 */
public class ListenerSession {
    @Id
    private String id;
    /**
     * Example: a session of 1 h 5 min is stored as 3900.
     */
    private long service_duration;
    private boolean start;
    private boolean end;
    private long startTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getService_duration() {
        return service_duration;
    }

    public void setService_duration(long service_duration) {
        this.service_duration = service_duration;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
