/*
 * Form data for an application to become a listener. Each field is a string with a getter and
 * setter named after it, so a bean-based serializer maps keys such as user_id and true_name
 * unchanged. This class validates nothing and requires nothing, so any field left unset stays
 * null.
 */
package com.torririx.windbell.model.domain;

/**
 * Request payload of an application to become a listener.
 */
public class Apply {
    /**
     * Identifies the applying user; the other fields are that user's profile and contact answers.
     */
    private String user_id;
    private String true_name;
    private String school;
    private String major;
    private String grade;
    private String phone;
    private String adress;
    private String qq;
    private String email;
    /**
     * Free text, like reason below; no length or format is checked here.
     */
    private String introduction;
    private String reason;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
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

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
