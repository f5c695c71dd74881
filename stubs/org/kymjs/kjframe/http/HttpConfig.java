// Stand-in for org.kymjs.kjframe.http.HttpConfig: the cookie sent as the `cookie` header and the GET cache time.
package org.kymjs.kjframe.http;

public class HttpConfig {

    /** GET replies are kept for later useCache requests unless this is 0. */
    public int cacheTime = 5;

    private String cookie;

    public void setCookieString(String cookie) {
        this.cookie = cookie;
    }

    public String getCookieString() {
        return cookie;
    }
}
