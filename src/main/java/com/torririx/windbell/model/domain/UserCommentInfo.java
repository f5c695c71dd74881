/*
 * Holds one article comment together with its author and, nested, the comment it answers, so a
 * whole reply chain arrives as one object tree. The type refers to itself through reply_comment;
 * the nesting depth is whatever the reply carries, and nothing here limits or checks it.
 */
package com.torririx.windbell.model.domain;

/**
 * A comment on an article (list key "info_comments"); reply_comment is the comment it answers
 * (its comment_id is null when it answers none).
 */
public class UserCommentInfo {
    private String comment_id;
    /**
     * The article's id; it links the comment back to its article.
     */
    private String info_id;
    private String content;
    private String create_time;
    private UserInfo comment_user;
    /**
     * Per the class note, a top-level comment still has this object, with a null comment_id, so
     * test the nested id, not just this reference, before showing the comment as a reply.
     */
    private UserCommentInfo reply_comment;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public UserInfo getComment_user() {
        return comment_user;
    }

    public void setComment_user(UserInfo comment_user) {
        this.comment_user = comment_user;
    }

    public UserCommentInfo getReply_comment() {
        return reply_comment;
    }

    public void setReply_comment(UserCommentInfo reply_comment) {
        this.reply_comment = reply_comment;
    }
}
