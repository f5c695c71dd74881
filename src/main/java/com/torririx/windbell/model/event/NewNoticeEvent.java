/*
 * Immutable event that carries a single notice message string, set once at construction.
 */
package com.torririx.windbell.model.event;

public class NewNoticeEvent {
    public final String message;

    public NewNoticeEvent(String message) {
        this.message = message;
    }
}
