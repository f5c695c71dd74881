/*
 * Exercises the wall feature under Robolectric against the stub server: posting, paging and
 * pull-to-refresh on the main wall tab, pictures and the picture viewer, praise, comments,
 * replies, copying, deletion and the user's own wall. Posts are seeded through
 * HttpHelper.doAddWall as the signed-in account before a screen opens, so the lists start with
 * known titles, and the tests expect the last one seeded in row 0. Screens launched for a result
 * are built from the recorded intent and their result is handed back with receiveResult. The lists
 * wrap their adapters, so wrapped unwraps them before rows are read.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kesar.library.utils.AddImageUtils;
import com.torririx.windbell.android.adapter.MainWallAdapter;
import com.torririx.windbell.android.adapter.MyWallAdapter;
import com.torririx.windbell.android.adapter.WallCommentAdapter;
import com.torririx.windbell.android.ui.AddWallCommentActivity_;
import com.torririx.windbell.android.ui.EditWallActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.MyWallActivity_;
import com.torririx.windbell.android.ui.ShowMultiPicsActivity_;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.android.ui.WallDetailActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Wall;
import com.torririx.windbell.model.domain.WallDetail;
import com.torririx.windbell.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11 "The wall: posts, pictures, praise and comments". */
public class WallTest extends AppTestCase {

    /**
     * A picture URL on the stub server; addWall lists it twice in one post to get a two-picture
     * grid.
     */
    private static final String PIC = "http://127.0.0.1:" + StubServer.PORT + "/files/seed.png";

    /** Posts a wall as the signed-in user through HttpHelper.doAddWall. */
    private static void addWall(String title, String pics) {
        Wall wall = new Wall();
        wall.setTitle(title);
        wall.setContent(title + "的内容");
        wall.setUser(AppContext.getUserInfo());
        // pics is a semicolon-separated list of URLs, or null for none, and the same string fills
        // both the original and the thumbnail lists.
        wall.setOrginal_pictures(pics);
        wall.setThumbnail_pictures(pics);
        final boolean[] done = {false};
        // Waits for onFinish before returning, so seeded posts go out one at a time in the order
        // given.
        HttpHelper.doAddWall(wall, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /** Signs in, opens the main screen on the wall tab and waits for its first page. */
    private static MainActivity_ wallTab(String phone) {
        // signIn returns the intent the main screen is built from.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, signIn(phone, PASSWORD)).setup().get();
        click(main, R.id.bottombar_content_wall);
        // The wall adapter stays null until the tab's first page has loaded.
        await(() -> wall(main) != null);
        return main;
    }

    private static MainWallAdapter wall(Activity main) {
        return (MainWallAdapter) wrapped((ListView) main.findViewById(R.id.wall_list_content));
    }

    private static Object wrapped(ListView list) {
        // The adapter is wrapped in a HeaderViewListAdapter because the list has header or footer
        // views; null means no data has been set yet.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String title(Object adapter, int i) {
        return ((WallDetail) ((Adapter) adapter).getItem(i)).getWall().getTitle();
    }

    /** Scrolls the list down to its last row, as a user's drag does. */
    private static void scrollToEnd(ListView list) {
        // Scrolls half the list's height at a time and stops once the last row is visible; the
        // 50-step cap ends the loop if the list cannot move, for example when its height is zero.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    /** Clicks the view showing text in the latest dialog (action sheet or confirmation). */
    private static void choose(String text) {
        // The assertion message is the label, so a missing choice names itself in the failure.
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Returns performClick's result, which is true only when this view itself has a click
            // listener; a clickable parent is not tried.
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ShadowActivity.IntentForResult started(Activity a, Class<?> cls) {
        // Takes the next activity started for a result and checks its class; the returned record
        // keeps the intent that receiveResult needs later.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        // The file holds only the word picture and the name in UTF-8, not image data.
        out.write(("picture " + name).getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void wallTabPagesPullsDownAndShowsPictures() throws Exception {
        signIn(LISTENER, PASSWORD);
        // Eleven posts: one more than the first page holds, leaving one for paging.
        for (int i = 1; i <= 11; i++) {
            addWall("心情" + i, null);
        }
        MainActivity_ main = wallTab(LISTENER);
        ListView list = (ListView) main.findViewById(R.id.wall_list_content);
        // The first page has 10 rows, newest first, so 心情11 leads and 心情1 waits for the next page.
        assertEquals(10, wall(main).getCount());
        assertEquals("心情11", title(wall(main), 0));

        addWall("有图", PIC + ";" + PIC);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) main.findViewById(R.id.wall_Swipe_layout_list);
        // The refresh listener is private, so reflection reads mListener and its onRefresh is
        // called directly, as a pull-down gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        await(() -> "有图".equals(title(wall(main), 0)));

        // getView builds a fresh row for position 0 to reach its picture grid.
        AdapterView<?> grid = (AdapterView<?>) wall(main).getView(0, null, list).findViewById(R.id.item_list_wall_gv_pics);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicks the second picture, position 1, so the viewer opens on page 2 of 2.
        grid.performItemClick(null, 1, 1);
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowMultiPicsActivity_.class.getName(), show.getComponent().getClassName());
        ShowMultiPicsActivity_ pics = open(ShowMultiPicsActivity_.class, show);
        assertEquals("2/2", text(pics, R.id.show_multi_pics_tv_pageno));
        ((ViewGroup) pics.findViewById(R.id.show_multi_pics_viewpager)).getChildAt(0).performClick();
        // Tapping the current page closes the viewer.
        assertTrue(pics.isFinishing());

        // The first scroll to the end loads the next page: 11 seeded posts plus the picture post
        // make 12.
        scrollToEnd(list);
        await(() -> wall(main).getCount() == 12);
        scrollToEnd(list);
        // A second scroll finds no more pages; the footer is removed, and the count stays at 12.
        await(() -> list.getFooterViewsCount() == 0);
        assertEquals(12, wall(main).getCount());
    }

    @Test
    public void writePostWithPicturesShowsItFirst() throws Exception {
        signIn(LISTENER, PASSWORD);
        addWall("旧的", null);
        MainActivity_ main = wallTab(LISTENER);
        click(main, R.id.titlebar_img_message);
        ShadowActivity.IntentForResult started = started(main, EditWallActivity_.class);
        EditWallActivity_ edit = open(EditWallActivity_.class, started.intent);

        // An empty post is refused with the title check first, then the content check once a title
        // is typed.
        click(edit, R.id.edit_wall_tv_send);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_wall_et_title, "新心情");
        click(edit, R.id.edit_wall_tv_send);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_wall_et_content, "今天很好");

        AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.edit_wall_gv_pic);
        // Clicking grid position 0 opens the chooser; after the album pick, position 1 opens it
        // again for the camera.
        grid.performItemClick(null, 0, 0);
        choose("相册");
        File album = file(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(album)));
        grid.performItemClick(null, 1, 1);
        choose("拍照");
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera's picture is written to the exact file AddImageUtils hands to the camera.
        file(AddImageUtils.getPhotoFile().getParentFile(), AddImageUtils.getPhotoFile().getName());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Two pictures give three grid items; the extra item is the one clicked to add another
        // picture.
        assertEquals(3, grid.getAdapter().getCount());

        click(edit, R.id.edit_wall_tv_send);
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Only RESULT_OK with no data reaches the main screen, and that is enough for it to reload
        // the wall.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        await(() -> "新心情".equals(title(wall(main), 0)));
        // Both pictures were uploaded, and the older post moves down to row 1.
        assertEquals(2, ((WallDetail) wall(main).getItem(0)).getOrginal_pictures().size());
        assertEquals("旧的", title(wall(main), 1));
    }

    private static WallCommentAdapter comments(Activity detail) {
        // Returns null until the comment list holds a WallCommentAdapter, so waits can poll it
        // before the first comment loads.
        Object a = wrapped((ListView) detail.findViewById(R.id.wall_detail_lv_comments));
        return a instanceof WallCommentAdapter ? (WallCommentAdapter) a : null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Writes a comment through AddWallCommentActivity_ started by the detail and hands its result back. */
    private static AddWallCommentActivity_ comment(WallDetailActivity_ detail, String content) {
        ShadowActivity.IntentForResult r = started(detail, AddWallCommentActivity_.class);
        AddWallCommentActivity_ add = open(AddWallCommentActivity_.class, r.intent);
        type(add, R.id.wall_add_comment_content, content);
        click(add, R.id.titlebar_menu);
        await(add::isFinishing);
        // Only the result code is handed back, with null data.
        shadowOf(detail).receiveResult(r.intent, shadowOf(add).getResultCode(), null);
        return add;
    }

    /** Taps comment i of the detail's list. */
    private static void tapComment(WallDetailActivity_ detail, int i) {
        ((ListView) detail.findViewById(R.id.wall_detail_lv_comments)).performItemClick(null, i + 1, i + 1);
    }

    @Test
    public void detailPraisesCommentsRepliesCopiesAndDeletesMyComment() {
        signIn(LISTENER, PASSWORD);
        addWall("我的心情", null);
        MainActivity_ main = wallTab(LISTENER);
        ((ListView) main.findViewById(R.id.wall_list_content)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = started(main, WallDetailActivity_.class);
        WallDetailActivity_ detail = open(WallDetailActivity_.class, opened.intent);
        // The detail screen shows the post's content in the view shared with the comment item
        // layout.
        assertEquals("我的心情的内容", text(detail, R.id.item_list_wall_comment_tv_content));

        click(detail, R.id.wall_detail_cb_praise_count);
        await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a praise the count shows 1, so the post had none before.
        assertEquals("1", text(detail, R.id.wall_detail_cb_praise_count));

        click(detail, R.id.wall_detail_btn_comment);
        // comment returns the editor, so its title can be checked after it has finished.
        assertEquals("发评论", text(comment(detail, "第一条"), R.id.titlebar_text_title));
        await(() -> comments(detail) != null && comments(detail).getCount() == 1);
        assertEquals("1", text(detail, R.id.wall_detail_tv_comment_count));

        // tapComment adds one to skip the list's header row, so index 0 is the first comment.
        tapComment(detail, 0);
        choose("回复");
        AddWallCommentActivity_ reply = comment(detail, "第二条");
        // A reply's hint names the author of the comment being answered, here the listener's nick
        // 晚风.
        assertEquals("回复晚风:", ((TextView) reply.findViewById(R.id.wall_add_comment_content)).getHint().toString());
        await(() -> comments(detail).getCount() == 2);
        assertEquals("2", text(detail, R.id.wall_detail_tv_comment_count));
        assertEquals("晚风", comments(detail).getItem(1).getReply_user().getNick_name());

        tapComment(detail, 1);
        choose("复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the comment's text on the system clipboard as the first clip item.
        assertEquals("第二条", cm.getPrimaryClip().getItemAt(0).getText().toString());

        tapComment(detail, 0);
        choose("删除");
        // Deleting asks for confirmation; the deleted comment is the first, so the reply remains.
        choose("确定");
        await(() -> comments(detail).getCount() == 1);
        assertEquals("第二条", comments(detail).getItem(0).getContent());
        assertEquals("1", text(detail, R.id.wall_detail_tv_comment_count));

        // Back press finishes the detail with a result that carries the praise and comment state
        // back to the list row.
        detail.onBackPressed();
        shadowOf(main).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        WallDetail back = wall(main).getItem(0);
        // The row picks up the detail's changes: praised, one praise and one comment left after
        // the deletion.
        assertTrue(back.isIs_attitudes());
        assertEquals(1, back.getWall().getAttitudes_count());
        assertEquals(1, back.getWall().getComment_count());
    }

    @Test
    public void deleteMyPostFromTheListAndFromTheDetail() {
        // Another account posts first, so the list has one row the listener does not own.
        signIn("13800000002", PASSWORD);
        addWall("别人的", null);
        signIn(LISTENER, PASSWORD);
        addWall("第一篇", null);
        addWall("第二篇", null);
        MainActivity_ main = wallTab(LISTENER);
        ListView list = (ListView) main.findViewById(R.id.wall_list_content);
        // Row 2 is the other account's post, the oldest, and its delete view is hidden.
        assertEquals(View.GONE, wall(main).getView(2, null, list).findViewById(R.id.tv_delete).getVisibility());

        // Deletes the newest own post straight from its list row.
        wall(main).getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        choose("确定");
        await(() -> wall(main).getCount() == 2);
        assertEquals("第一篇", title(wall(main), 0));

        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = started(main, WallDetailActivity_.class);
        WallDetailActivity_ detail = open(WallDetailActivity_.class, opened.intent);
        assertEquals("第一篇", text(detail, R.id.wall_detail_tv_title));
        // The detail's delete finishes the screen, and its result makes the list drop that post.
        click(detail, R.id.tv_delete);
        choose("确定");
        await(detail::isFinishing);
        shadowOf(main).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        await(() -> wall(main).getCount() == 1);
        // Only the other account's post remains.
        assertEquals("别人的", title(wall(main), 0));
    }

    @Test
    public void myWallPagesMyPostsAndOpensWallNotices() {
        signIn("13800000002", PASSWORD);
        addWall("别人的", null);
        signIn(LISTENER, PASSWORD);
        for (int i = 1; i <= 11; i++) {
            addWall("我的" + i, null);
        }
        // Opens the user's own wall with an empty intent; it lists only the signed-in account's
        // posts.
        MyWallActivity_ my = open(MyWallActivity_.class, new Intent());
        ListView list = (ListView) my.findViewById(R.id.wall_list_content);
        await(() -> wrapped(list) != null);
        assertEquals(10, ((MyWallAdapter) wrapped(list)).getCount());
        assertEquals("我的11", title(wrapped(list), 0));
        scrollToEnd(list);
        // Paging stops at 11, because the other account's post never appears here.
        await(() -> ((MyWallAdapter) wrapped(list)).getCount() == 11);
        scrollToEnd(list);
        await(() -> list.getFooterViewsCount() == 0);
        assertEquals("我的1", title(wrapped(list), 10));

        // The title bar's clear icon opens the wall-notices page, hosted in TitleBarActivity_.
        click(my, R.id.titlebar_img_clear);
        Intent notices = shadowOf(my).getNextStartedActivity();
        assertEquals(TitleBarActivity_.class.getName(), notices.getComponent().getClassName());
        assertEquals(FragmentPages.Wall_Notice_Page.getValue(), notices.getIntExtra("yd_content_key", -1));
        assertEquals("心墙回复", text(open(TitleBarActivity_.class, notices), R.id.titlebar_text_title));
    }

    @Test
    public void photoViewSampleScreenOpensWithItsMenu() {
        // Sample activity from the photoview library, started with an empty intent.
        uk.co.senab.photoview.MainActivity sample = open(uk.co.senab.photoview.MainActivity.class, new Intent());
        RoboMenu menu = new RoboMenu(sample);
        // Builds the options menu into a RoboMenu and selects its first item; both calls must
        // report that they handled it.
        assertTrue(sample.onCreateOptionsMenu(menu));
        assertTrue(sample.onOptionsItemSelected(menu.getItem(0)));
    }
}
