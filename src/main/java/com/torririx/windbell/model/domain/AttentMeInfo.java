/*
 * Serializable value holder for one follow entry: plain getters and setters over five string
 * fields about the followed user and the follow time, with no validation or conversion.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

public class AttentMeInfo implements Serializable {

	/**
	 * Fixed value, so stream compatibility is decided by this constant rather than a hash computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	private String attentme_id;     //被关注人id
	/**
	 * Kept as text; no time format is enforced here.
	 */
	private String attentme_time;   //关注时间
	private String attentme_nickname;    //被关注人昵称
	private String attentme_type;   //被关注人身份
	private String attentme_imgUrl; //被关注人头像

	public String getAttentme_id() {
		return attentme_id;
	}

	public void setAttentme_id(String attentme_id) {
		this.attentme_id = attentme_id;
	}

	public String getAttentme_time() {
		return attentme_time;
	}

	public void setAttentme_time(String attentme_time) {
		this.attentme_time = attentme_time;
	}

	public String getAttentme_nickname() {
		return attentme_nickname;
	}

	public void setAttentme_nickname(String attentme_nickname) {
		this.attentme_nickname = attentme_nickname;
	}

	public String getAttentme_type() {
		return attentme_type;
	}

	public void setAttentme_type(String attentme_type) {
		this.attentme_type = attentme_type;
	}

	public String getAttentme_imgUrl() {
		return attentme_imgUrl;
	}

	public void setAttentme_imgUrl(String attentme_imgUrl) {
		this.attentme_imgUrl = attentme_imgUrl;
	}

	/**
	 * Static accessor for the constant above; always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
