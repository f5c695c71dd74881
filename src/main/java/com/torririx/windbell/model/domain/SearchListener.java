/*
 * Search result row that joins a Listener with its UserInfo and UserDetail, follow and like flags,
 * and three rank averages. Its fields are package-private, so classes in this package can read or
 * write them directly, bypassing the accessors.
 */
package com.torririx.windbell.model.domain;

public class SearchListener {
	Listener listener;
	UserInfo userInfo;
	UserDetail userDetail;
	boolean is_attention;
	/**
	 * is_attention() reads this field, which only set_attention writes; setIs_attention writes the
	 * separate is_attention field.
	 */
	boolean _attention;
	boolean is_attitudes;
	boolean _attitudes;
	/**
	 * All three averages stay 0 until set.
	 */
	float response_rank_average;
	float attitude_rank_average;
	float effect_rank_average; 
	public boolean is_attention() {
		return _attention;
	}

	public void setIs_attention(boolean is_attention) {
		this.is_attention = is_attention;
	}
	public void set_attention(boolean _attention){
		this._attention = _attention;
	}

	/**
	 * Reads _attitudes, written only by set_attitudes; setIs_attitudes writes is_attitudes
	 * instead.
	 */
	public boolean is_attitudes() {
		return _attitudes;
	}

	public void setIs_attitudes(boolean is_attitudes) {
		this.is_attitudes = is_attitudes;
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserDetail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
	}
	
	public float getResponse_rank_average() {
		return response_rank_average;
	}

	public void setResponse_rank_average(float response_rank_average) {
		this.response_rank_average = response_rank_average;
	}
	public void set_attitudes(boolean _attitudes){
		this._attitudes = _attitudes;
	}

	public float getAttitude_rank_average() {
		return attitude_rank_average;
	}

	public void setAttitude_rank_average(float attitude_rank_average) {
		this.attitude_rank_average = attitude_rank_average;
	}

	public float getEffect_rank_average() {
		return effect_rank_average;
	}

	public void setEffect_rank_average(float effect_rank_average) {
		this.effect_rank_average = effect_rank_average;
	}
	
	
}
