// Stand-in for org.kymjs.kjframe.http.HttpCallBack: the callbacks KJHttp delivers on the main thread.
package org.kymjs.kjframe.http;

import java.nio.charset.Charset;
import java.util.Map;

public abstract class HttpCallBack {

    public void onPreStart() {
    }

    public void onLoading(long count, long current) {
    }

    /** Called by KJHttp with the reply's headers; hands the body on to onSuccess(byte[]). */
    public void onSuccess(Map<String, String> headers, byte[] t) {
        if (t != null) {
            onSuccess(t);
        }
    }

    public void onSuccess(byte[] t) {
        onSuccess(new String(t, Charset.forName("UTF-8")));
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
