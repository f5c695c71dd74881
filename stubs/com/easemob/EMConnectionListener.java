// Stand-in for the IM SDK's com.easemob.EMConnectionListener: hears login (onConnected) and logout.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
