/*
 * Carries one notice that someone replied to the user's comment on an article, as a bean with no
 * logic that is filled from the notice list.
 */
package com.torririx.windbell.model.domain;

/**
 * A reply to the user's article comment (list key "infoCommentReplyNotices"); info_content is HTML.
 */
public class InfoCommentReplyNotice {
    /**
     * The replier as a full UserInfo; null when the entry has no such object.
     */
    private UserInfo comment_user;
    private String info_content;
    private String comment_content;

    public UserInfo getComment_user() {
        return comment_user;
    }

    public void setComment_user(UserInfo comment_user) {
        this.comment_user = comment_user;
    }

    public String getInfo_content() {
        return info_content;
    }

    public void setInfo_content(String info_content) {
        this.info_content = info_content;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }
}
