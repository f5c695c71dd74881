/*
 * Plain data holder for a notice sent to a user. It holds the receiver record id, the sender,
 * title and summary, the notice id, and the id and type of the content it points to, with read
 * state and creation time. Unlike most other types here, it does not implement Serializable.
 * Accessors store and return values without checks.
 */
package com.torririx.windbell.model.domain;

public class Notice{
	private String notice_receiver_id;
	private UserInfo sender;
	private String title;
	private String summary;
	private String notice_id;
	private String content_id;
	private String content_type;
	/**
	 * Numeric form of the content type, kept beside the string content_type; nothing here keeps
	 * the two consistent.
	 */
	private int content_type_id;
	/**
	 * Read state as an int, not a boolean; no value range is enforced.
	 */
	private int isread;
	/**
	 * Creation time kept as an unparsed string.
	 */
	private String create_time;

	public String getNotice_receiver_id() {
		return notice_receiver_id;
	}

	public UserInfo getSender() {
		return sender;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public String getContent_id() {
		return content_id;
	}

	public String getContent_type() {
		return content_type;
	}

	public int getIsread() {
		return isread;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setNotice_receiver_id(String notice_receiver_id) {
		this.notice_receiver_id = notice_receiver_id;
	}

	public void setSender(UserInfo sender) {
		this.sender = sender;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getContent_type_id() {
		return content_type_id;
	}

	public void setContent_type_id(int content_type_id) {
		this.content_type_id = content_type_id;
	}

	@Override
	public String toString() {
		// Includes every field; sender is printed through its own toString, or as null.
		return "Notice [notice_receiver_id=" + notice_receiver_id + ", sender="
				+ sender + ", title=" + title + ", summary=" + summary
				+ ", notice_id=" + notice_id + ", content_id=" + content_id
				+ ", content_type=" + content_type + ", content_type_id="
				+ content_type_id + ", isread=" + isread + ", create_time="
				+ create_time + "]";
	}

}
