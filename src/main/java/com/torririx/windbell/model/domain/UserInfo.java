/*
 * Holds the signed-in user's account and public face as a serializable bean. The login reply fills
 * it, the local database caches it by user_name, and it is nested as the author inside walls,
 * comments and notices. Besides accessors, it has a two-argument constructor for building the
 * sign-in pair and a short toString.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

import org.kymjs.kjframe.database.annotate.Id;

/**
 * The signed-in user (login reply "userInfo"), also the author inside walls, comments and notices.
 * Stored by KJDB keyed by user_name; travels in intents as "userinfo".
 * role is a UserRole name such as "Listener".
 */
public class UserInfo implements Serializable {
    private String user_id;
    @Id
    private String user_name;
    /**
     * Kept on the signed-in object: ChatTest logs the chat service back in with getPassword(), so
     * clearing it after sign-in would break that.
     */
    private String password;
    private String nick_name;
    private String portrait;
    private String role;
    private String signature;
    private String card_pic;

    /**
     * Declared because the two-argument constructor removes Java's implicit no-argument one, which
     * bean-style creation needs.
     */
    public UserInfo() {
    }

    /**
     * Fills only the two credentials; every other field stays null until a reply fills it.
     */
    public UserInfo(String user_name, String password) {
        this.user_name = user_name;
        this.password = password;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCard_pic() {
        return card_pic;
    }

    public void setCard_pic(String card_pic) {
        this.card_pic = card_pic;
    }

    @Override
    public String toString() {
        // Leaves out password, portrait, signature and card_pic.
        return "UserInfo [user_id=" + user_id + ", user_name=" + user_name + ", nick_name="
                + nick_name + ", role=" + role + "]";
    }
}
