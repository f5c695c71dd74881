/*
 * Wraps the SMSSDK verification code flow. init sets up the SDK and registers a handler that turns
 * every SDK result into an SMSEvent posted on the default EventBus; a subscriber then passes that
 * event to handleEvent with its own callback. sendVerification and submitVerificationCode both use
 * the fixed country code 86 and report back only through this event path.
 */
package com.torririx.windbell.helper;

import android.content.Context;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import de.greenrobot.event.EventBus;

public class SMSHelper {

    private static final String TAG = "smssdk";

    public static final String APPKEY = "YOUR_SMSSDK_APP_KEY";
    public static final String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

    public static void init(Context cxt) {
        SMSSDK.initSDK(cxt, APPKEY, APPSECRET);

        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // 通过EventBus分发短信事件
                EventBus.getDefault().post(new SMSEvent(event, result, data));
            }
        };
        SMSSDK.registerEventHandler(eh);

    }


    /**
     * 发送验证码给某手机号
     *
     * @param phoneNum
     */
    public static void sendVerification(String phoneNum) {
        SMSSDK.getVerificationCode("86", phoneNum);
    }

    /**
     * 提交验证码给服务端验证
     *
     * @param phoneNum
     * @param verification
     */
    public static void submitVerificationCode(String phoneNum, String verification) {
        SMSSDK.submitVerificationCode("86", phoneNum, verification);
    }


    /**
     * A completed submit calls onSuccess; a completed code request only logs and calls nothing;
     * any other result casts data to Throwable to print it and calls onFailure, so a failed code
     * request also ends in onFailure.
     */
    public static void handleEvent(SMSEvent se, CallBack callBack) {

        int event = se.event;
        int result = se.result;
        Object data = se.data;
        Log.e(TAG, "event=" + event);
        Log.e(TAG, "result=" + result);
        if (result == SMSSDK.RESULT_COMPLETE) {
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                // 提交验证码成功
                Log.i(TAG, "提交验证码成功");
                if (callBack != null)
                    callBack.onSuccess();
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

                // 验证码已发送到您的手机，请查收
                Log.i(TAG, "验证码已发送到您的手机，请查收");

            }
        } else {
            if (data != null)
                ((Throwable) data).printStackTrace();
            // 验证码错误
            Log.i(TAG, "验证码错误");
            if (callBack != null)
                callBack.onFailure();
        }
    }


    public static interface CallBack {
        void onSuccess();

        void onFailure();
    }


    /**
     * Holds the three values from afterEvent in public mutable fields; toString prints all three.
     */
    public static class SMSEvent {
        public int event;
        public int result;
        public Object data;

        public SMSEvent(int event, int result, Object data) {
            this.event = event;
            this.result = result;
            this.data = data;
        }

        @Override
        public String toString() {
            return "SMSEvent [event=" + event + ", result=" + result + ", data=" + data + "]";
        }

    }

}
