/*
 * Exercises the notice features against the backend reached through HttpHelper: the polling
 * service, the per-type summary list, and each notice page opened in TitleBarActivity_. Tests
 * first seed server data with raw HttpHelper calls, using cookies from direct logins. They then
 * sign in through the base class, open a page as the app does, and poll the list rows until the
 * expected count appears. Reply carries each answer from the HTTP callback thread to the test
 * thread, and get() waits for it. Row texts are read by binding every adapter position to a fresh
 * view, so rows off screen count too.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torririx.windbell.android.adapter.ApplyListenerNoticeAdapter;
import com.torririx.windbell.android.service.NoticeReceiveService_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.android.ui.WallDetailActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.MD5;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.domain.Announcement;
import com.torririx.windbell.model.domain.Apply;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.model.domain.InfoCommentVo;
import com.torririx.windbell.model.domain.ListenerApplyNotice;
import com.torririx.windbell.model.domain.Notice;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.Wall;
import com.torririx.windbell.model.domain.WallComment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/** Issue "Notices": the polling service, the notice lists, announcements. */
public class NoticeTest extends AppTestCase {

    /** One HttpHelper call's decrypted answer (and the cookie a sign-in sets). */
    private static class Reply extends HttpHelper.CallBack {
        /**
         * volatile because onSuccess runs on another thread while the test thread polls body.
         * cookie stays null when the response carries no Set-Cookie header.
         */
        volatile String body, cookie;

        @Override
        public void onSuccess(Map<String, String> headers, String t) {
            // The cookie is written before body, so once get sees a body the cookie is already
            // visible.
            cookie = headers.get("Set-Cookie");
            body = t;
        }

        /**
         * Waits until a reply arrives, then parses it with fastjson.
         */
        JSONObject get() {
            await(() -> body != null);
            return JSON.parseObject(body);
        }
    }

    private static String cookieOf(String phone) {
        Reply r = new Reply();
        // Logs in directly with the MD5 of the password, so a test can hold cookies for two users
        // at once.
        HttpHelper.doLogin(phone, MD5.md5(PASSWORD), r);
        // Waiting on the body makes sure the cookie has been captured before it is returned.
        r.get();
        return r.cookie;
    }

    /** Starts TitleBarActivity_ with the page as the app does and returns it. */
    private static TitleBarActivity_ open(FragmentPages page) {
        // Builds the intent through the same helper the app uses, so the page travels as the app
        // puts it.
        return open(SkipFragmentActivity.createIntentFromFragment(RuntimeEnvironment.getApplication(), TitleBarActivity_.class, page));
    }

    private static TitleBarActivity_ open(Intent intent) {
        return Robolectric.buildActivity(TitleBarActivity_.class, intent).setup().get();
    }

    /** The texts the list's rows show in the view with that id. */
    private static List<String> rows(ListView list, int id) {
        // Each position is bound to a new view, not read from the screen. Rows lacking a view with
        // that id are skipped, and a missing adapter gives an empty list.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static List<String> awaitRows(final ListView list, final int id, final int count) {
        // Polls until exactly count rows match, then reads them once more. A list that passes
        // count without stopping on it never satisfies the wait.
        await(() -> rows(list, id).size() == count);
        return rows(list, id);
    }

    private static String title(TitleBarActivity_ aty) {
        return ((TextView) aty.findViewById(R.id.titlebar_text_title)).getText().toString();
    }

    private static Notice notice(int typeId, String summary, String time) {
        Notice n = new Notice();
        n.setContent_type_id(typeId);
        n.setSummary(summary);
        n.setCreate_time(time);
        return n;
    }

    @Test
    public void theServicePollsNoticesStoresThemPerTypeAndNotifies() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, signIn(LISTENER, PASSWORD)).setup().get();
        // Clicking the notices button only records the service start under Robolectric. The test
        // therefore builds and runs the service itself from that intent.
        click(main, R.id.tv_title_right);
        Intent started = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(NoticeReceiveService_.class.getName(), started.getComponent().getClassName());
        ServiceController<NoticeReceiveService_> service =
                Robolectric.buildService(NoticeReceiveService_.class, started).create().startCommand(0, 1);
        // The finally block destroys the service so its polling stops even when an assertion
        // fails.
        try {
            // the two seeded announcements arrive as one row of type 10 with two unread
            ListView tab = (ListView) main.findViewById(R.id.mLvContent);
            // Both announcements fold into one summary row showing an unread count of 2.
            assertEquals(Arrays.asList("2"), awaitRows(tab, R.id.mTvUnReadNum, 1));
            assertEquals(2, DbHelper.findNewNoticeById("10").getUnread_num());
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = Shadows.shadowOf(nm).getNotification(3);
            assertEquals("官方公告", Shadows.shadowOf(n).getContentTitle().toString());
            // The notification's pending intent holds the intent a tap would send, which opens the
            // notice page in TitleBarActivity_.
            Intent page = Shadows.shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(TitleBarActivity_.class.getName(), page.getComponent().getClassName());
            assertEquals(FragmentPages.Notice_Page.getValue(), page.getIntExtra("yd_content_key", -1));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void tappingASummaryRowClearsItsCountAndOpensItsPage() {
        signIn(LISTENER, PASSWORD);
        // Two notices of type 8 and one of type 10 are saved. The summary keeps one row per type,
        // shows the later type 8 summary, and gives that row an unread count of 2.
        DataManager.getInstance().saveNotice2NewNotice(Arrays.asList(notice(8, "青柠评论了你的心墙", "2026-01-01 10:00:00"),
                notice(8, "阿树评论了你的心墙", "2026-01-01 11:00:00"), notice(10, "社区公约", "2026-01-01 09:00:00")));
        TitleBarActivity_ aty = open(FragmentPages.Notice_Page);
        assertEquals("通知提醒", title(aty));
        ListView list = (ListView) aty.findViewById(R.id.mLvContent);
        // The type 8 row, with its later summary, comes first and the type 10 row second.
        assertEquals(Arrays.asList("阿树评论了你的心墙", "社区公约"), awaitRows(list, R.id.mTvContent, 2));
        assertEquals("2", rows(list, R.id.mTvUnReadNum).get(0));

        // Position 1 is the type 10 row. Clicking it clears only that type's count, so type 8
        // keeps its 2 unread.
        list.performItemClick(null, 1, 0);
        assertEquals(0, DbHelper.findNewNoticeById("10").getUnread_num());
        assertEquals(2, DbHelper.findNewNoticeById("8").getUnread_num());
        Intent next = awaitStarted(aty);
        assertEquals(FragmentPages.Announcement_Notice_Page.getValue(), next.getIntExtra("yd_content_key", -1));
    }

    @Test
    public void wallNoticesListCommentsOnMyPostsAndOpenThePost() {
        // The second account comments on a wall posted by the first, which produces a notice for
        // the first user.
        String mine = cookieOf(LISTENER), theirs = cookieOf("13800000002");
        Wall wall = new Wall();
        wall.setContent("今天有点累");
        Reply wallAdded = new Reply();
        HttpHelper.doAddWall(wall, mine, wallAdded);
        wallAdded.get();
        Reply walls = new Reply();
        HttpHelper.doGetWallsPagedList(new HttpHelper.PageBean(1, 10), "1", mine, walls);
        WallComment comment = new WallComment();
        // The comment targets the wall_id of the first entry on page 1.
        comment.setWall_id(walls.get().getJSONArray("wallDetails").getJSONObject(0).getJSONObject("wall").getString("wall_id"));
        comment.setContent("抱抱你");
        Reply added = new Reply();
        HttpHelper.doAddWallComment(comment, theirs, added);
        added.get();

        // Signing in after seeding makes the notice page fetch as the wall's owner.
        signIn(LISTENER, PASSWORD);
        TitleBarActivity_ aty = open(FragmentPages.Wall_Notice_Page);
        ListView list = (ListView) aty.findViewById(R.id.notice_wall_lv_content);
        assertEquals(Arrays.asList("抱抱你"), awaitRows(list, R.id.item_list_notice_tv_comment_content, 1));
        assertEquals("青柠", rows(list, R.id.item_list_notice_tv_sender_name).get(0));
        assertEquals("今天有点累", rows(list, R.id.item_list_notice_tv_text).get(0));
        // Tapping a comment notice opens the detail of the wall it belongs to.
        list.performItemClick(null, 0, 0);
        assertEquals(WallDetailActivity_.class.getName(), awaitStarted(aty).getComponent().getClassName());
    }

    @Test
    public void articleRepliesArePagedTenAtATime() {
        String mine = cookieOf(LISTENER), theirs = cookieOf("13800000002");
        Reply infos = new Reply();
        HttpHelper.doGetInfosPagedList(new HttpHelper.PageBean(1, 10), mine, "1", infos);
        InfoCommentVo vo = new InfoCommentVo();
        vo.setInfo_id(infos.get().getJSONArray("infos").getJSONObject(0).getString("info_id"));
        vo.setContent("写得真好");
        Reply mineAdded = new Reply();
        // The first user's own comment is posted first. Its comment_id becomes the reply target
        // for all eleven replies, so each one answers that user.
        HttpHelper.doAddInfoComment(vo, mine, mineAdded);
        vo.setReply_comment_id(mineAdded.get().getString("comment_id"));
        // Eleven replies are one more than a page of ten, so the list must load a second page.
        for (int i = 1; i <= 11; i++) {
            vo.setContent("回复" + i);
            Reply r = new Reply();
            HttpHelper.doAddInfoComment(vo, theirs, r);
            r.get();
        }

        signIn(LISTENER, PASSWORD);
        TitleBarActivity_ aty = open(FragmentPages.Article_Notice_Page);
        ListView list = (ListView) aty.findViewById(R.id.notice_article_lv_content);
        // Newest first: the first page holds replies 11 down to 2.
        assertEquals("回复11", awaitRows(list, R.id.item_list_notice_tv_comment_content, 10).get(0));
        assertEquals("你", rows(list, R.id.item_list_notice_tv_reply_name).get(0)); // the reply answers me
        // Scrolls one list height at a time until the last row is visible, which triggers loading
        // the next page.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight());
        }
        // Index 10 is the eleventh row, the oldest reply, which arrived with the second page.
        assertEquals("回复1", awaitRows(list, R.id.item_list_notice_tv_comment_content, 11).get(10));
    }

    @Test
    public void announcementsListAndOpenTheirPageWithTheCookie() {
        signIn(LISTENER, PASSWORD);
        TitleBarActivity_ aty = open(FragmentPages.Announcement_Notice_Page);
        assertEquals("官方公告", title(aty));
        ListView list = (ListView) aty.findViewById(R.id.mLvDatas);
        assertEquals(Arrays.asList("欢迎来到风铃", "社区公约"), awaitRows(list, R.id.mTvTitle, 2));
        assertEquals(Arrays.asList("在这里，你可以找到愿意倾听的人。", "请友善发言，尊重每一位用户。"), rows(list, R.id.mTvContent));

        // Clicks the detail link inside a freshly bound view for position 1. The item's msg_id
        // then forms the expected URL.
        list.getAdapter().getView(1, null, list).findViewById(R.id.mTvClickDetail).performClick();
        String id = ((Announcement) list.getAdapter().getItem(1)).getMsg_id();
        // The started intent is built into a new TitleBarActivity_ showing the article page.
        TitleBarActivity_ detail = open(awaitStarted(aty));
        assertEquals("文章详情", title(detail));
        String url = Shadows.shadowOf((WebView) detail.findViewById(R.id.mWebContent)).getLastLoadedUrl();
        // The web view loads the base URL plus /announcement/ plus the id, and the session cookie
        // must be set for that URL.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_base) + "/announcement/" + id, url);
        assertEquals(AppContext.getCookie(), CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void circleAndFeedbackNoticesComeThroughRetrofit() {
        String mine = cookieOf("13800000003"), theirs = cookieOf("13800000002");
        Group group = new Group();
        group.setGroup_name("夜聊");
        Reply made = new Reply();
        HttpHelper.doAddGroup(group, mine, made);
        Reply joined = new Reply();
        // The group_id from the creation reply is used to add the second account to the group,
        // which produces a circle notice.
        HttpHelper.doAddUserToGroup(made.get().getJSONObject("group").getString("group_id"), "13800000002", theirs, joined);
        joined.get();

        signIn("13800000003", PASSWORD);
        TitleBarActivity_ circle = open(FragmentPages.Circle_Notice_Page);
        assertEquals("圈子通知", title(circle));
        ListView list = (ListView) circle.findViewById(R.id.mLvDatas);
        assertEquals(Arrays.asList("青柠加入了圈子夜聊"), awaitRows(list, R.id.mTvContent, 1));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) circle.findViewById(R.id.mSRefreshLayout);
        // A pull-to-refresh must reload the list and clear the refreshing state.
        pullDown(layout);
        await(() -> !layout.isRefreshing());

        TitleBarActivity_ feedback = open(FragmentPages.FeedBack_Notice_Page);
        assertEquals("反馈通知", title(feedback));
        ListView answers = (ListView) feedback.findViewById(R.id.mLvDatas);
        assertEquals(Arrays.asList("谢谢你的反馈，我们会尽快改进。"), awaitRows(answers, R.id.mTvContent, 1));
        assertEquals("意见反馈", rows(answers, R.id.mTvTitle).get(0));
    }

    @Test
    public void applicationProgressShowsForAPlainUser() {
        UserDetail user = new UserDetail();
        user.setUser_name("13900000009");
        user.setPassword(PASSWORD);
        user.setNick_name("小雨");
        Reply registered = new Reply();
        HttpHelper.doRegister(user, registered);
        // Registration must report success before the new account can apply.
        assertTrue(registered.get().getBoolean("success"));
        Reply applied = new Reply();
        // Applies as a listener with an empty Apply, which creates one progress notice.
        HttpHelper.doApplyListener(new Apply(), cookieOf("13900000009"), applied);
        assertTrue(applied.get().getBoolean("success"));

        signIn("13900000009", PASSWORD);
        TitleBarActivity_ aty = open(FragmentPages.ApplyListener_Notice_Page);
        assertEquals("申请进度通知", title(aty));
        ListView list = (ListView) aty.findViewById(R.id.mLvDatas);
        assertEquals(Arrays.asList("你的申请已提交，正在审核"), awaitRows(list, R.id.mTvContent, 1));
        assertEquals("聆听者申请", rows(list, R.id.mTvTitle).get(0));

        // a notice not handled yet, bound to that reused row, shows no time
        View shown = list.getAdapter().getView(0, null, list);
        // A notice from the server binds with a nonempty time. This view is reused below for a
        // notice that has none.
        assertTrue(((TextView) shown.findViewById(R.id.mTvTime)).length() > 0);
        // Built locally with no time set, so binding it into the reused view must clear the old
        // time text.
        ListenerApplyNotice unhandled = new ListenerApplyNotice();
        unhandled.setTitle("聆听者申请");
        unhandled.setProgress("你的申请已提交，正在审核");
        ((ApplyListenerNoticeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .refresh(Arrays.asList(unhandled));
        // getAdapter returns the header wrapper, so refresh was sent to the wrapped adapter.
        // Passing shown to getView rebinds the recycled view.
        assertEquals("", ((TextView) list.getAdapter().getView(0, shown, list).findViewById(R.id.mTvTime)).getText().toString());
    }
}
