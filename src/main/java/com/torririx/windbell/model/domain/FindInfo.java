/*
 * One find-tab article with bean accessors for JSON binding; ArticleDetail extends it to reuse the
 * same fields. original_pic and thumbnail_pic are picture strings kept as received, and
 * last_modify_time is an unparsed string.
 */
package com.torririx.windbell.model.domain;

/**
 * An article of the find tab (list key "infos").
 */
public class FindInfo {
    private String info_id;
    private String title;
    private String original_pic;
    private String thumbnail_pic;
    private String last_modify_time;
    /**
     * An int, so a reply that omits the count leaves it at 0 rather than null.
     */
    private int comment_count;

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginal_pic() {
        return original_pic;
    }

    public void setOriginal_pic(String original_pic) {
        this.original_pic = original_pic;
    }

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    public void setThumbnail_pic(String thumbnail_pic) {
        this.thumbnail_pic = thumbnail_pic;
    }

    public String getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(String last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }
}
