/*
 * Wraps every network call the app makes to its server in static methods. Each one builds a URL
 * from string resources, fills HttpParams with form fields, files or a fastjson JSON body, and
 * sends through one lazily created KJHttp instance. Most methods first write the caller's cookie
 * into that shared instance's config, so the cookie is state shared by all calls rather than held
 * per request. Each response passes through KJHttpCallBack, which AES-decrypts successful bodies
 * and forwards every event to a caller-supplied CallBack, whose defaults only log and, on failure,
 * show a toast. PageBean carries paging values, and isUseCache decides when offline cache is read.
 */
package com.torririx.windbell.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.kesar.library.utils.CommonUtils;
import com.kesar.library.utils.KLog;
import com.torririx.windbell.AppApplication;
import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.AES;
import com.torririx.windbell.common.utils.MD5;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.model.domain.Apply;
import com.torririx.windbell.model.domain.Evaluation;
import com.torririx.windbell.model.domain.Favor;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.model.domain.InfoCommentVo;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.Wall;
import com.torririx.windbell.model.domain.WallComment;
import com.torririx.windbell.model.domain.WallFavor;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

/** 联网访问统一类 */
public class HttpHelper {

    /**
     * The one shared client. Every request method below reaches it through getHttp() rather than
     * reading this field directly, and config changes made on it, such as the cookie, stay on it
     * between calls.
     */
    private static KJHttp kjHttp;

    /**
     * 获取http实例
     */
    public static KJHttp getHttp() {
        // Double-checked lazy creation: the unlocked check skips locking once the client exists,
        // and the second check inside the lock stops two threads that both saw null from each
        // creating a client. The lock is the KJHttp class object.
        if (kjHttp == null) {
            synchronized (KJHttp.class) {
                if (kjHttp == null) {
                    kjHttp = new KJHttp();
                }
            }
        }
        return kjHttp;
    }

    /**
     * Form-posts user_name and password to the login path. The password goes out exactly as
     * passed: unlike the register and password methods, no MD5 is applied here. This method also
     * leaves the shared config's cookie as it is.
     */
    public static void doLogin(String user_name, String password,
            CallBack callBack) {
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance()
                        .getString(R.string.url_get_login);

        HttpParams params = new HttpParams();
        params.put("user_name", user_name);
        params.put("password", password);
        // The false argument is the cache flag. Across this class, only the random-listener
        // request can pass true.
        getHttp().post(url, params, false, new KJHttpCallBack(callBack));
    }

    /**
     * Serializes the whole UserDetail to JSON and posts it as the body. The password is replaced
     * by its MD5 hash on the caller's own object, so afterwards that object holds the hash, and
     * passing the same object in again would hash the hash.
     */
    public static void doRegister(UserDetail user_detail, CallBack callBack) {
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_post_register);
        HttpParams httpParams = new HttpParams();
        user_detail.setPassword(MD5.md5(user_detail.getPassword()));
        // Serialization has to come after the hashing line, or the plain password would go into
        // the body.
        httpParams.putJsonParams(JSON.toJSONString(user_detail));
        getHttp().jsonPost(url, httpParams, false, new KJHttpCallBack(callBack));
    }

    /** 找回密码 */
    public static void doFindPassword(String user_name, String password,
            CallBack callBack) {
        // Sends form fields: the user name as given and the new password MD5-hashed first. Like
        // login, it does not touch the cookie.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_put_find_password);
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_name", user_name);
        httpParams.put("password", MD5.md5(password));
        getHttp().post(url, httpParams, false, new KJHttpCallBack(callBack));
    }

    /** 更改密码 */
    public static void doChangePassword(String user_id, String old_pwd,
            String new_pwd, String cookie, CallBack callBack) {
        // The user id becomes the last path segment. For example, id 42 gives url_base +
        // change-password path + "/42". Both old and new passwords are MD5-hashed, the same way
        // registration hashes them.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_put_change_password)
                + "/" + user_id;
        HttpParams httpParams = new HttpParams();
        httpParams.put("old_pwd", MD5.md5(old_pwd));
        httpParams.put("new_pwd", MD5.md5(new_pwd));
        KJHttp kjHttp = getHttp();
        // Writing the cookie into the shared client's config just before sending is the pattern
        // every authenticated method below repeats. It changes the config for all later requests
        // too, not only this one.
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.post(url, httpParams, false, new KJHttpCallBack(callBack));
    }

    /** 更新UserDetail */
    public static void doUpdateUserDetail(UserDetail user_detail,
            String cookie, CallBack callBack) {
        // PUTs the full UserDetail as JSON to the users path with no id segment, so the user's
        // identity travels only inside the body.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_users);
        HttpParams httpParams = new HttpParams();
        httpParams.putJsonParams(JSON.toJSONString(user_detail));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPut(url, httpParams, false, new KJHttpCallBack(callBack));
    }

    /** 根据user_name查询UserDetail */
    public static void doGetUserDetail(String user_name, String cookie,
            CallBack callBack) {
        // Uses the same users path as the update, but as a GET with user_name as a query field.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_users);
        HttpParams params = new HttpParams();
        params.put("user_name", user_name);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 上传用户头像 */
    public static void doUploadUserPortrait(String user_id,
            File orginal_portrait_file, String cookie, CallBack callBack) {
        // Uploads use the url resource rather than url_base as the prefix, as do the card upload,
        // the wall-picture upload and the listener search. The File object itself is put into the
        // params under the key orginal_portrait.
        String url = AppApplication.getInstance().getString(R.string.url)
                + AppApplication.getInstance().getString(
                        R.string.url_base_users_portrait)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("orginal_portrait", orginal_portrait_file);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.post(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 上传用户证件照片 */
    public static void doUploadUserCard(String user_id, File card_pic_file,
            String cookie, CallBack callBack) {
        // Same shape as the portrait upload, with the file under card_pic and the user id as the
        // last path segment.
        String url = AppApplication.getInstance().getString(R.string.url)
                + AppApplication.getInstance().getString(
                        R.string.url_base_users_card)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("card_pic", card_pic_file);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.post(url, params, false, new KJHttpCallBack(callBack));
    }

    /**
     * 获得随机的听众列表
     *
     * @param user_id
     *            注册用户id
     */
    public static void doGetListenersRandomList(Context cxt, String user_id,
            String cookie, CallBack callBack) {
        // Chooses cache use from connectivity, then delegates to the overload. Online gives false,
        // so fresh data is fetched; offline gives true and also shows a toast.
        boolean isUseCache = isUseCache(cxt);
        doGetListenersRandomList(user_id, cookie, isUseCache, callBack);
    }

    /**
     * 获得随机的听众列表
     *
     * @param user_id
     *            注册用户id
     * @param useCache
     *            是否使用缓存
     */
    public static void doGetListenersRandomList(String user_id,
            String cookie, boolean useCache, CallBack callBack) {
        // The only request in this class whose cache flag can be true. The URL is the listeners
        // path + "/" + user_id, and the query is null.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_listeners)
                + "/" + user_id;

        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, null, useCache, new KJHttpCallBack(callBack));
    }

    /**
     * 获得听众关注列表(服务者端)
     *
     * @param user_id
     *            注册用户id
     */
    public static void doGetAttentionListenerByUserId(String user_id,
            PageBean pageBean, String cookie, CallBack callBack) {

        // Paged GET on the listeners-attention path + "/" + user_id. For example, PageBean(2, 10)
        // sends pageNo=2 and pageSize=10. pageBean must be non-null because both getters are
        // called on it.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_listeners_attention)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 根据user_id查询Listener */
    public static void doGetListenerByUserId(String user_id, String cookie,
            CallBack callBack) {
        // Puts user_id in the query on the bare listeners path. doGetListenerDetailByUserName
        // instead puts user_id in the path and user_name in the query.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_listeners);
        HttpParams params = new HttpParams();
        params.put("user_id", user_id);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 根据user_name查询听众个人信息 */
    public static void doGetListenerDetailByUserName(String user_id,
            String user_name, String cookie, CallBack callBack) {
        // Path id and query user_name are combined here, so both must be supplied for the URL and
        // query to be complete.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_listeners)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("user_name", user_name);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 添加/修改听众详情 */
    public static void doUpdateListener(Listener listener, String cookie,
            CallBack callBack) {
        // Sends the whole Listener as a JSON body by PUT to the bare listeners path, with no id in
        // the URL. One call covers both the add and the update named above.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_listeners);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(listener));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPut(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 申请成为听众 */
    public static void doApplyListener(Apply apply, String cookie,
            CallBack callBack) {
        // The application is created with a JSON POST, while the favorite updates below use PUT.
        // Each domain object is turned into JSON by fastjson's toJSONString.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_applys);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(apply));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 更新听众收藏 */
    public static void doUpdateListenerFaver(Favor favor, String cookie,
            CallBack callBack) {
        // Listener favorites go to the favers path by PUT. doUpdateInfoCollection sends the same
        // Favor type, but by POST to a different path.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_favers);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(favor));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPut(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 添加听众评价 */
    public static void doAddListenerEvaluate(Evaluation evaluation,
            String cookie, CallBack callBack) {
        // One path holds all evaluations: a POST with a JSON body adds one, and
        // doGetAllListenerEvaluates reads them by GET with listener_id as a query field.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_evaluations);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(evaluation));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 根据listener_id获取所有评价 */
    public static void doGetAllListenerEvaluates(String listener_id,
            String cookie, CallBack callBack) {
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_evaluations);
        HttpParams params = new HttpParams();
        params.put("listener_id", listener_id);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取所有新的消息 */
    public static void doGetAllNewNotices(String user_id, String time,
            String cookie, CallBack callBack) {
        // Notices sit under the url_base_api prefix instead of url_base. When time is null, no
        // params object is built and the GET has no query. Otherwise spaces in time are replaced
        // by hand, so a value "a b" is sent as "a%20b".
        String url = AppApplication.getInstance().getString(
                R.string.url_base_api)
                + AppApplication.getInstance().getString(
                        R.string.url_base_notices)
                + "/" + user_id;
        HttpParams params = null;
        if (null != time) {
            params = new HttpParams();
            params.put("time", time.replace(" ", "%20"));
        }
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 添加圈子 */
    public static void doAddGroup(Group group, String cookie, CallBack callBack) {
        // Creates a circle by posting the Group as JSON to the circles path. The URL is also
        // printed to standard error.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_circles);
        System.err.println(url);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(group));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取圈子列表 */
    public static void doGetGroupsPagedList(PageBean pageBean, String cookie,
            CallBack callBack) {
        // The circles path serves several reads. This one sends only paging fields,
        // doGetSearchUserGroupsPagedList adds group_name, and doGetGroupDetail appends the group
        // id to the path.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_circles);
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取自己加入的圈子列表 */
    public static void doGetUserGroupsPagedList(PageBean pageBean,
            String user_name, String cookie, CallBack callBack) {

        // A user's own circles come from a separate user-circle path, with user_name sent in the
        // query rather than the path, alongside the paging fields.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_user_circle);
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        params.put("user_name", user_name);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 按圈子名称搜索圈子列表 */
    public static void doGetSearchUserGroupsPagedList(PageBean pageBean,
            String group_name, String cookie, CallBack callBack) {
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_circles);
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        params.put("group_name", group_name);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取圈子详情 */
    public static void doGetGroupDetail(String group_id, String cookie,
            CallBack callBack) {
        // Uses the two-argument get, with no params and no cache flag, unlike the other GETs in
        // this class.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_circles)
                + "/" + group_id;
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, new KJHttpCallBack(callBack));
    }

    /** 进入圈子 */
    public static void doGetEnterGroup(String group_id, String user_name,
            String cookie, CallBack callBack) {
        // Entering is a GET on the circles path + "/" + group_id + "/enter" with user_name in the
        // query. For example, group 7 gives the circles path + "/7/enter".
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_circles)
                + "/" + group_id + "/enter";
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_name", user_name);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, httpParams, false, new KJHttpCallBack(callBack));
    }

    /** 加入圈子 */
    public static void doAddUserToGroup(String group_id, String user_name,
            String cookie, CallBack callBack) {
        // Joining and leaving share one URL, the circles path + "/" + group_id + "/" + user_name,
        // and only the HTTP verb tells them apart. Here an empty params object goes out with
        // jsonPost, so all the data is in the path.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_circles)
                + "/" + group_id + "/" + user_name;
        HttpParams params = new HttpParams();
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 退出圈子 */
    public static void doDeleteUserFromGroup(String group_id, String user_name,
            String cookie, CallBack callBack) {
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_circles)
                + "/" + group_id + "/" + user_name;
        HttpParams params = new HttpParams();
        // Leaving sends DELETE and adds an action field naming the operation.
        params.put("action", "removeUserToGroup");
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.delete(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取说说 */
    public static void doGetWallsPagedList(PageBean pageBean, String user_id,
            String cookie, CallBack callBack) {
        // Puts user_id in the path with only paging in the query. doGetMyWallsPagedList hits the
        // bare walls path and sends user_id as a query field instead.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(R.string.url_base_walls)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    public static void doGetMyWallsPagedList(PageBean pageBean, String user_id,
            String cookie, CallBack callBack) {

        // Uses the same bare walls path that doAddWall posts to, but as a GET, with user_id and
        // paging as query fields.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(R.string.url_base_walls);
        HttpParams params = new HttpParams();
        params.put("user_id", user_id);
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 发布说说 */
    public static void doAddWall(Wall wall, String cookie, CallBack callBack) {
        // Posting the Wall as JSON to the bare walls path creates a post. doDeleteWall targets the
        // walls path + "/" + wall_id with DELETE and null params.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(R.string.url_base_walls);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(wall));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 删除说说 */
    public static void doDeleteWall(String wall_id, String cookie,
            CallBack callBack) {
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(R.string.url_base_walls)
                + "/" + wall_id;
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.delete(url, null, false, new KJHttpCallBack(callBack));
    }

    /** 更新说说收藏 */
    public static void doUpdateWallCollection(WallFavor favor, String cookie,
            CallBack callBack) {
        // Wall favorites are written by PUT to the walls-favors path. The current state for one
        // wall is read separately by doGetWallFavor.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_walls_favors);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(favor));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPut(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 上传说说图片 */
    public static void doUploadWallPics(List<String> wall_pics, String cookie,
            CallBack callBack) {
        // Each string is wrapped in new File and put under the same key "file", so the strings are
        // read as local file paths. An empty list sends a request with no files.
        String url = AppApplication.getInstance().getString(R.string.url)
                + AppApplication.getInstance().getString(
                        R.string.url_base_upload_wall_pics);
        HttpParams params = new HttpParams();
        for (String wall_pic : wall_pics) {
            params.put("file", new File(wall_pic));
        }

        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.post(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取说说评论 */
    public static void doGetWallCommentsPagedList(PageBean pageBean,
            String wall_id, String cookie, CallBack callBack) {
        // Comments for one wall: the wall id is the last path segment, and paging goes in the
        // query.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_walls_comments)
                + "/" + wall_id;
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取说说提醒 */
    public static void doGetWallNoticePagedList(String user_id,
            PageBean pageBean, String cookie, CallBack callBack) {
        // Wall reminders for one user, paged the same way, with the user id as the last path
        // segment.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_walls_notices)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获取说说的收藏状态 */
    public static void doGetWallFavor(String user_id, String wall_id,
            String cookie, CallBack callBack) {
        // Both ids travel as query fields on the favors-walls path, not as path segments.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_favors_walls);
        HttpParams params = new HttpParams();
        params.put("wall_id", wall_id);
        params.put("user_id", user_id);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 添加说说评论 */
    public static void doAddWallComment(WallComment comment, String cookie,
            CallBack callBack) {
        // Comments mirror walls: a JSON POST to the comments path adds one, and DELETE on the
        // comments path + "/" + id removes one.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_walls_comments);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(comment));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 删除说说评论 */
    public static void doDeleteWallComment(String wall_comment_id,
            String cookie, CallBack callBack) {
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_walls_comments)
                + "/" + wall_comment_id;
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.delete(url, null, false, new KJHttpCallBack(callBack));
    }

    /** 获得广场信息 */
    public void doGetAllInfos(String cookie, CallBack callBack) {
        // Reads the info list with no paging and no params, and prints the URL to standard error.
        // doGetInfosPagedList uses the same path with paging and user_id.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance()
                        .getString(R.string.url_base_info);
        System.err.println(url);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, null, false, new KJHttpCallBack(callBack));
    }

    public static void doGetCollectedInfos(PageBean pageBean, String cookie,
            String user_id, CallBack callBack) {

        // Note the parameter order: cookie comes before user_id here, unlike most methods in this
        // class, where ids come before the cookie.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_collect_info);

        HttpParams params = new HttpParams();

        params.put("user_id", user_id);
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /**
     * 获得个人资料 - 听众赞过此文的人
     *
     * @param listener_id
     *            听众id
     * @param pageBean
     *            页码 、 每页个数
     */
    public static void doGetAttitudesUsers(String listener_id,
            PageBean pageBean, String cookie, CallBack callBack) {
        // Paged list on the attitudes-users path + "/" + listener_id. Only pageNo and pageSize go
        // in the query.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_personal_listeners_attitudes_users)
                + "/" + listener_id;

        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());

        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /**
     * 获得个人资料 - 我的关注
     *
     * @param listener_id
     *            听众id
     * @param pageBean
     *            页码 、 每页个数
     */
    public static void doGetAttentionUsers(String listener_id,
            PageBean pageBean, String cookie, CallBack callBack) {
        // Same shape as doGetAttitudesUsers, but on the attention-users path.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication
                        .getInstance()
                        .getString(
                                R.string.url_base_personal_listeners_attention_users)
                + "/" + listener_id;
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());

        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    public static void doGetInfosPagedList(PageBean pageBean, String cookie,
            String user_id, CallBack callBack) {
        // Shares the info path with doGetAllInfos and adds paging and user_id. As in
        // doGetCollectedInfos, cookie comes before user_id in the parameters.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance()
                        .getString(R.string.url_base_info);
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        params.put("user_id", user_id);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 广场评论 */
    public static void doAddInfoComment(InfoCommentVo infoCommentVo,
            String cookie, CallBack callBack) {
        // The info and comments resources are joined with no slash between them, so any separator
        // must already be part of the string resources. A JSON Content-Type header is added on top
        // of the JSON body.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance()
                        .getString(R.string.url_base_info)
                + AppApplication.getInstance().getString(
                        R.string.url_base_comments);
        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(infoCommentVo));
        params.putHeaders("Content-Type", "application/json;charset=UTF-8");
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 删除评论 */
    public static void doDeleteInfoComment(String comment_id, String cookie,
            CallBack callBack) {
        // Same info+comments join, followed by "/" + comment_id. The JSON Content-Type header is
        // sent even though the params carry no fields.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance()
                        .getString(R.string.url_base_info)
                + AppApplication.getInstance().getString(
                        R.string.url_base_comments) + "/" + comment_id;

        HttpParams params = new HttpParams();
        params.putHeaders("Content-Type", "application/json;charset=UTF-8");
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.delete(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 根据info_id获取广场详情 */
    public static void doGetInfoDetail(String info_id, String cookie,
            CallBack callBack) {
        // Detail of one info item: the id is the last path segment, and params are null.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_info)
                + "/" + info_id;
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, null, false, new KJHttpCallBack(callBack));
    }

    /** 更新广场收藏 */
    public static void doUpdateInfoCollection(Favor favor, String cookie,
            CallBack callBack) {
        // Info favorites are posted to the info path + "/favor", a literal suffix rather than a
        // string resource.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(R.string.url_base_info)
                + "/favor";

        HttpParams params = new HttpParams();
        params.putJsonParams(JSON.toJSONString(favor));
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 根据info_id获取广场评论 */
    public static void doGetInfoCommentsPagedList(String info_id,
            String user_id, PageBean pageBean, String cookie, CallBack callBack) {
        // Here the info id sits between the two resources: info path + "/" + info_id + comments
        // path. user_id and paging go in the query.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_info)
                + "/" + info_id
                + AppApplication.getInstance().getString(
                        R.string.url_base_comments);

        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        params.put("user_id", user_id);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 查询所有回复 */
    public static void doGetMyInfoReplyComment(String user_id,
            PageBean pageBean, String cookie, CallBack callBack) {

        // Replies addressed to one user, keyed by user_id in the path and paged in the query.
        String url = AppApplication.getInstance().getString(R.string.url_base)
                + AppApplication.getInstance().getString(
                        R.string.url_base_info_comment_reply)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 开始听众语音聊天计时 */
    public static void doStartListenerSessionTimer(String user_name,
            String listener_id, String cookie, CallBack callBack) {
        // The session-timing calls use the url_base_web prefix. Their body is built by hand with
        // org.json because no domain object is serialized. If a put throws JSONException, the
        // trace is printed and the fields already set are still sent.
        String url = AppApplication.getInstance().getString(
                R.string.url_base_web)
                + AppApplication.getInstance().getString(
                        R.string.url_base_listen_session_start);
        HttpParams params = new HttpParams();
        JSONObject oj = new JSONObject();
        try {
            oj.put("user_name", user_name);
            oj.put("listener_id", listener_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.putJsonParams(oj.toString());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 结束听众语音聊天计时 */
    public static void doEndListenerSessionTimer(String user_name,
            String listener_id, long service_duration, String cookie,
            CallBack callBack) {

        // Same as the start call, plus service_duration as a JSON number. The value is sent as
        // given, with no unit conversion in this code.
        String url = AppApplication.getInstance().getString(
                R.string.url_base_web)
                + AppApplication.getInstance().getString(
                        R.string.url_base_listen_session_end);
        HttpParams params = new HttpParams();
        JSONObject oj = new JSONObject();
        try {
            oj.put("user_name", user_name);
            oj.put("listener_id", listener_id);
            oj.put("service_duration", service_duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.putJsonParams(oj.toString());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.jsonPost(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 根据听众昵称搜索听众 */
    public static void doSearchListener(String nick_name, String cookie,
            CallBack callBack) {
        // Search uses the url prefix and sends nick_name as a query field on a GET.
        String url = AppApplication.getInstance().getString(R.string.url)
                + AppApplication.getInstance().getString(
                        R.string.url_base_search_listener);

        HttpParams params = new HttpParams();
        params.put("nick_name", nick_name);
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获得公告通知 */
    public static void doGetAnnouncementNotice(String user_id, String cookie,
            PageBean pageBean, CallBack callBack) {
        // Announcements sit under url_base_api with paging. Here the cookie comes before pageBean
        // in the parameters.
        String url = AppApplication.getInstance().getString(
                R.string.url_base_api)
                + AppApplication.getInstance().getString(
                        R.string.url_base_notices_announcements)
                + "/" + user_id;
        HttpParams params = new HttpParams();
        params.put("pageNo", pageBean.getPageNo());
        params.put("pageSize", pageBean.getPageSize());
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, params, false, new KJHttpCallBack(callBack));
    }

    /** 获得听众申请通知 */
    public static void doGetListenerApplyNotice(String user_id,
            String cookie, CallBack callBack) {
        // Listener-application notices for one user: a GET with the id in the path and null
        // params.
        String url = AppApplication.getInstance().getString(
                R.string.url_base_api)
                + AppApplication.getInstance().getString(
                        R.string.url_base_notices_listener_apply)
                + "/" + user_id;
        KJHttp kjHttp = getHttp();
        kjHttp.getConfig().setCookieString(cookie);
        kjHttp.get(url, null, false, new KJHttpCallBack(callBack));
    }

    /**
     * Adapter handed to KJHttp for every request. Each override calls the library's own handler
     * first, then forwards the event to the wrapped CallBack. Both success forms are AES-decrypted
     * before forwarding, so the CallBack receives decrypted text, while failures pass their code
     * and message through unchanged.
     */
    public static class KJHttpCallBack extends HttpCallBack {

        /**
         * Must be non-null, because every override dereferences it without a check.
         */
        private CallBack callBack;

        public KJHttpCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onPreStart() {
            super.onPreStart();
            callBack.onPreStart();
        }

        /** 响应内容经AES解密后再回调 */
        @Override
        public void onSuccess(Map<String, String> headers, byte[] t) {
            // The raw bytes become a String through the platform default charset before
            // decryption, and the headers are forwarded as received. Both success overrides
            // decrypt with the same key literal.
            super.onSuccess(headers, t);
            String json = AES.Decrypt(new String(t),
                    "YOUR_AES_KEY");
            callBack.onSuccess(headers, json);
        }

        @Override
        public void onSuccess(String t) {
            // Text-form success: the string is decrypted with the same key, and only the body is
            // forwarded, with no headers.
            super.onSuccess(t);
            String s = AES.Decrypt(t, "YOUR_AES_KEY");
            callBack.onSuccess(s);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Failures are not decrypted. The error number and message reach the CallBack as the
            // library reported them.
            super.onFailure(errorNo, strMsg);
            callBack.onFailure(errorNo, strMsg);
        }

        @Override
        public void onFinish() {
            // Forwarded whichever way the request ended, so the CallBack hears completion after
            // both success and failure.
            super.onFinish();
            callBack.onFinish();
        }
    }

    /**
     * Base listener with logging defaults; callers subclass it and override only the events they
     * need. Overriding onFailure without calling super drops the default network-error toast. Both
     * onSuccess forms exist because KJHttpCallBack forwards whichever form the library delivers.
     */
    public static class CallBack {

        /** 请求开始 */
        public void onPreStart() {
            KLog.debug("请求开始");
        }

        /** 请求成功 */
        public void onSuccess(String t) {
            KLog.debug("请求成功:" + t);
            // Also prints the body to standard output, in addition to the debug log.
            System.out.println("setSexonSuccess:" + t);
        }

        /** 请求成功 */
        public void onSuccess(Map<String, String> headers, String t) {
            KLog.debug("请求成功:" + t);
        }

        /** 请求出错 */
        public void onFailure(int errorNo, String strMsg) {
            KLog.debug("出现异常:errorNo " + errorNo + " strMsg" + strMsg);
            // Shows a fixed toast through ViewInject on every failure, unless a subclass overrides
            // this method.
            ViewInject.toast("网络异常");
        }

        /** 请求完成，不管成功还是失败 */
        public void onFinish() {
            KLog.debug("请求完成，不管成功还是失败");
        }
    }

    /**
     * Mutable paging pair, read by every paged request and sent as pageNo and pageSize. Values are
     * not range-checked, so zero or negative numbers go to the server as given. For example,
     * PageBean(1, 20) sends pageNo=1 and pageSize=20.
     */
    public static class PageBean {

        private int pageNo;
        private int pageSize;

        public PageBean(int pageNo, int pageSize) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
        }

        public int getPageNo() {
            return pageNo;
        }

        /**
         * The setter lets a caller keep one PageBean and move through pages, for example with
         * setPageNo(getPageNo() + 1) before the next request.
         */
        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /**
     * Returns true only when CommonUtils reports no connection, meaning cached data should be
     * read; online it returns false. The offline toast is a side effect, so each call made while
     * offline shows it again.
     */
    public static boolean isUseCache(Context cxt) {
        boolean isUseCache = false;
        // The initial false is overwritten on both branches, so the result depends only on this
        // connectivity check.
        if (CommonUtils.isNetWorkConnected(cxt)) { // 有网络
            KLog.debug("有网络");
            isUseCache = false;
        } else { // 没有网络
            KLog.debug("当前没有网络连接");
            ToastUtils.showLong(cxt, "当前没有网络连接");
            isUseCache = true; // 则取出离线缓存数据
        }
        return isUseCache;
    }
}
