/*
 * Reacts to EaseMob connection changes: on a disconnect, a new thread checks the error code and,
 * for the two codes handled, posts an empty message that makes the app log out; it also logs when
 * no network is available. A successful connection only writes a log line.
 */
package com.torririx.windbell.easemob.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.easemob.EMConnectionListener;
import com.easemob.util.NetUtils;
import com.kesar.library.utils.KLog;
import com.torririx.windbell.AppApplication;

public class MyEMConnectionListener implements EMConnectionListener {

    private Context mCxt;

    public MyEMConnectionListener(Context cxt) {
        this.mCxt = cxt;
    }

    @Override
    public void onDisconnected(final int error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (error) {
                    case -1023:
                        // 帐号已被移除
                        KLog.debug("显示帐号已经被移除");
                        // Logout goes through mHandler, so it runs on the thread whose looper the
                        // handler was bound to, not on this worker thread.
                        mHandler.sendEmptyMessage(0);
                        break;
                    case -1014:
                        // 帐号在其他设备登陆
                        KLog.debug("显示帐号在其他设备登陆");
                        mHandler.sendEmptyMessage(0);
                        break;
                    default:
                        break;
                }
                // 检测网络是否可用
                if (!NetUtils.hasNetwork(mCxt)) {
                    KLog.debug("当前网络不可用，请检查网络设置");
                }
            }
        }).start();
    }

    @Override
    public void onConnected() {
        KLog.debug("成功连接到服务器");
    }

    /**
     * new Handler() binds to the looper of the thread that constructs this listener, which must
     * have one; any message, whatever its what value, triggers logout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApplication.getInstance().logout();
        }
    };
}
