/*
 * Serializable record of a listener shown in the current user's follow list. It holds the
 * listener's attention, attitudes and comment counts, three consultation figures, field, type and
 * id, plus the UserInfo of the listener's account. Every member is a plain getter or setter with
 * no checks, so values are kept exactly as set, and int fields stay zero when never assigned.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

public class MyAttentionInfo implements Serializable {
	/**
	 * Fixed serialization version; changing it makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int attention_count;
	private int attitudes_count;
	private int comments_count;
	private int consult_duration;
	private int consult_person_time;
	private int consult_unit_price;
	private String listener_field;
	/**
	 * The id is a String, so compare ids with equals, not ==.
	 */
	private String listener_id;
	private String listener_type;
	/**
	 * Account details of the listener; null until setUserInfo is called.
	 */
	private UserInfo userInfo;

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

	public int getConsult_duration() {
		return consult_duration;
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

	public int getConsult_unit_price() {
		return consult_unit_price;
	}

	public void setConsult_unit_price(int consult_unit_price) {
		this.consult_unit_price = consult_unit_price;
	}

	public String getListener_field() {
		return listener_field;
	}

	public void setListener_field(String listener_field) {
		this.listener_field = listener_field;
	}

	public String getListener_id() {
		return listener_id;
	}

	public void setListener_id(String listener_id) {
		this.listener_id = listener_id;
	}

	public String getListener_type() {
		return listener_type;
	}

	public void setListener_type(String listener_type) {
		this.listener_type = listener_type;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
