/*
 * Request body for a wall like, pairing a wall id with a user id and the like flag.
 */
package com.torririx.windbell.model.domain;

public class WallFavor {
	/**
	 * WallDetail.updateFaver never sets this, so it stays null in the requests built there.
	 */
	private String wall_favor_id;
	private String wall_id;
	private String user_id;
	/**
	 * Carries the flag after the local toggle.
	 */
	private boolean is_attitudes;

	public String getWall_favor_id() {
		return wall_favor_id;
	}

	public void setWall_favor_id(String wall_favor_id) {
		this.wall_favor_id = wall_favor_id;
	}

	public String getWall_id() {
		return wall_id;
	}

	public void setWall_id(String wall_id) {
		this.wall_id = wall_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public boolean isIs_attitudes() {
		return is_attitudes;
	}

	public void setIs_attitudes(boolean is_attitudes) {
		this.is_attitudes = is_attitudes;
	}

	@Override
	public String toString() {
		return "WallFavor [wall_favor_id=" + wall_favor_id + ", wall_id="
				+ wall_id + ", user_id=" + user_id + ", is_attitudes="
				+ is_attitudes + "]";
	}

}
