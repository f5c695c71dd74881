/*
 * Serializable comment on a wall post, with its author, an optional replied-to user, the text and
 * creation time. Accessors store values unchanged.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

public class WallComment implements Serializable {
	private String comment_id;
	/**
	 * Wall id kept as a plain string.
	 */
	private String wall_id;
	private UserInfo user;
	/**
	 * UserInfo separate from the author in user; null when never set.
	 */
	private UserInfo reply_user;
	private String content;
	/**
	 * Creation time kept as a raw string.
	 */
	private String create_time;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getWall_id() {
		return wall_id;
	}

	public void setWall_id(String wall_id) {
		this.wall_id = wall_id;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public UserInfo getReply_user() {
		return reply_user;
	}

	public void setReply_user(UserInfo reply_user) {
		this.reply_user = reply_user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	@Override
	public String toString() {
		return "WallComment [comment_id=" + comment_id + ", wall_id="
				+ wall_id + ", user=" + user + ", reply_user=" + reply_user
				+ ", content=" + content + ", create_time=" + create_time + "]";
	}

}
