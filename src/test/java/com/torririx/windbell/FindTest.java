package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kesar.library.utils.ActivityStack;
import com.torririx.windbell.android.ui.AddInfoCommentActivity_;
import com.torririx.windbell.android.ui.ArticleDetailActivity_;
import com.torririx.windbell.android.ui.DialogGoShareActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.MyCollectionActivity_;
import com.torririx.windbell.android.ui.UserCommentlActivity_;
import com.torririx.windbell.android.ui.fragment.MainFindFragment;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Favor;
import com.torririx.windbell.model.domain.FindInfo;
import com.torririx.windbell.model.domain.InfoCommentVo;
import com.torririx.windbell.model.domain.UserCommentInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue "Find: articles, comments, collections, sharing". */
public class FindTest extends AppTestCase {

    /**
     * URL the article screen loads into its WebView with an info id appended, e.g. "7" gives
     * "...info_id=7"; the share test also expects it in the shared link.
     */
    private static final String PAGE = "http://127.0.0.1:18765/WindBell/app/info_detail?info_id=";

    @Test
    public void findTabShowsBannerPagedListAndReloads() throws Exception {
        MainActivity_ main = start(MainActivity_.class, signIn(LISTENER, PASSWORD));
        click(main, R.id.bottombar_content_find);
        // The Find fragment's views exist only after the tab switch, so the lookup waits instead
        // of reading them at once.
        await(() -> main.findViewById(R.id.view_pager_content) != null);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.view_pager_content)).getChildAt(0);
        StringBuilder pages = new StringBuilder();
        // Each selected page index is appended as one digit, so "1201" records pages 1, 2, 0, 1 in
        // that order.
        banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                pages.append(page);
            }
        });
        ListView list = list(main, R.id.find_list_content);
        await(() -> rows(list) > 0);
        assertEquals(7, rows(list)); // the first page's items 3-9; 0-2 fill the banner
        assertEquals("和室友好好相处", text(list.getChildAt(1), R.id.wall_detail_tv_title));
        banner.getChildAt(0).performClick();
        assertEquals("学会和压力相处", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        // Timing starts after the first automatic advance, so the bound below covers exactly three
        // further page changes.
        await(() -> pages.length() == 1);
        long start = System.currentTimeMillis();
        for (String seen : new String[]{"12", "120", "1201"}) { // back to the first after the third
            await(() -> pages.toString().equals(seen));
        }
        // Three more changes at the stated pace take about 15 s; the bound leaves slack but fails
        // if rotation is slower or stalls.
        assertTrue(System.currentTimeMillis() - start < 18000); // a page every 5 s
        // The position passed matches the child whose title was checked above, and that row's item
        // carries info id "10".
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("10", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("info_id"));

        // One drag may end before the next page arrives, so the drag repeats each poll; 9 rows
        // means the 7 from page one plus 2 more.
        await(() -> { // scrolled down until "no more" is handled: the footer is gone
            scrollToEnd(list);
            return rows(list) == 9 && list.getFooterViewsCount() == 0;
        });

        // The comment goes straight to the server, so only a real refresh can change the count
        // checked below.
        comment("10", "读完了");
        pullDown((SwipeRefreshLayout) main.findViewById(R.id.find_Swipe_layout));
        await(() -> ((FindInfo) list.getItemAtPosition(1)).getComment_count() == 1);
        scrollToEnd(list); // the first page again, and paging starts over
        // Reaching 9 again shows the second page was requested anew after the refresh, instead of
        // being treated as already exhausted.
        await(() -> rows(list) == 9);
    }

    @Test
    public void articleShowsItsPageCollectsAndShares() {
        signIn(LISTENER, PASSWORD);
        // Clearing the cached detail means the wait below can only pass once this screen has
        // loaded it again.
        AppContext.setArticleDetail(null);
        ArticleDetailActivity_ a = start(ArticleDetailActivity_.class, new Intent()
                .putExtra("title", "学会和压力相处").putExtra("imgUrl", "pic").putExtra("info_id", "7"));
        String url = Shadows.shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(PAGE + "7", url);
        // The screen must copy the session cookie into WebView's CookieManager for exactly the
        // loaded URL.
        assertEquals(AppContext.getCookie(), CookieManager.getInstance().getCookie(url));
        await(() -> AppContext.getArticleDetail() != null);
        assertEquals("学会和压力相处", AppContext.getArticleDetail().getTitle());

        // The collect button toggles: the first tap adds info 7 to the server's collection, the
        // second removes it; both are checked through the collected list.
        click(a, R.id.tv_collect);
        await(() -> "已经收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collected().contains("\"info_id\":\"7\""));
        click(a, R.id.tv_collect);
        await(() -> !collected().contains("\"info_id\":\"7\""));

        click(a, R.id.titlebar_img_share);
        // Robolectric records started activities instead of launching them, so the share dialog is
        // built from the recorded intent.
        DialogGoShareActivity_ share = start(DialogGoShareActivity_.class, Shadows.shadowOf(a).getNextStartedActivity());
        click(share, R.id.iv_wechat_friends);
        // The share is observed through the first log entry under the "ShareSDK" tag, which must
        // carry title, link and platform.
        String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
        assertTrue(shared, shared.contains("title=学会和压力相处") && shared.contains("url=" + PAGE + "7")
                && shared.contains("platform=Wechat"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void commentOnArticleOpensTheListWithIt() {
        signIn(LISTENER, PASSWORD);
        ArticleDetailActivity_ a = start(ArticleDetailActivity_.class, new Intent()
                .putExtra("title", "如何开口说出烦恼").putExtra("imgUrl", "pic").putExtra("info_id", "8"));
        click(a, R.id.tv_write_comment);
        AddInfoCommentActivity_ add = start(AddInfoCommentActivity_.class, Shadows.shadowOf(a).getNextStartedActivity());
        click(add, R.id.titlebar_menu);
        // With nothing typed the screen refuses locally; this toast ends in a full-width
        // exclamation mark, unlike the server's reply below, which tells the two paths apart.
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.wall_add_comment_content, "  "); // the server refuses it: the screen and the text stay
        click(add, R.id.titlebar_menu);
        await(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(add).getNextStartedActivity());
        assertTrue(!add.isFinishing());

        type(add, R.id.wall_add_comment_content, "写得真好");
        click(add, R.id.titlebar_menu);
        // A successful post starts the comment list, which awaitStarted returns as an intent to
        // launch by hand.
        UserCommentlActivity_ comments = start(UserCommentlActivity_.class, awaitStarted(add));
        ListView list = list(comments, R.id.listview_comment);
        await(() -> rows(list) > 0);
        assertEquals(1, rows(list)); // the empty one was never sent
        assertEquals("写得真好", text(list.getChildAt(0), R.id.tv_articledetail_content));

        click(comments, R.id.tv_userReply); // a new comment from the list's own button: the list stays and reloads
        Intent writeIntent = Shadows.shadowOf(comments).getNextStartedActivity();
        // Writing from the list's button must leave the list activity on the app's ActivityStack.
        assertEquals(comments, ActivityStack.create().findActivity(UserCommentlActivity_.class));
        AddInfoCommentActivity_ write = start(AddInfoCommentActivity_.class, writeIntent);
        type(write, R.id.wall_add_comment_content, "再说一句");
        click(write, R.id.titlebar_menu);
        await(write::isFinishing);
        // Results are not routed between separately built activities, so RESULT_OK is delivered by
        // hand to trigger the reload.
        Shadows.shadowOf(comments).receiveResult(writeIntent, Activity.RESULT_OK, null);
        await(() -> rows(list) == 2);
        // New comments come first, so position 0 holds the latest.
        assertEquals("再说一句", item(list, 0).getContent());

        for (int i = 0; i < 2; i++) { // both deleted elsewhere: the reload shows none
            // Ids are read from the list before any reload, so both positions still name the two
            // shown comments.
            String id = item(list, i).getComment_id();
            call(cb -> HttpHelper.doDeleteInfoComment(id, AppContext.getCookie(), cb));
        }
        pullDown((SwipeRefreshLayout) comments.findViewById(R.id.usercomment_Swipe_layout));
        await(() -> rows(list) == 0);
    }

    @Test
    public void commentsPageAndAreRepliedCopiedAndDeleted() {
        signIn("13800000002", PASSWORD);
        // Another account posts 11 comments and the listener one more, making 12: a first page of
        // 10 and 2 more after scrolling.
        for (int i = 1; i <= 11; i++) {
            comment("7", "评论" + i);
        }
        signIn(LISTENER, PASSWORD);
        comment("7", "我的评论");
        UserCommentlActivity_ u = start(UserCommentlActivity_.class, new Intent().putExtra("info_id", "7"));
        ListView list = list(u, R.id.listview_comment);
        await(() -> rows(list) == 10);
        scrollToEnd(list);
        await(() -> rows(list) == 12);

        // Position 0 is the listener's own, newest comment, so position 1 is the other account's
        // latest; its menu must lack the delete choice.
        list.performItemClick(null, 1, 0); // 评论11, not mine: no delete
        assertNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        tapInDialog("复制");
        ClipboardManager cm = (ClipboardManager) u.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("评论11", cm.getPrimaryClip().getItemAt(0).getText().toString());

        list.performItemClick(null, 1, 0);
        tapInDialog("回复");
        Intent replyIntent = Shadows.shadowOf(u).getNextStartedActivity();
        AddInfoCommentActivity_ reply = start(AddInfoCommentActivity_.class, replyIntent);
        // The reply screen's hint names the author of the comment being answered.
        assertEquals("回复:青柠", ((TextView) reply.findViewById(R.id.wall_add_comment_content)).getHint().toString());
        type(reply, R.id.wall_add_comment_content, " "); // refused by the server: not reported as posted
        click(reply, R.id.titlebar_menu);
        await(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!reply.isFinishing());
        type(reply, R.id.wall_add_comment_content, "谢谢");
        click(reply, R.id.titlebar_menu);
        await(reply::isFinishing);
        Shadows.shadowOf(u).receiveResult(replyIntent, Activity.RESULT_OK, null);
        await(() -> "谢谢".equals(item(list, 0).getContent()));
        // Running queued main-thread work lets the adapter bind the new row before its text is
        // read.
        ShadowLooper.idleMainLooper();
        // A reply is shown as its text, two spaces, then "//@", the quoted author, a colon and the
        // quoted comment.
        assertEquals("谢谢  //@青柠:评论11", text(list.getChildAt(0), R.id.tv_articledetail_content));

        // After the reply took position 0, the listener's own comment moved to position 1.
        list.performItemClick(null, 1, 0); // 我的评论
        tapInDialog("删除");
        tapInDialog("确定");
        await(() -> rows(list) == 9);
        // After the delete, the reply stays first and the other account's comment moves up to
        // position 1.
        assertEquals("谢谢", item(list, 0).getContent());
        assertEquals("评论11", item(list, 1).getContent());
    }

    @Test
    public void myCollectionPagesOpensAndUncollects() {
        MainActivity_ main = start(MainActivity_.class, signIn(LISTENER, PASSWORD));
        // Page 1 with 11 infos, one more than the collection screen shows on its first page of 10.
        String page = call(cb -> HttpHelper.doGetInfosPagedList(new HttpHelper.PageBean(1, 11),
                AppContext.getCookie(), AppContext.getUserInfo().getUser_id(), cb));
        for (FindInfo info : JSON.parseObject(page).getJSONArray("infos").toJavaList(FindInfo.class)) {
            Favor favor = new Favor();
            // Both flags set on a Favor for an info id make the server list it among the user's
            // collected infos.
            favor.setIs_attention(true);
            favor.setIs_attitudes(true);
            favor.setObject_id(info.getInfo_id());
            favor.setUser_id(AppContext.getUserInfo().getUser_id());
            call(cb -> HttpHelper.doUpdateInfoCollection(favor, AppContext.getCookie(), cb));
        }
        click(main, R.id.menu_rl_mycollection);
        MyCollectionActivity_ c = start(MyCollectionActivity_.class, awaitStarted(main));
        ListView list = list(c, R.id.find_list_content);
        await(() -> rows(list) == 10);
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Info 7 sits at position 1 in the collection list.
        assertEquals("7", Shadows.shadowOf(c).getNextStartedActivity().getStringExtra("info_id"));
        scrollToEnd(list);
        await(() -> rows(list) == 11);

        // Adapter position of the 11th row: header views come first, then row index 10.
        int last = list.getHeaderViewsCount() + 10;
        String id = ((FindInfo) list.getItemAtPosition(last)).getInfo_id();
        // ListView keeps views only for visible rows, so the adapter position is turned into a
        // child index by subtracting the first visible position.
        list.getChildAt(last - list.getFirstVisiblePosition()).findViewById(R.id.item_list_wall_comment_tv_type).performClick();
        tapInDialog("删除");
        await(() -> rows(list) == 10 && !collected().contains("\"info_id\":\"" + id + "\""));
    }

    @Test
    public void bannerRotationEndsWithTheScreen() {
        // The controller is kept so the activity can be driven through its teardown below.
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class, signIn(LISTENER, PASSWORD)).setup();
        // Rotation threads left by earlier tests are counted as the baseline.
        int timers = bannerTimers();
        click(c.get(), R.id.bottombar_content_find);
        await(() -> bannerTimers() == timers + 1 && rows(list(c.get(), R.id.find_list_content)) > 0);
        // Pausing, stopping and destroying the screen must end its rotation thread, bringing the
        // count back to the baseline.
        c.pause().stop().destroy();
        await(() -> bannerTimers() == timers);
    }

    // ---- helpers ----

    /** Threads now running MainFindFragment's banner rotation. */
    private static int bannerTimers() {
        // A thread counts when any frame on its stack belongs to a class nested in
        // MainFindFragment (a name starting with its own plus "$").
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(MainFindFragment.class.getName() + "$")) {
                    n++;
                    // Stop at the first matching frame, so each thread counts once however many
                    // frames match.
                    break;
                }
            }
        }
        return n;
    }

    interface Req {
        void send(HttpHelper.CallBack cb);
    }

    /** Sends one request through the app's HttpHelper and returns the reply. */
    private static String call(Req req) {
        // A one-slot array lets the callback, which cannot assign a local, hand back the reply.
        String[] out = new String[1];
        req.send(new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                out[0] = t;
            }
        });
        // Only onSuccess is overridden, so a request that never succeeds keeps this waiting for as
        // long as await allows.
        await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Posts a comment directly as the signed-in user, without any screen.
     */
    private static void comment(String infoId, String content) {
        InfoCommentVo vo = new InfoCommentVo();
        vo.setComment_user_id(AppContext.getUserInfo().getUser_id());
        vo.setInfo_id(infoId);
        vo.setContent(content);
        call(cb -> HttpHelper.doAddInfoComment(vo, AppContext.getCookie(), cb));
    }

    /**
     * Raw JSON of the first 20 collected infos; callers search its text for fragments such as
     * "info_id":"7".
     */
    private static String collected() {
        return call(cb -> HttpHelper.doGetCollectedInfos(new HttpHelper.PageBean(1, 20), AppContext.getCookie(),
                AppContext.getUserInfo().getUser_id(), cb));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The list's own rows, without header and footer. */
    private static int rows(ListView list) {
        // A missing list or adapter counts as 0; e.g. a count of 9 with one header and one footer
        // gives 7 rows.
        return list == null || list.getAdapter() == null ? 0
                : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static UserCommentInfo item(ListView list, int position) {
        return (UserCommentInfo) list.getItemAtPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the list up until its last row shows, as a finger does. */
    private static void scrollToEnd(ListView list) {
        // At most 20 drags, stopping early once the last adapter position is visible.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            // Each drag starts at three quarters of the height; for an 800-pixel list that is 600,
            // moved up in 20-pixel steps, 30 moves in all.
            int y = list.getHeight() * 3 / 4;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int dy = 20; dy <= y; dy += 20) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 0, 0));
            // Running queued main-thread work after each drag lets scrolling settle and load-more
            // callbacks fire before the next check.
            ShadowLooper.idleMainLooper();
        }
    }

    private static View findText(View v, String text) {
        // Depth-first search returning the first TextView whose whole text equals the given
        // string, or null if none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapInDialog(String text) {
        // Taps the matching view in the most recent dialog; the text must be present there.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }
}
