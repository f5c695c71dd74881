// Stand-in for the SMS verification SDK (a plain stand-in for an outside service): no SMS is sent.
// getVerificationCode makes a random 4-digit code for the phone and writes it to the log (tag
// "SMSSDK"); submitVerificationCode checks a code against it. Results reach the registered
// EventHandlers later on the main thread, as the SDK's come in after the call.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final Random sRandom = new Random();

    private static Context sApp;

    /** A new Application (a new process, e.g. the next test) starts with no handlers and no codes. */
    public static void initSDK(Context context, String appKey, String appSecret) {
        if (context.getApplicationContext() != sApp) {
            sApp = context.getApplicationContext();
            sHandlers.clear();
            synchronized (sCodes) {
                sCodes.clear();
            }
        }
    }

    public static void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(country + phone, code);
        }
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (sCodes) {
            sent = sCodes.get(country + phone);
        }
        if (sent != null && sent.equals(code)) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code for " + phone));
        }
    }

    private static void report(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : sHandlers) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
