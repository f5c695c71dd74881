/*
 * The two conversation kinds; ChatBody and ChatMessage store them as name strings.
 */
package com.torririx.windbell.model.domain;

public enum ChatType {
    Chat,
    GroupChat
}
