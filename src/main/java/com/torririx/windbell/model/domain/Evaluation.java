/*
 * Mutable record of one evaluation. It holds ids tying it to a listener, a rater and a session,
 * two float scores, a title, body text and a time string. Nothing is validated: the ranks accept
 * any float and every string may be null. toString quotes each string field and prints the ranks
 * bare, for logging.
 */
package com.torririx.windbell.model.domain;

public class Evaluation {
    /**
     * String id of the evaluation itself; nothing here checks that it is unique.
     */
    private String evaluation_id;
    /**
     * Same field name as the listener id in Listener and ChatMessage.
     */
    private String listener_id;
    private String user_id;   //评论人id
    private String session_id;  //会话id
    private String nick_name; //昵称
    /**
     * Defaults to 0.0f when never set, so an unset score cannot be told apart from a real zero.
     */
    private float attitude_rank; //态度
    private float effect_rank; //疏导效果
    private String evaluation_title; //评价标题
    private String evaluation_content; //评价主体
    /**
     * Kept as text exactly as given; no parsing or format check happens here.
     */
    private String time; //评价时间

    public String getEvaluation_id(){
        return evaluation_id;
    }
    public void setEvaluation_id(String evaluation_id){
        this.evaluation_id=evaluation_id;
    }

    public String getListener_id(){
        return listener_id;
    }
    public void setListener_id(String listener_id){
        this.listener_id=listener_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getSession_id(){
        return  session_id;
    }
    public void setSession_id(String session_id){
        this.session_id = session_id;
    }
    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public float getAttitude_rank() {
        return attitude_rank;
    }

    public void setAttitude_rank(float attitude_rank) {
        this.attitude_rank = attitude_rank;
    }

    public float getEffect_rank() {
        return effect_rank;
    }

    public void setEffect_rank(float effect_rank) {
        this.effect_rank = effect_rank;
    }

    public String getEvaluation_title() {
        return evaluation_title;
    }

    public void setEvaluation_title(String evaluation_title) {
        this.evaluation_title = evaluation_title;
    }

    public String getEvaluation_content() {
        return evaluation_content;
    }

    public void setEvaluation_content(String evaluation_content) {
        this.evaluation_content = evaluation_content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Single quotes around the string fields keep empty values ('') distinguishable from null
     * ('null') in logs.
     */
    @Override
    public String toString() {
        return "Evaluation{" +
                "evaluation_id='" + evaluation_id + '\'' +
                ", listener_id='" + listener_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", session_id='" + session_id + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", attitude_rank=" + attitude_rank +
                ", effect_rank=" + effect_rank +
                ", evaluation_title='" + evaluation_title + '\'' +
                ", evaluation_content='" + evaluation_content + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
