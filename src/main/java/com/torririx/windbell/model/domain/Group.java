/*
 * Holds one circle's settings and member list as a serializable bean that is filled from server
 * replies and handed between screens inside intents. It has no logic: each getter returns what its
 * setter last stored, and fields never set keep Java defaults (null, 0, false). Because the whole
 * object is serialized into an intent, the users list and each UserDetail in it are serialized
 * with it, so any field added here or in UserDetail must itself be serializable or marked
 * transient.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A circle (group chat). cycle_time is its life in hours, -1 for a permanent circle; owner is a
 * user_name. Travels in intents as "group".
 */
public class Group implements Serializable {
    private String group_id;
    private String group_name;
    private String description;
    private String group_background;
    private String create_time;
    /**
     * Member profiles; nothing in this class derives affiliations_count from this list, so each is
     * read as it arrived.
     */
    private List<UserDetail> users;
    private int affiliations_count;
    /**
     * Example: a circle meant to last three days stores 72; only -1 marks a permanent one.
     */
    private int cycle_time;
    /**
     * Kept as the text it arrived in; nothing here computes it from create_time and cycle_time.
     */
    private String destory_time;
    /**
     * Compare it with the signed-in user's UserInfo.getUser_name() to tell whether that user owns
     * the circle.
     */
    private String owner;
    private String group_type;
    /**
     * 0 when the reply carries no value, as for any unset int.
     */
    private int maxusers;
    private boolean approval;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup_background() {
        return group_background;
    }

    public void setGroup_background(String group_background) {
        this.group_background = group_background;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<UserDetail> getUsers() {
        return users;
    }

    public void setUsers(List<UserDetail> users) {
        this.users = users;
    }

    public int getAffiliations_count() {
        return affiliations_count;
    }

    public void setAffiliations_count(int affiliations_count) {
        this.affiliations_count = affiliations_count;
    }

    public int getCycle_time() {
        return cycle_time;
    }

    public void setCycle_time(int cycle_time) {
        this.cycle_time = cycle_time;
    }

    public String getDestory_time() {
        return destory_time;
    }

    public void setDestory_time(String destory_time) {
        this.destory_time = destory_time;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public int getMaxusers() {
        return maxusers;
    }

    public void setMaxusers(int maxusers) {
        this.maxusers = maxusers;
    }

    public boolean isApproval() {
        return approval;
    }

    public void setApproval(boolean approval) {
        this.approval = approval;
    }
}
