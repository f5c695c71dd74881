// Stand-in for org.kymjs.kjframe.http.HttpParams: request parameters, files, JSON body and headers.
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what KJHttp sends: string params (a repeated key replaces its value), files (all kept),
 * a JSON body and headers.
 */
public class HttpParams {

    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** Every file put, in order; one key may hold several. */
    public final List<Map.Entry<String, File>> files = new ArrayList<Map.Entry<String, File>>();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public String json;

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        files.add(new AbstractMap.SimpleEntry<String, File>(key, file));
    }

    public void putJsonParams(String json) {
        this.json = json;
    }

    public void putHeaders(String key, String value) {
        headers.put(key, value);
    }

    /** The string params as k=v&k2=v2, URL-encoded in UTF-8. */
    public String encoded() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
