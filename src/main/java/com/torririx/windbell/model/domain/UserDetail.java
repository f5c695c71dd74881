/*
 * Holds a full user profile as a serializable bean that is read from server replies, sent to the
 * server for registration and updates, cached in the local database and passed between screens. It
 * has no logic beyond accessors and toString; unset fields stay null, and user_state stays 0.
 * Registration may send only a few fields: ChatTest's sign-up fills just user_name, nick_name and
 * password. Code reading a profile must therefore expect the rest to be null.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

import org.kymjs.kjframe.database.annotate.Id;

/**
 * A user's profile (reply key "user"; also sent whole or in part by register and update).
 * Stored by KJDB keyed by user_name; travels in intents as "user_detail".
 * user_state: 1 online, 2 offline, 3 busy (0 when not set). sex is "男" or "女".
 */
public class UserDetail implements Serializable {
    /**
     * Distinct from user_name, which is the key; a local lookup of a profile must use user_name.
     */
    private String user_id;
    /**
     * Database key: two profiles saved with the same user_name refer to the same row.
     */
    @Id
    private String user_name;
    private String password;
    private String nick_name;
    private String true_name;
    /**
     * Compared as text, so a check must use the exact characters 男 (male) or 女 (female).
     */
    private String sex;
    private String school;
    private String faculty;
    private String introduce;
    private String signature;
    private String portrait;
    /**
     * A role name as text, matched the same way as UserInfo.role.
     */
    private String role;
    private int user_state;
    private String tel_phone;
    private String qq;
    private String email;
    private String address;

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

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getFaculty() {
        return faculty;
    }

    public void setFaculty(String faculty) {
        this.faculty = faculty;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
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

    public int getUser_state() {
        return user_state;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

    public String getTel_phone() {
        return tel_phone;
    }

    public void setTel_phone(String tel_phone) {
        this.tel_phone = tel_phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Prints only user_id, user_name, nick_name, sex and user_state; e.g. a fresh sign-up
        // prints UserDetail [user_id=null, user_name=13900001001, nick_name=小雨, sex=null,
        // user_state=0].
        return "UserDetail [user_id=" + user_id + ", user_name=" + user_name + ", nick_name="
                + nick_name + ", sex=" + sex + ", user_state=" + user_state + "]";
    }
}
