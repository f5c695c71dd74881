/*
 * Wraps the chat SDK in a single shared instance. init must run first: it stores the context,
 * starts the SDK and the listener manager, and sets the chat options. loginEMChatServer logs in
 * with the credentials held in AppContext. It then loads all conversations and only after that
 * registers the listeners. logout undoes this, unregistering the listeners before the SDK logout.
 * The unread-count helpers work on the conversation looked up by username.
 */
package com.torririx.windbell.easemob;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.kesar.library.utils.KLog;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.easemob.listeners.EMListenerManager;
import com.torririx.windbell.helper.MiPushHelper;

public class HXSDKHelper {

  private Context appContext;

  private HXSDKHelper() {
  }

  public static HXSDKHelper getInstance() {
    return HXSDKHelper.SingleTon.singleTon;
  }

  /**
   * Must come before loginEMChatServer, which uses the stored context to show its failure toast.
   */
  public void init(Context context) {
    appContext = context;
    EMChat.getInstance().init(context);
    EMChat.getInstance().setDebugMode(true);

    EMListenerManager.getInstance().init(context);

    initOptions();
  }

  /**
   * Turns off SDK sound, vibration, speaker and background notifications, and stops invitations
   * from being accepted automatically. It also requests delivery and read acknowledgements.
   */
  private void initOptions() {
    EMChatOptions options = EMChatManager.getInstance().getChatOptions();
    options.setAcceptInvitationAlways(false);
    options.setNoticeBySound(false);
    options.setNoticedByVibrate(false);
    options.setUseSpeaker(false);
    options.setShowNotificationInBackgroud(false);

    // Loads one message per conversation at startup, which is enough for
    // IMReceiveMessageManager.updateMessage because it reads only the last message.
    options.setNumberOfMessagesLoaded(1);
    options.setRequireDeliveryAck(true);
    options.setRequireAck(true);
  }

  public void initAllListeners() {
    EMListenerManager.getInstance().registerAllListeners();
  }

  /**
   * Listeners are registered only when both the login and the conversation load succeed. If either
   * step fails, only a debug log is written and the app stays without message listeners.
   */
  public void loginEMChatServer() {
    if (AppContext.getUserInfo() == null) {
      ToastUtils.show(appContext, "自动登录聊天服务器失败，请尝试注销后重新登录！");
    } else {
      EMChatManager.getInstance()
          .login(AppContext.getUserInfo().getUser_name(), AppContext.getUserInfo().getPassword(),
              new EMCallBack() {//回调
                @Override public void onSuccess() {

                  EMChatManager.getInstance().asyncLoadAllConversations(new EMCallBack() {
                    @Override public void onSuccess() {
                      KLog.debug("登陆成功");
                      initAllListeners();
                    }

                    @Override public void onProgress(int progress, String status) {

                    }

                    @Override public void onError(int code, String message) {
                      KLog.debug("登陆失败");
                      KLog.debug(message);
                    }
                  });
                }

                @Override public void onProgress(int progress, String status) {

                }

                @Override public void onError(int code, String message) {
                  KLog.debug("code:" + code + " message:" + message);
                }
              });
    }
  }

  public void reSetUnReadMsgNum(String username) {
    EMConversation conversation = getEMConversation(username);
    conversation.resetUnreadMsgCount();
  }

  public int getUnReadMsgNum(String username) {
    EMConversation conversation = getEMConversation(username);
    return conversation.getUnreadMsgCount();
  }

  public EMConversation getEMConversation(String username) {
    return EMChatManager.getInstance().getConversation(username);
  }

  /**
   * Unregisters the listeners before logging out, then unregisters push.
   */
  public void logout() {
    EMListenerManager.getInstance().unRegisterAllListeners();
    EMChatManager.getInstance().logout();
    MiPushHelper.unRegister();
  }

  /**
   * A holder class that creates the instance when getInstance first touches it. The JVM's class
   * initialisation makes that creation happen only once across threads.
   */
  static final class SingleTon {
    public static final HXSDKHelper singleTon = new HXSDKHelper();
  }
}
