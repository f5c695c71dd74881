/*
 * Keeps app preferences in two stores: the username and cookie go through SharedPreferencesUtils
 * against the application instance, while the new-notice time, the sound and vibrate flags and the
 * credentials read by getUserInfo live in a per-user file that init opens. One shared instance
 * comes from the holder class. init must run first. Until it does, sp and context are null, so the
 * per-user setters do nothing, the sound and vibrate getters report true, and getUserInfo throws
 * NullPointerException.
 */
package com.torririx.windbell.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.torririx.windbell.AppApplication;
import com.torririx.windbell.common.utils.SharedPreferencesUtils;
import com.torririx.windbell.model.domain.UserInfo;

public class SharedPreferenceHelper {

    /**
     * Set by init and read only by saveUserInfo to obtain its editor.
     */
    public Context context;

    private final String PREF_USERNAME = "username";
    private final String PREF_PASSWORD = "password";
    private final String PREF_COOKIE = "cookie";
    private final String PREF_NEW_NOTICE_TIME = "new_notice_time";
    private final String PREF_SOUND = "sound";
    private final String PREF_VIBRATE = "vibrate";

    /**
     * Prepended to the username to name the per-user preference file, so each account gets its own
     * settings.
     */
    private static final String PREFIX = "setting_";
    /**
     * Per-user preferences, null until init runs; every method that reads or writes sp checks it
     * for null first, except getUserInfo.
     */
    public SharedPreferences sp;
    public String SP_NAME;

    private SharedPreferenceHelper() {

    }

    public static SharedPreferenceHelper getInstance() {
        return SingleTon.singleTon;
    }

    /**
     * Holder class: class initialization runs once, so the single instance is built on the first
     * getInstance call.
     */
    static final class SingleTon {
        public static final SharedPreferenceHelper singleTon = new SharedPreferenceHelper();
    }

    /**
     * Opens the file named PREFIX plus username, e.g. "setting_user1" for user1, then records the
     * username app-wide. Calling it again with another username switches sp to that user's file.
     */
    public void init(Context context, String username) {
        this.context = context;
        sp = SharedPreferencesUtils.getSharedPreferences(context, PREFIX + username);
        saveUserName(username);
    }

    public void saveUserName(String username) {
        SharedPreferencesUtils.putValue(AppApplication.getInstance(), PREF_USERNAME, username);
    }

    /**
     * A missing key and an empty string both come back as null, so callers only need to test for
     * null.
     */
    public String getUserName() {
        String uname = SharedPreferencesUtils.getValue(AppApplication.getInstance(), PREF_USERNAME, "");
        return uname.equals("") ? null : uname;
    }

    public void removeUserName() {
        SharedPreferencesUtils.removeValue(AppApplication.getInstance(), PREF_USERNAME);
    }

    public void saveCookie(String cookie) {
        SharedPreferencesUtils.putValue(AppApplication.getInstance(), PREF_COOKIE, cookie);
    }

    /**
     * Same empty-to-null rule as getUserName.
     */
    public String getCookie() {
        String cookie = SharedPreferencesUtils.getValue(AppApplication.getInstance(), PREF_COOKIE, "");
        return cookie.equals("") ? null : cookie;
    }

    public void removeCookie() {
        SharedPreferencesUtils.removeValue(AppApplication.getInstance(), PREF_COOKIE);
    }

    /**
     * Writes both values through the editor obtained from context and commits them synchronously;
     * context stays null until init has run.
     */
    public void saveUserInfo(String username, String password) {
        SharedPreferences.Editor editor = SharedPreferencesUtils.getEditor(context);
        editor.putString(PREF_USERNAME, username);
        editor.putString(PREF_PASSWORD, password);
        editor.commit();
    }

    /**
     * Returns null unless both values in sp are non-empty; a stored username with no password also
     * yields null.
     */
    public UserInfo getUserInfo() {
        String username = sp.getString(PREF_USERNAME, "");
        String password = sp.getString(PREF_PASSWORD, "");
        if (username.equals("") || password.equals("")) {
            return null;
        } else {
            return new UserInfo(username, password);
        }
    }

    /**
     * Silently does nothing when init has not run.
     */
    public void saveNewNoticeTime(String new_notice_time) {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREF_NEW_NOTICE_TIME, new_notice_time);
            editor.commit();
        }
    }

    /**
     * Null when init has not run, when the key is absent, or when the stored value is empty.
     */
    public String getNewNoticeTime() {
        if (sp != null) {
            String new_notice_time = sp.getString(PREF_NEW_NOTICE_TIME, "");
            if (!"".equals(new_notice_time)) {
                return new_notice_time;
            }
        }
        return null;
    }

    public void saveSound(boolean isSound) {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(PREF_SOUND, isSound);
            editor.commit();
        }
    }

    /**
     * Defaults to on, both before init and when no value was ever saved.
     */
    public boolean getIsSound() {
        return sp != null ? sp.getBoolean(PREF_SOUND, true) : true;
    }

    public void saveVibrate(boolean isVibrate) {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(PREF_VIBRATE, isVibrate);
            editor.commit();
        }
    }

    /**
     * Same default-on rule as getIsSound.
     */
    public boolean getIsVibrate() {
        return sp != null ? sp.getBoolean(PREF_VIBRATE, true) : true;
    }
}
