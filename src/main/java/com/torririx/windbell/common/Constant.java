/*
 * Holds shared constants: request codes for activity results, string keys for data passed between
 * screens, attribute names attached to chat messages, and what codes for Handler messages. Because
 * this is an interface, every field is implicitly public static final. The explicit modifiers on
 * some fields therefore add nothing, and a class can implement the interface to use the names
 * unqualified. The numbers matter only by being compared with one another, so each request code
 * and each handler code must stay distinct within its group.
 */
package com.torririx.windbell.common;

public interface Constant {
    /**
     * Lowercase, while AppContext's role dictionary uses Admin as its key, so the two strings do
     * not compare equal.
     */
    String Admin = "admin";
    String CHAT_ROBOT="item_robots";

    /**
     * The request codes 51, 68, 632, 34, 582, 584, 579, 583 and 17 are all different, and result
     * handling that switches on them depends on that.
     */
    public static final int REQUEST_CODE_Finish = 51;//用于结束等待界面
    public static final int REQUEST_CODE_CHANGE = 68;//可用于接受修改用户信息,或交换

    public static final int REQUEST_RETURN_TO_CIRCLE = 632;//返回圈子页面
    public static final int REQUEST_CODE_CLOSEACTIVITY = 34;//返回个人墙页面（关闭Activity）
    public static final int REQUEST_CODE_REFRESH = 582;//返回大神个人墙页面（刷新）
    /**
     * Shares its description with REQUEST_CODE_REFRESH but has its own value, 584 against 582, so
     * the two refresh results can be told apart.
     */
    public static final int REQUEST_CODE_REFRESHWALL = 584;//返回大神个人墙页面（刷新）
    public static final int REQUEST_CODE_REFRESHListener = 579;//返回状态大神个人墙页面（刷新）
    String KEY_WALLVo="wallVo";
    String Key_InfoCommentVo="InfoCommentVo";
    String Key_Comment="comment";
    String Key_Position="position";
    String Key_repley_comment_id = "RepleyCommentId";
    public static final int REQUEST_CODE_DESTROY = 583;//结束推荐大神个人墙的activity


    String Key_UserInfo="userinfo";
    String Key_ListenerId="listener_id";
    String Key_WallDetail="wall";
    String Key_WallDetails="walls";
    String Key_Listener="listener";
    String Key_WallId="wall_id";
    String Key_ListenerDetail="listenerDetail";
    String Key_Thumbnail_Pictures="thumbnail_pictures";
    String Key_Orginal_Pictures="orginal_pictures";
    String Key_Path="path";
    String Key_InfoId="info_id";
    String Key_UserDetail="user_detail";
    int REQUEST_CODE_SendPicture = 17;


    /**
     * 发布咨询，需要跳转到聊天界面的自定义的消息的
     */
    String EMMessage_Attribute="attribute";
    String EMMessage_Attribute_FromPortrait="from_portrait";
    String EMMessage_Attribute_FromNickName="from_nick_name";
    String EMMessage_Attribute_FromCharacter="from_character";
    String EMMessage_Attribute_ToPortrait="to_portrait";
    String EMMessage_Attribute_ToNickName="to_nick_name";
    String EMMessage_Attribute_ToCharacter="to_character";
    String EMMessage_Attribute_GroupName="group_name";
    String EMMessage_Attribute_Group_Portrait="group_portrait";
    /**
     * 聊天界面的，消息进行特殊标记的
     */
    String Key_EMMessage="EMMessage";
    String Key_EMMsgId="EMMsgId";

    String key_bool_TouchIsPage="touch_isPage";
    /**
     * 跳转到会话列表界面的时候获取数据的
     */
    String Key_SessionId="session_id";
    String Key_NickName="nick_name";

    String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";


    /**
     * 跳转到聊天界面时使用的
     */
    String Key_IS_HAS_ADD_Group = "is_has_add_group";
    String Key_Fragment_content = "yd_content_key";
    String Key_Fragment_Data = "yd_data_key";

    String Key_ChatName="chat_name";
    String Key_ChatUserName="username";
    String  Key_ChatType="chat_type";
    /**
     * Same string as EMMessage_Attribute, so either name reads or writes the same entry.
     */
    String Key_ChatAttribute = "attribute";
    String Key_ChatGroupId = "groupid";
    String Key_Chat_Group = "chat_group";
    int Different_Share_Method = 3;

    String Key_Id="id";

    String ACCOUNT_REMOVED = "account_removed";
    String End_Session = "com.yidu.windbell.endsession_";//获取客户端广播消息的action

    /**
     * Handler what codes. 0x0245 and 0x0246 differ by one but are separate messages, and none of
     * the seven values repeats.
     */
    public static final int Handler_Msg_What_TimeThread_Running = 0x0001;
    public static final int Handler_Msg_What_TimeThread_Stop = 0x0002;
    public static final int Handler_Msg_What_SendSMS = 0x0003;//发送短信的Handler
    public static final int Handler_Msg_What_Finish = 0x0111;//延时结束startActivity的Handler
    public static final int Handler_Msg_What_ShowEvaluation = 0x0333;//延迟进入评价页面
    public static final int Handler_Msg_What_RefreshView = 0x0246;//刷新View
    public static final int Handler_Msg_What_RefreshAdapter = 0x0245;//刷新Adapter


}
