// Stand-in for the IM SDK's com.easemob.chat.EMGroupManager. The hub keeps no group roster (the app
// manages circles through its own server); a group message goes to the circle's members as the
// stand-in server lists them, so no group event ever reaches a listener.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
    }
}
