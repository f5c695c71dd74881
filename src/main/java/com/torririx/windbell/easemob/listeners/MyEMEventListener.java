/*
 * Receives EaseMob notifier events and reads each event's data as a chat message before branching
 * on the event kind; every kind falls to the default branch.
 */
package com.torririx.windbell.easemob.listeners;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;

public class MyEMEventListener implements EMEventListener {

    @Override
    public void onEvent(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        switch (event.getEvent()) {
            default:
                break;
        }
    }
}
