/*
 * Holds the display data for one chat message as plain strings: role, nickname and portrait for
 * the sender and the recipient, plus group, listener and session fields. The factories fill these
 * fields from users, groups, listeners or an existing ChatMessage. IMSendChatManager serialises
 * the object to JSON and stores it under the message attribute key "attribute". parseEMMessage
 * reads it back from that key on the receiving side. exchange swaps the sender and recipient
 * halves.
 */
package com.torririx.windbell.easemob;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMMessage;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.UserInfo;

import java.io.Serializable;

public class Attribute implements Serializable {

  /**
   * Copies role, nickname and portrait of both users. The group, listener and session fields stay
   * null.
   */
  public static Attribute createByUser(UserInfo fromUser, UserInfo toUser) {
    Attribute attribute = new Attribute();
    attribute.setFrom_character(fromUser.getRole());
    attribute.setFrom_nick_name(fromUser.getNick_name());
    attribute.setFrom_portrait(fromUser.getPortrait());
    attribute.setTo_character(toUser.getRole());
    attribute.setTo_nick_name(toUser.getNick_name());
    attribute.setTo_portrait(toUser.getPortrait());
    return attribute;
  }

  /**
   * Builds on the two-user overload, with the listener's user as the recipient. It then adds the
   * listener id and that user's user_name, so the listener must carry a non-null user.
   */
  public static Attribute createByUser(UserInfo user,
      Listener listener) {
    Attribute attribute = createByUser(user, listener.getUser());
    attribute.setListener_id(listener.getListener_id());
    attribute.setListener_username(listener.getUser().getUser_name());
    return attribute;
  }

  /**
   * The recipient half comes from an existing message rather than a user. The message's role must
   * be non-null, because toString is called on it.
   */
  public static Attribute createByUser(UserInfo user,
      ChatMessage messageData) {
    Attribute attribute = new Attribute();
    attribute.setFrom_character(user.getRole());
    attribute.setFrom_nick_name(user.getNick_name());
    attribute.setFrom_portrait(user.getPortrait());

    // The role is stored as its string form, which matches the String type that the other
    // factories copy from UserInfo.getRole.
    attribute.setTo_character(messageData.getRole().toString());
    attribute.setTo_nick_name(messageData.getNick_name());
    attribute.setTo_portrait(messageData.getPortrait());

    attribute.setListener_id(messageData.getListener_id());
    attribute.setListener_username(messageData.getListener_username());
    return attribute;
  }

  /**
   * Only the sender half and the group fields are filled. The group portrait is taken from the
   * group's background.
   */
  public static Attribute createByGroup(UserInfo fromUser, Group group) {
    Attribute attribute = new Attribute();
    attribute.setFrom_character(fromUser.getRole());
    attribute.setFrom_nick_name(fromUser.getNick_name());
    attribute.setFrom_portrait(fromUser.getPortrait());
    attribute.setGroup_name(group.getGroup_name());
    attribute.setGroup_portrait(group.getGroup_background());
    return attribute;
  }

  public static Attribute createByGroup(UserInfo fromUser, ChatMessage messageData) {
    Attribute attribute = new Attribute();
    attribute.setFrom_character(fromUser.getRole());
    attribute.setFrom_nick_name(fromUser.getNick_name());
    attribute.setFrom_portrait(fromUser.getPortrait());
    attribute.setGroup_name(messageData.getGroup_name());
    // In this overload the group portrait comes from the message's own portrait field.
    attribute.setGroup_portrait(messageData.getPortrait());
    return attribute;
  }

  public static Attribute createFromJson(String json) {
    return JSON.parseObject(json, Attribute.class);
  }

  /**
   * Any exception from reading or parsing the "attribute" key is printed and gives null.
   * IMReceiveMessageManager treats null as a message without attributes and keeps it only when it
   * comes from "admin".
   */
  public static Attribute parseEMMessage(EMMessage EMMsg) {
    Attribute attribute = null;
    try {
      String json = EMMsg.getStringAttribute("attribute");
      attribute = JSON.parseObject(json, Attribute.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return attribute;
  }

  /**
   * Swaps the three from/to pairs and leaves the group, listener and session fields unchanged. For
   * example, from_nick_name "A" and to_nick_name "B" become "B" and "A", and a second call
   * restores them.
   */
  public void exchange() {

    String c = from_character;
    from_character = to_character;
    to_character = c;

    c = from_nick_name;
    from_nick_name = to_nick_name;
    to_nick_name = c;

    c = from_portrait;
    from_portrait = to_portrait;
    to_portrait = c;
  }

  public String getFrom_portrait() {
    return from_portrait;
  }

  public void setFrom_portrait(String from_portrait) {
    this.from_portrait = from_portrait;
  }

  public String getTo_portrait() {
    return to_portrait;
  }

  public void setTo_portrait(String to_portrait) {
    this.to_portrait = to_portrait;
  }

  public String getFrom_character() {
    return from_character;
  }

  public void setFrom_character(String from_character) {
    this.from_character = from_character;
  }

  public String getTo_character() {
    return to_character;
  }

  public void setTo_character(String to_character) {
    this.to_character = to_character;
  }

  public String getFrom_nick_name() {
    return from_nick_name;
  }

  public void setFrom_nick_name(String from_nick_name) {
    this.from_nick_name = from_nick_name;
  }

  public String getTo_nick_name() {
    return to_nick_name;
  }

  public void setTo_nick_name(String to_nick_name) {
    this.to_nick_name = to_nick_name;
  }

  public String getGroup_name() {
    return group_name;
  }

  public void setGroup_name(String group_name) {
    this.group_name = group_name;
  }

  public String getGroup_portrait() {
    return group_portrait;
  }

  public void setGroup_portrait(String group_portrait) {
    this.group_portrait = group_portrait;
  }

  public String getListener_username() {
    return listener_username;
  }

  public String getListener_id() {
    return listener_id;
  }

  public void setListener_username(String listener_username) {
    this.listener_username = listener_username;
  }

  public void setListener_id(String listener_id) {
    this.listener_id = listener_id;
  }

  public String getSession_id() {
    return session_id;
  }

  public void setSession_id(String session_id) {
    this.session_id = session_id;
  }

  @Override public String toString() {
    return "Attribute{"
        + "from_portrait='"
        + from_portrait
        + '\''
        + ", from_character='"
        + from_character
        + '\''
        + ", from_nick_name='"
        + from_nick_name
        + '\''
        + ", to_portrait='"
        + to_portrait
        + '\''
        + ", to_character='"
        + to_character
        + '\''
        + ", to_nick_name='"
        + to_nick_name
        + '\''
        + ", group_name='"
        + group_name
        + '\''
        + ", group_portrait='"
        + group_portrait
        + '\''
        + ", listener_username='"
        + listener_username
        + '\''
        + ", listener_id='"
        + listener_id
        + '\''
        + ", session_id='"
        + session_id
        + '\''
        + '}';
  }

  /**
   * The JSON keys are taken from the accessor names, such as from_portrait. Renaming an accessor
   * therefore changes the format that parseEMMessage expects on the other end.
   */
  private String from_portrait, from_character, from_nick_name;
  private String to_portrait, to_character, to_nick_name;
  private String group_name, group_portrait, listener_username, listener_id;
  /**
   * No factory sets this field; only setSession_id assigns it.
   */
  private String session_id;
}
