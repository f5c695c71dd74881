/*
 * Serializable value object for one comment on an info item: the commenting user's id, the info id
 * it belongs to, the text, and the id of the comment it replies to.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

public class InfoCommentVo implements Serializable {

	/**
	 * Plain string; no format is checked here.
	 */
	private String comment_user_id;
	private String info_id;   //所归属消息id
	private String content;   //评论内容
	private String reply_comment_id; //评论层id

    public String getComment_user_id() {
        return comment_user_id;
    }

    public void setComment_user_id(String comment_user_id) {
        this.comment_user_id = comment_user_id;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply_comment_id() {
        return reply_comment_id;
    }

    public void setReply_comment_id(String reply_comment_id) {
        this.reply_comment_id = reply_comment_id;
    }

    /**
     * Prints all four fields, nulls included, for logging.
     */
    @Override
    public String toString() {
        return "InfoCommentVo [comment_user_id=" + comment_user_id + ", info_id=" + info_id + ", content=" + content
                + ", reply_comment_id=" + reply_comment_id + "]";
    }

}
