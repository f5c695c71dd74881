/*
 * Wraps one static KJDB instance for local storage of user info, user details, chat messages,
 * notices and listener sessions. init must run first, typically with the name from getDbName, so
 * each account gets its own database file; until then the data methods do nothing or return null,
 * 0 or an empty list. Most methods catch exceptions, print or log them and fall back to that same
 * result, so callers cannot tell a failure from a missing row. Upserts look the row up by its key
 * first, then choose update or save.
 */
package com.torririx.windbell.helper;

import android.content.Context;

import com.kesar.library.utils.KLog;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.ListenerSession;
import com.torririx.windbell.model.domain.NewNotice;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.database.DaoConfig;
import org.kymjs.kjframe.database.DbModel;
import org.kymjs.kjframe.database.utils.TableInfo;

/**
 * DB 帮助类
 */
public class DbHelper {

    /**
     * The user name is put in front of a fixed suffix, e.g. "user1" gives "user1windbell.db"; a
     * null name gives "nullwindbell.db".
     */
    public static String getDbName(String username) {
        //如此以来 登陆不同的账号-->则用的是不同的数据库
        return username + "windbell.db";
    }

    /**
     * Shared by every data method; null until init, and each init call replaces it, so switching
     * accounts means calling init again with the new name.
     */
    private static KJDB mKjdb;

    public static void init(Context context, String dbName) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        //配置数据库名称,如此以来 登陆不同的账号-->则用的是不同的数据库
        config.setDbName(dbName);
        config.setDbVersion(1);
        //设置为true,来调试
        config.setDebug(true);
        mKjdb = KJDB.create(config);
    }

    // 清理映射在本地的数据
    public static void removeAllData() {
        // Clears the user, message and notice tables but leaves user details and listener
        // sessions; each step swallows its own errors, so one failure does not stop the next.
        removeAllUserInfo();
        removeAllMessages();
        deleteAllNewNotices();
    }

    public static void removeDb() {
        if (mKjdb != null) {
            try {
                // Errors are printed and swallowed, the debug line is written either way, and
                // mKjdb is left as it is.
                mKjdb.dropDb();
            } catch (Exception e) {
                e.printStackTrace();
            }
            KLog.debug("删除数据库");
        }
    }

    /**
     * 保存或更新用户信息
     */
    public static void saveUserInfo(UserInfo userInfo) {
        if (mKjdb != null) {
            try {
                // The user name is the lookup key, so an existing row with that name is updated
                // and otherwise a new row is saved; a null userInfo throws here and is caught, so
                // nothing is written.
                UserInfo temp = getUserInfo(userInfo.getUser_name());
                if (temp != null) {
                    mKjdb.update(userInfo);
                } else {
                    mKjdb.save(userInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存或更新用户详细信息
     */
    public static void saveUserDetail(UserDetail userDetail) {
        if(mKjdb != null) {
            try {
                // Same upsert rule as saveUserInfo, keyed by the detail's user name.
                UserDetail temp = getUserDetail(userDetail.getUser_name());
                if(temp != null) {
                    mKjdb.update(userDetail);
                } else {
                    mKjdb.save(userDetail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param userName 用户的唯一昵称
     * @return 根据userName 查找数据表中的用户
     */
    public static UserInfo getUserInfo(String userName) {
        if (mKjdb == null)
            return null;
        try {
            return mKjdb.findById(userName, UserInfo.class);
        } catch (Exception e) {
            KLog.debug("在本地数据库中找不到用户");
            return null;
        }
    }

    public static UserDetail getUserDetail(String userName) {
        if(mKjdb == null)
            return null;
        try {
            return mKjdb.findById(userName, UserDetail.class);
        } catch (Exception e) {
            KLog.debug("在本地数据库中找不到用户");
            return null;
        }
    }

    /**
     * 获取数据库中所有的用户
     */
    public static List<UserInfo> getUserInfos() {
        if (mKjdb != null) {
            try {
                // Returns null rather than an empty list when not initialised or on error, unlike
                // findMessages.
                return mKjdb.findAll(UserInfo.class);
            } catch (Exception e) {
                KLog.debug("在本地数据库中找不到用户");
                return null;
            }
        }
        return null;
    }

    public static void removeUserInfo(UserInfo userInfo) {
        // Skips null input and swallows delete errors without any output.
        if (mKjdb != null && userInfo != null)
            try {
                mKjdb.delete(userInfo);
            } catch (Exception e) {
            }
    }

    public static void removeAllUserInfo() {
        if (mKjdb != null)
            try {
                // With no where clause the delete covers the whole UserInfo table; messages and
                // notices are cleared the same way below.
                mKjdb.deleteByWhere(UserInfo.class, null);
            } catch (Exception e) {
            }
    }

    /**
     * @return 消息数据库中所有记录
     */
    public static List<ChatMessage> findMessages() {
        List<ChatMessage> msgs;
        if (mKjdb == null)
            return new ArrayList<ChatMessage>();
        try {
            // Sorted newest first by the time column; a null result or any error becomes a new
            // empty list, so this method never returns null.
            msgs = mKjdb.findAll(ChatMessage.class, "time DESC");// 时间
            if (msgs == null) {
                msgs = new ArrayList<ChatMessage>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgs = new ArrayList<ChatMessage>();
        }
        return msgs;
    }

    public static int getUnReadMessageNum() {
        if (mKjdb != null) {
            try {
                String column = "sum(unReadNum)";
                // Sums unReadNum over every ChatMessage row with raw SQL, using the table name
                // KJDB maps from the class; e.g. rows with 2, 0 and 3 unread give 5. A null model,
                // an error or no database gives 0.
                DbModel dm = mKjdb.findDbModelBySQL("select " + column + " from " + TableInfo.get(ChatMessage.class).getTableName());
                if (dm != null)
                    return dm.getInt(column);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static List<ChatMessage> findUnReadMessage() {
        List<ChatMessage> msgs;
        if (mKjdb == null)
            return new ArrayList<ChatMessage>();
        try {
            // Keeps only rows with at least one unread message; like findMessages it never returns
            // null, but no sort order is requested.
            msgs = mKjdb.findAllByWhere(ChatMessage.class, "unReadNum>0");
            if (msgs == null)
                msgs = new ArrayList<ChatMessage>();
        } catch (Exception e) {
            e.printStackTrace();
            msgs = new ArrayList<ChatMessage>();
        }
        return msgs;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal, e.g. it's
        // becomes it''s; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    // 获得指定的消息
    public static ChatMessage findMessage(String target, String chatType) {
        if (mKjdb == null)
            return null;
        try {
            // Both values are escaped before being built into the where clause, and a null value
            // is concatenated as the text null. Only the first match is returned; no match gives
            // null.
            List<ChatMessage> msgs = mKjdb.findAllByWhere(ChatMessage.class, "target='"
                    + escapeSql(target) + "' and chatType='" + escapeSql(chatType) + "'");
            if (msgs != null && !msgs.isEmpty()) {
                return msgs.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取的所有的通知
     */
    public static List<NewNotice> findNewNotices() {
        List<NewNotice> newNotices;
        if (mKjdb == null)
            return new ArrayList<>();
        try {
            // Newest notices first; any error is reported as a missing table and gives an empty
            // list, never null.
            newNotices = mKjdb.findAll(NewNotice.class, "time DESC");
            if (newNotices == null) {
                newNotices = new ArrayList<>();
            }
        } catch (Exception e) {
            System.out.println("没有NewNotice表");
            newNotices = new ArrayList<>();
        }
        return newNotices;
    }

    public static NewNotice findNewNoticeById(String noticeId) {
        if (mKjdb == null)
            return null;
        try {
            return mKjdb.findById(noticeId, NewNotice.class);
        } catch (Exception e) {
            System.out.println("没有NewNotice表");
            return null;
        }
    }

    /**
     * 保存消息
     */
    public static void addMessage(ChatMessage msg) {
        if (mKjdb != null) {
            // Each save prints the message to standard error first; a failed save is reported as a
            // missing table and otherwise ignored.
            System.err.println("保存消息" + msg);
            try {
                mKjdb.save(msg);
            } catch (Exception e) {
                System.out.println("没有ChatMessage表");
            }
        }
    }

    /**
     * 更新消息
     */
    public static void updateMessage(ChatMessage msg) {
        if (mKjdb != null)
            try {
                // Errors from update are printed and swallowed, leaving the caller unaware.
                mKjdb.update(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 删除消息
     */
    public static void deleteMessage(ChatMessage msg) {
        if (mKjdb != null)
            try {
                mKjdb.delete(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void removeAllMessages() {
        if (mKjdb != null)
            try {
                mKjdb.deleteByWhere(ChatMessage.class, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }


    /**
     * 添加一条通知
     */
    public static void addNewNotice(NewNotice newNotice) {
        if (mKjdb != null) {
            System.err.println("保存通知消息" + newNotice);
            // Unlike the other writers, this save has no try block, so any exception from KJDB
            // reaches the caller.
            mKjdb.save(newNotice);
        }
    }

    /**
     * 更新通知
     */
    public static void updateNewNotice(NewNotice newNotice) {
        if (mKjdb != null)
            try {
                mKjdb.update(newNotice);
            } catch (Exception e) {
                System.out.println("表中无指定NewNotice");
            }
    }

    /**
     * 删除通知
     */
    public static void deleteNewNotice(NewNotice newNotice) {
        if (mKjdb != null)
            try {
                mKjdb.delete(newNotice);
            } catch (Exception e) {
                System.out.println("表中无指定NewNotice");
            }
    }

    public static void deleteAllNewNotices() {
        if (mKjdb != null)
            try {
                mKjdb.deleteByWhere(NewNotice.class, null);
            } catch (Exception e) {
                System.out.println("无NewNotice表");
            }
    }


    // ListenerSession数据库的操作
    public static ListenerSession queryListenerSession(ListenerSession session) {
        if (session == null)
            return null;
        // A null session gives null before the database is touched; otherwise the lookup uses the
        // session's id.
        return queryListenerSession(session.getId());
    }

    public static ListenerSession queryListenerSession(String sessid) {
        if (mKjdb == null)
            return null;
        try {
            return mKjdb.findById(sessid, ListenerSession.class);
        } catch (Exception e) {
            System.out.println("没有ListenerSession这个表");
            return null;
        }
    }

    public static void saveOrUpdateListenerSession(ListenerSession session) {
        if (mKjdb != null && session != null) {
            try {
                // Existence is decided by the session's id: a found row is updated, otherwise a
                // new one is saved; a lookup that fails also counts as not found and so leads to a
                // save.
                if (queryListenerSession(session) != null) {
                    // 已经存在
                    updateListenerSession(session);
                } else {
                    // 不存在
                    saveListenerSession(session);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("保存或更新ListenerSession出错");
            }
        }
    }

    public static void saveListenerSession(ListenerSession session) {
        if (mKjdb != null && session != null) {
            try {
                mKjdb.save(session);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("保存ListenerSession出错");
            }
        }
    }

    public static void updateListenerSession(ListenerSession session) {
        if (mKjdb != null && session != null) {
            try {
                mKjdb.update(session);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("更新ListenerSession出错");
            }
        }
    }

    public static void deleteListenerSession(ListenerSession session) {
        if (mKjdb != null && session != null) {
            try {
                mKjdb.delete(session);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("删除ListenerSession出错");
            }
        }
    }

}
