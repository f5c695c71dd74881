/*
 * Request for a favour action: is_attention and is_attitudes carry the wanted states, object_id
 * the target and user_id the acting user. The boolean getters follow the isIs_ pattern, so the
 * bean property names stay is_attention and is_attitudes. Both flags default to false when never
 * set.
 */
package com.torririx.windbell.model.domain;

/**
 * Request payload for a listener attention/praise or an article collection: object_id is the
 * listener or article id.
 */
public class Favor {
    private boolean is_attention;
    private boolean is_attitudes;
    private String object_id;
    private String user_id;

    public boolean isIs_attention() {
        return is_attention;
    }

    public void setIs_attention(boolean is_attention) {
        this.is_attention = is_attention;
    }

    public boolean isIs_attitudes() {
        return is_attitudes;
    }

    public void setIs_attitudes(boolean is_attitudes) {
        this.is_attitudes = is_attitudes;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
