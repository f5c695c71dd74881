// Stand-in for org.kymjs.kjframe.KJHttp: requests over HttpURLConnection on a background thread,
// callbacks on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs each request on a shared cached thread pool. onPreStart fires on the calling thread. The
 * worker then opens an HttpURLConnection with 5-second timeouts, sends the config's cookie, writes
 * a body for POST and PUT, collects the headers and reads the reply. It then posts onSuccess or
 * onFailure, followed by onFinish, to the main looper. Only 2xx codes count as success, and an
 * IOException gives error number -1. Only GET with useCache reads the static URL-keyed cache, and
 * plain GETs store into it while cacheTime > 0. The other methods pass false, so their useCache
 * argument has no effect. download reports onLoading progress before writing the file.
 */
public class KJHttp {

    private static final Executor POOL = Executors.newCachedThreadPool();
    /** GET replies by URL, shared by every KJHttp, for useCache requests. */
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<String, byte[]>();

    private final HttpConfig config;

    public KJHttp() {
        this(new HttpConfig());
    }

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    public HttpConfig getConfig() {
        return config;
    }

    public void get(String url, HttpCallBack callBack) {
        get(url, null, false, callBack);
    }

    public void get(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("GET", withQuery(url, params), params, useCache, null, callBack);
    }

    public void post(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("POST", url, params, false, null, callBack);
    }

    public void jsonPost(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("POST", url, params, false, null, callBack);
    }

    public void jsonPut(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("PUT", url, params, false, null, callBack);
    }

    /** DELETE sends its params in the query string. */
    public void delete(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("DELETE", withQuery(url, params), params, false, null, callBack);
    }

    /** Saves the body of a GET of url to storeFilePath. */
    public void download(String storeFilePath, String url, HttpCallBack callBack) {
        request("GET", url, null, false, storeFilePath, callBack);
    }

    public void cleanCache() {
        CACHE.clear();
    }

    private static String withQuery(String url, HttpParams params) {
        if (params == null || params.params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params.encoded();
    }

    private void request(final String method, final String url, final HttpParams params,
            final boolean useCache, final String savePath, final HttpCallBack cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String cookie = config.getCookieString();
        final boolean keep = "GET".equals(method) && savePath == null && config.cacheTime > 0;
        cb.onPreStart();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                byte[] body = useCache ? CACHE.get(url) : null;
                int code = 0;
                String error = null;
                if (body == null) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setRequestMethod(method);
                        if (cookie != null && cookie.length() > 0) {
                            conn.setRequestProperty("cookie", cookie);
                        }
                        if (!"GET".equals(method) && !"DELETE".equals(method) && params != null) {
                            writeBody(conn, params);
                        }
                        code = conn.getResponseCode();
                        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                            if (e.getKey() != null) {
                                headers.put(e.getKey(), join(e.getValue()));
                            }
                        }
                        boolean ok = code >= 200 && code < 300;
                        InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                        byte[] data = in == null ? new byte[0]
                                : read(in, conn.getContentLength(), main, savePath == null ? null : cb);
                        if (ok) {
                            body = data;
                            if (savePath != null) {
                                FileOutputStream out = new FileOutputStream(savePath);
                                out.write(body);
                                out.close();
                            }
                            if (keep) {
                                CACHE.put(url, body);
                            }
                        } else {
                            error = data.length > 0 ? new String(data, "UTF-8") : conn.getResponseMessage();
                        }
                        conn.disconnect();
                    } catch (IOException e) {
                        code = -1;
                        error = e.toString();
                    }
                }
                final byte[] result = body;
                final int errorNo = code;
                final String strMsg = error;
                final Map<String, String> replyHeaders = Collections.unmodifiableMap(headers);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            cb.onSuccess(replyHeaders, result);
                        } else {
                            cb.onFailure(errorNo, strMsg);
                        }
                        cb.onFinish();
                    }
                });
            }
        });
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(v);
        }
        return sb.toString();
    }

    /** JSON body, multipart form when there are files, else a url-encoded form; params' headers last. */
    private static void writeBody(HttpURLConnection conn, HttpParams params) throws IOException {
        conn.setDoOutput(true);
        String boundary = "----KJHttp" + System.nanoTime();
        if (params.json != null) {
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        } else if (!params.files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        for (Map.Entry<String, String> e : params.headers.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        OutputStream out = conn.getOutputStream();
        if (params.json != null) {
            out.write(params.json.getBytes("UTF-8"));
        } else if (!params.files.isEmpty()) {
            for (Map.Entry<String, String> e : params.params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> e : params.files) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                FileInputStream in = new FileInputStream(e.getValue());
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            out.write(params.encoded().getBytes("UTF-8"));
        }
        out.close();
    }

    /** Reads the whole stream; with a callback, reports onLoading(total, read so far) on the main thread. */
    private static byte[] read(InputStream in, final long total, Handler main, final HttpCallBack cb)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            final long current = out.size();
            if (cb != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLoading(total, current);
                    }
                });
            }
        }
        in.close();
        return out.toByteArray();
    }
}
