/*
 * Serializable post on the wall: its id, author, title, text, picture and thumbnail strings,
 * comment and like counts, and creation time. The picture fields are single strings here;
 * WallDetail has list-typed fields of the same names. Accessors store values unchanged, and int
 * counts start at zero.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

public class Wall implements Serializable {
	private String wall_id;
	private UserInfo user;
	private String title;
	private String content;
	/** 多个图片 json格式 */
	private String orginal_pictures;
	/** 多个缩略图 json格式 */
	private String thumbnail_pictures;
	/**
	 * Comment total as given; nothing here updates it when comments are added.
	 */
	private int comment_count;
	/**
	 * Like total; WallDetail's is_attitudes toggles add or subtract one from it locally.
	 */
	private int attitudes_count;
	/**
	 * Creation time kept as a raw string.
	 */
	private String create_time;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrginal_pictures() {
		return orginal_pictures;
	}

	public void setOrginal_pictures(String orginal_pictures) {
		this.orginal_pictures = orginal_pictures;
	}

	public String getThumbnail_pictures() {
		return thumbnail_pictures;
	}

	public void setThumbnail_pictures(String thumbnail_pictures) {
		this.thumbnail_pictures = thumbnail_pictures;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getAttitudes_count() {
		return attitudes_count;
	}

	public void setAttitudes_count(int attitudes_count) {
		this.attitudes_count = attitudes_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	@Override
	public String toString() {
		// Prints every field, including both raw picture strings, so output can be long.
		return "Wall [wall_id=" + wall_id + ", user=" + user + ", title="
				+ title + ", content=" + content + ", orginal_pictures="
				+ orginal_pictures + ", thumbnail_pictures="
				+ thumbnail_pictures + ", comment_count=" + comment_count
				+ ", attitudes_count=" + attitudes_count + ", create_time="
				+ create_time + "]";
	}

}
