/*
 * Holds the app's EaseMob listeners in one lazily created singleton: init stores the context and
 * builds the two broadcast receivers plus the group and connection listeners, registerAllListeners
 * attaches them and marks the SDK app as initialised, and unRegisterAllListeners detaches them.
 * Both bulk methods log and return early until init has run, because every step needs the stored
 * context.
 */
package com.torririx.windbell.easemob.listeners;

import android.content.Context;
import android.content.IntentFilter;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.kesar.library.utils.KLog;
import com.torririx.windbell.android.broadcast.NewMessageBroadcastReceiver;

public class EMListenerManager {

    private EMListenerManager() {
    }

    public static EMListenerManager getInstance() {
        return SingleTon.singleTon;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created then,
     * and JVM class initialisation makes that happen once even across threads.
     */
    static final class SingleTon {
        public static final EMListenerManager singleTon = new EMListenerManager();
    }

    /*********************************
     ****** 环信监听Manager类 ****
     *********************************/

    private Context mCxt;
    private NewMessageBroadcastReceiver mMsgReceiver;
    private CMDMessageReceiver cmdMessageReceiver;
    private MyEMConnectionListener mConnectionListener;
    private MyGroupChangeListener mGroupChangeListener;

    public void init(Context cxt) {
        this.mCxt = cxt;
        mMsgReceiver = new NewMessageBroadcastReceiver();
        cmdMessageReceiver = new CMDMessageReceiver();
        mGroupChangeListener = new MyGroupChangeListener(cxt);
        mConnectionListener = new MyEMConnectionListener(cxt);
    }

    // 注册全部消息监听
    public void registerAllListeners() {
        if (mCxt == null) {
            KLog.debug("ListenerManager is not init");
            return;
        }
        // 注册消息监听
        registerNewMessageListener();
        registerCMDMessageListener();
        // 注册网络监听
        EMChatManager.getInstance().addConnectionListener(mConnectionListener);
        // 初始化app
        EMChat.getInstance().setAppInited();
    }

    // 取消注册全部监听器
    public void unRegisterAllListeners() {
        if (mCxt == null) {
            KLog.debug("ListenerManager is not init");
            return;
        }
        // The group listener is removed here although registerAllListeners never adds it; only
        // registerGroupListener does.
        EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
        EMGroupManager.getInstance().removeGroupChangeListener(mGroupChangeListener);
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow registerAllListeners and must not run twice.
        mCxt.unregisterReceiver(mMsgReceiver);
        mCxt.unregisterReceiver(cmdMessageReceiver);

    }

    /**
     * 注册普通消息广播监听
     */
    public void registerNewMessageListener() {
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // Ordered broadcasts reach higher-priority receivers first; 1000 puts this receiver ahead
        // of most, while the command receiver below uses 8.
        intentFilter.setPriority(1000);
        mCxt.registerReceiver(mMsgReceiver, intentFilter);
    }

    /**
     * 注册命令消息广播监听
     */
    public void registerCMDMessageListener() {
        IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getCmdMessageBroadcastAction());
        cmdIntentFilter.setPriority(8);
        mCxt.registerReceiver(cmdMessageReceiver, cmdIntentFilter);
    }

    /**
     * GroupChangeListener消息监听
     */
    public void registerGroupListener() {
        // Not called by registerAllListeners, so group change events arrive only if a caller
        // invokes this after init.
        EMGroupManager.getInstance().addGroupChangeListener(mGroupChangeListener);
    }
}
