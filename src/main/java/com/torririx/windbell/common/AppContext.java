/*
 * Keeps process-wide static state for the app: the logged-in user, the session cookie, cached
 * lists of listeners, groups and discovery items, and a role-name dictionary. The user and the
 * cookie are loaded lazily from SharedPreferenceHelper and DbHelper on first access, and their
 * setters write through to the same stores. The lookup helpers search the in-memory lists, or the
 * message table for findMessage. loadLocalData fills the dictionary and warms the user cache.
 * removeAll wipes the stored and cached session so the next getUserInfo reloads from scratch.
 */
package com.torririx.windbell.common;

import com.kesar.library.utils.KLog;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.SharedPreferenceHelper;
import com.torririx.windbell.model.domain.ArticleDetail;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.FindInfo;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.model.domain.UserInfo;
import com.torririx.windbell.model.domain.UserRole;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.kymjs.kjframe.KJHttp;

/**
 * 上下文数据类
 */
public class AppContext {
    /**
     * Single-method result hook; results is untyped, so the receiver must cast it to the type it
     * expects.
     */
    public  interface CallBack{
        void onSuccess(Object results);
    };

    /**
     * Maps role strings to display labels. put overwrites on repeat calls, so calling
     * loadLocalData more than once still leaves three entries.
     */
    private static Hashtable<String, String> mRoleDictionary = new Hashtable<String, String>();
    private static UserInfo mUserInfo;
    private static String mCookie;
    private static List<ListenerDetail> mListenerDetails;
    private static List<Group> mGroups;
    private static ArticleDetail mArticleDetail;
    private static List<FindInfo> mFindInfosBottom;
    private static List<FindInfo> mFindInfos;

    /**
     * 加载本地数据
     */
    public static void loadLocalData() {
        // Called for its side effect of filling mUserInfo from storage before anything else asks
        // for it.
        UserInfo userInfo = getUserInfo();
        KLog.debug("用户" + userInfo);
        initDictionary();
    }


    /**
     * 初始化数据字典
     */
    private static void initDictionary() {
        mRoleDictionary.put("User", "倾诉者");
        mRoleDictionary.put("Listener", "聆听者");
        mRoleDictionary.put("Admin", "系统消息");
    }

    public static Hashtable<String, String> getRoleDictionary() {
        return mRoleDictionary;
    }

    public static UserInfo getUserInfo() {
        // While no user name is stored, this stays null and storage is queried again on every call
        // until a login saves one.
        if (mUserInfo == null) {
            String userName = SharedPreferenceHelper.getInstance().getUserName();
            if (userName != null) {
                mUserInfo = DbHelper.getUserInfo(userName);
            }
        }
        return mUserInfo;
    }

    public static void saveUserInfo(final UserInfo userInfo) {
        mUserInfo = userInfo;
        // Memory is updated before the database, so readers in this process see the new user even
        // if the save is slow.
        DbHelper.saveUserInfo(userInfo);
    }

    public static String getCookie() {
        // A null from preferences is not cached, so the lookup repeats until setCookie stores a
        // value.
        if (mCookie == null) {
            mCookie = SharedPreferenceHelper.getInstance().getCookie();
        }
        return mCookie;
    }

    public static void setCookie(final String cookie) {
        mCookie = cookie;
        SharedPreferenceHelper.getInstance().saveCookie(cookie);
    }

    public static boolean isMe(UserInfo user) {
        // Goes through getUserInfo so the comparison works even if the cache was cleared or never
        // loaded; ids, not names, are compared.
        mUserInfo = getUserInfo();
        return mUserInfo != null && user != null ? mUserInfo.getUser_id().equals(user.getUser_id()) : false;
    }

    public static boolean isListener() {
        mUserInfo = getUserInfo();
        // Compares against UserRole.Listener's string form; a null user counts as not a listener.
        return mUserInfo == null ? false : UserRole.Listener.toString().equals(mUserInfo.getRole());
    }

    public static boolean isMe(String user_name) {
        // Reads the field directly, without getUserInfo, so it returns false until some earlier
        // call has loaded the user.
        return mUserInfo != null && user_name != null ? mUserInfo.getUser_name().equals(user_name) : false;
    }

    public static List<FindInfo> getFindInfosBottom() {
        return mFindInfosBottom;
    }

    public static void setFindInfosBottom(List<FindInfo> findInfos) {
        AppContext.mFindInfosBottom = findInfos;
    }

    public static List<FindInfo> getFindInfos() {
        return mFindInfos;
    }

    public static void setFindInfos(List<FindInfo> findInfos) {
        AppContext.mFindInfos = findInfos;
    }

    public static ArticleDetail getArticleDetail() {
        return mArticleDetail;
    }

    public static void setArticleDetail(ArticleDetail articleDetail) {
        AppContext.mArticleDetail = articleDetail;
    }

    public static List<ListenerDetail> getListenerDetails() {
        return mListenerDetails;
    }

    public static void setListenerDetails(List<ListenerDetail> listenerDetails) {
        AppContext.mListenerDetails = listenerDetails;
    }

    public static UserInfo findUserInfo(String userName) {
        return mUserInfo.getUser_name().equals(userName) ? mUserInfo : null;
    }

    public static ListenerDetail findListener(String listenerName) {
        ListenerDetail listenerDetail = null;
        // Linear scan that returns the first listener whose nested user name matches, or null when
        // none does.
        for (ListenerDetail item : mListenerDetails) {
            if (item.getListener().getUser().getUser_name().equals(listenerName)) {
                listenerDetail = item;
                break;
            }
        }
        return listenerDetail;
    }


    public static List<Group> getGroups() {
        return mGroups;
    }

    public static void setGroups(List<Group> groups) {
        AppContext.mGroups = groups;
    }

    /**
     * Returns null both when the group list is not loaded and when no id matches.
     */
    public static Group findGroup(String group_id) {
        if (mGroups != null) {
            Group group = null;
            for (Group item : mGroups) {
                if (item.getGroup_id().equals(group_id)) {
                    group = item;
                    break;
                }
            }
            return group;
        }
        return null;
    }

    /**
     * Exact name matches come first, then every other group whose name contains the text. The
     * result is null, not an empty list, when nothing matches.
     */
    public static List<Group> findGroupByName(String groupName) {
        // Example: with groups Art, Art club and Music, searching Art gives [Art, Art club];
        // searching Jazz gives null.
        List<Group> groups = null;
        if (mGroups != null) {
            for (Group item : mGroups) {
                if (item.getGroup_name().equals(groupName)) {
                    if (groups == null) {
                        groups = new ArrayList<Group>();
                    }

                    groups.add(item);
                }
            }
            for (Group item : mGroups) {
                if (item.getGroup_name().contains(groupName) && !item.getGroup_name().equals(groupName)) {
                    if (groups == null) {
                        groups = new ArrayList<Group>();
                    }
                    groups.add(item);
                }
            }
        }
        return groups;
    }


    public static List<ChatMessage> findMessage(String keywords) {
        List<ChatMessage> messages = null;
        // The message table is queried once for the null check and again for the loop. Matching is
        // a case-sensitive substring test on the content, and the result is null when nothing
        // matches.
        if (DbHelper.findMessages() != null) {
            for (ChatMessage item : DbHelper.findMessages()) {
                if (item.getContent().contains(keywords)) {
                    if (messages == null) {
                        messages = new ArrayList<ChatMessage>();
                    }

                    messages.add(item);
                }
            }
        }
        return messages;
    }


    public static void removeAll() {
        // The stored name and cookie are removed first so the lazy getters cannot reload the old
        // session after the fields are reset below.
        SharedPreferenceHelper.getInstance().removeUserName();
        SharedPreferenceHelper.getInstance().removeCookie();
        new KJHttp().cleanCache();
        DbHelper.removeAllUserInfo();
        mUserInfo = null;
        mCookie = null;
        mListenerDetails = null;
        mGroups = null;
    }

}
