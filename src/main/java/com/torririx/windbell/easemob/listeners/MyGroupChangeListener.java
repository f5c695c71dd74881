package com.torririx.windbell.easemob.listeners;

import android.content.Context;

import com.easemob.chat.GroupChangeListener;

/**
 * Listener for IM group changes; the app takes no action on them.
 */
public class MyGroupChangeListener implements GroupChangeListener {

    public MyGroupChangeListener(Context cxt) {
    }
}
