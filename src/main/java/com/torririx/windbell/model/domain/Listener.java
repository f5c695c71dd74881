/*
 * Profile of a listener, keyed by listener_id for the kjframe database. It embeds UserInfo and
 * UserDetail objects plus counters, type and field labels, and consultation figures. Everything is
 * plain get and set except the consultation duration, which is stored as int seconds but read back
 * as an hours string, so its setter and getter types differ. toString prints the raw seconds.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.kymjs.kjframe.database.annotate.Id;

public class Listener implements Serializable {
   /**
    * Primary key for the kjframe database annotation.
    */
   @Id
   private String listener_id;
   private UserInfo user;
   private UserDetail userDetail;
   private int attention_count;  //被关注数
   private int attitudes_count;  //赞数
   private int comments_count;   //评论数
   private String listener_type;
   private String listener_field;
   private float consult_unit_price;
   /**
    * Raw seconds; only getConsult_duration converts the value.
    */
   private int consult_duration;
   private int consult_person_time;

    public String getListener_id(){
        return listener_id;
    }

    public void setListener_id(String listener_id){
        this.listener_id = listener_id;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public int getAttention_count() {
        return attention_count;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public int getAttitudes_count() {
        return attitudes_count;
    }

    public void setAttitudes_count(int attitudes_count) {
        this.attitudes_count = attitudes_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public String getListener_type() {
        return listener_type;
    }

    public void setListener_type(String listener_type) {
        this.listener_type = listener_type;
    }

    public String getListener_field() {
        return listener_field;
    }

    public void setListener_field(String listener_field) {
        this.listener_field = listener_field;
    }

    public float getConsult_unit_price() {
        return consult_unit_price;
    }

    /**
     * The parameter name differs from the field, but it still sets consult_unit_price.
     */
    public void setConsult_unit_price(float consult_price) {
        this.consult_unit_price = consult_price;
    }

    // duration is kept in seconds and shown in hours
    public String getConsult_duration() {
        String s;
        // Anything under 60, including negative values, reads as plain "0" with no decimal place.
        if(consult_duration < 60){
            s = "0";
        } else {
            // Pattern keeps at least one integer digit and exactly one fractional digit, using the
            // default locale's decimal separator and half-even rounding.
            DecimalFormat df = new DecimalFormat( "######0.0" );
            // Multiplying by 1.0 forces floating division. Examples: 5400 gives 1.5, shown as
            // "1.5"; 60 gives about 0.0167, shown as "0.0"; 7200 gives "2.0".
            s = df.format(consult_duration*1.0/ 3600);
        }
        return s;
    }

    public void setConsult_duration(int consult_duration) {
        this.consult_duration = consult_duration;
    }

    public int getConsult_person_time() {
        return consult_person_time;
    }

    public void setConsult_person_time(int consult_person_time) {
        this.consult_person_time = consult_person_time;
    }
    /**
     * Shows consult_duration as stored seconds, not the hours string from the getter.
     */
    @Override
    public String toString() {
        return "Listener{" +
                "listener_id='" + listener_id + '\'' +
                ", user=" + user +
                ", userDetail=" + userDetail +
                ", attention_count=" + attention_count +
                ", attitudes_count=" + attitudes_count +
                ", comments_count=" + comments_count +
                ", listener_type='" + listener_type + '\'' +
                ", listener_field='" + listener_field + '\'' +
                ", consult_unit_price=" + consult_unit_price +
                ", consult_duration=" + consult_duration +
                ", consult_person_time=" + consult_person_time +
                '}';
    }
}
