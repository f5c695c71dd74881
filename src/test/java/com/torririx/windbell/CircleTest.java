/*
 * Robolectric tests cover the circle (group) screens: paged circle lists, search, creating a
 * circle, joining and leaving through the intro screen, the owner's exit rule, the "my circles"
 * list, member-only chat delivery, and a circle the server cannot find. The helpers create and
 * read groups through HttpHelper using the cookie of whichever user signed in last, so the order
 * of signIn calls decides who owns a circle and who is only a visitor. Each test opens screens
 * with Robolectric, drives taps and typing, and checks the intents started, toasts shown and the
 * server's group detail.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.android.ui.ChatActivity_;
import com.torririx.windbell.android.ui.CircleIntroActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.MyCircleActivity_;
import com.torririx.windbell.android.ui.SearchActivity_;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.parser.CircleParser;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Group;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue "Circles (groups) and circle chat". */
public class CircleTest extends AppTestCase {

    /** Runs an HttpHelper call and returns the group in its reply. */
    private static Group group(Consumer<HttpHelper.CallBack> call) {
        // A one-element array lets the anonymous callback hand the reply back, since a captured
        // local must be effectively final.
        final String[] reply = new String[1];
        // Only onSuccess is overridden, so a failed request never fills the reply and the wait
        // below is left to end however await ends.
        call.accept(new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                reply[0] = t;
            }
        });
        await(() -> reply[0] != null);
        try {
            // optString with a null default passes null to the parser when the reply has no
            // "group" key.
            return CircleParser.getGroup(new JSONObject(reply[0]).optString("group", null));
        } catch (Exception e) {
            // Parse errors are rethrown as AssertionError so the test fails instead of declaring a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static Group addGroup(String name) {
        Group g = new Group();
        g.setGroup_name(name);
        g.setDescription(name + "的简介");
        // A cycle time of -1 pairs with the permanent type; the new-circle test shows that a timed
        // circle instead stores its length in hours.
        g.setCycle_time(-1);
        g.setGroup_type("永久群");
        // The cookie belongs to whoever signed in last, so that user becomes the circle's owner.
        return group(cb -> HttpHelper.doAddGroup(g, AppContext.getCookie(), cb));
    }

    private static Group detail(String id) {
        return group(cb -> HttpHelper.doGetGroupDetail(id, AppContext.getCookie(), cb));
    }

    /** Signs in and starts the main screen, which logs in to the IM service. */
    private static void signInIM(String phone) {
        // setup() runs create, start and resume, so the main screen's IM login runs before this
        // returns.
        Robolectric.buildActivity(MainActivity_.class, signIn(phone, PASSWORD)).setup();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The returned activity has already been through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static TitleBarActivity_ page(FragmentPages page) {
        return open(TitleBarActivity_.class, SkipFragmentActivity.createIntentFromFragment(
                RuntimeEnvironment.getApplication(), TitleBarActivity_.class, page));
    }

    private static int rows(ListView lv) {
        // Header and footer views are subtracted so only data rows count, and a list with no
        // adapter counts 0; a list with one header and six groups reports a count of 7 and returns
        // 6.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Waits for the first page of rows, scrolls to the list's end, and waits for the next page. */
    private static void awaitPages(final ListView lv, final int total) {
        // The first page holds 5 rows, and scrolling one list height reaches the end and loads the
        // rest, so a total of 6 means the second page holds one row.
        await(() -> rows(lv) == 5);
        lv.scrollListBy(lv.getHeight());
        await(() -> rows(lv) == total);
    }

    private static void clickText(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // This throws IndexOutOfBoundsException when no view shows the text, which fails the test.
        found.get(0).performClick();
    }

    private static Intent chatIntent(Group g) {
        // A bare activity serves as the launcher, and its shadow captures the intent that
        // ChatActivity.startActivity builds without running the chat screen.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startActivity(launcher, g);
        return Shadows.shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void circleListPagesSearchesOpensChatAndNewCircle() {
        signIn(LISTENER, PASSWORD);
        // Groups come back newest first behind a header at position 0: position 1 holds 圈子6 and
        // position 6 holds 圈子1.
        for (int i = 1; i <= 6; i++) addGroup("圈子" + i);
        TitleBarActivity_ a = page(FragmentPages.Main_Circle_Page);
        ListView lv = (ListView) a.findViewById(R.id.chat_list_content);
        awaitPages(lv, 6);
        assertEquals("圈子6", ((Group) lv.getItemAtPosition(1)).getGroup_name());
        assertEquals("圈子1", ((Group) lv.getItemAtPosition(6)).getGroup_name());

        click(a, R.id.circle_search);
        assertEquals(SearchActivity_.class.getName(), awaitStarted(a).getComponent().getClassName());
        // The item click goes to the circle list, which is still on screen after search was
        // launched, and opens the chat for row 2.
        lv.performItemClick(null, 2, 0);
        Intent chat = awaitStarted(a);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(((Group) lv.getItemAtPosition(2)).getGroup_id(), chat.getStringExtra("groupid"));
        a.onMenuClick();
        // The menu action opens the new-circle page, identified by the page value in the
        // yd_content_key extra.
        assertEquals(FragmentPages.New_Circle_Page.getValue(), awaitStarted(a).getIntExtra("yd_content_key", 0));
    }

    @Test
    public void newCircleRefusesEmptyNameAndOpensTheNewChat() {
        signIn(LISTENER, PASSWORD);
        TitleBarActivity_ a = page(FragmentPages.New_Circle_Page);
        click(a, R.id.new_circle_btn_finish);
        // An empty name is refused with a toast and no circle is created.
        assertEquals("圈子名不能为空", ShadowToast.getTextOfLatestToast());

        type(a, R.id.new_circle_et_circle_name, "夜聊");
        type(a, R.id.new_circle_et_circle_description, "睡不着的人");
        // This radio button opens a dialog with day and hour pickers for the circle's lifetime.
        click(a, R.id.new_circle_rb_circle_period_no);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) d.findViewById(R.id.numpicker_days)).setValue(1);
        ((NumberPicker) d.findViewById(R.id.numpicker_hours)).setValue(6);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's positive button before the
        // finish tap.
        ShadowLooper.idleMainLooper();
        click(a, R.id.new_circle_btn_finish);
        Intent chat = awaitStarted(a);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The new-circle page finishes once it has started the chat.
        assertTrue(a.isFinishing());
        Group g = detail(chat.getStringExtra("groupid"));
        assertEquals("夜聊", g.getGroup_name());
        // 1 day and 6 hours give 24 × 1 + 6 = 30, so the cycle time is kept in hours and the
        // circle gets the temporary type.
        assertEquals(30, g.getCycle_time());
        assertEquals("临时群", g.getGroup_type());
    }

    @Test
    public void introShowsTheCircleJoinsAndLeaves() {
        signIn(LISTENER, PASSWORD);
        Group g = addGroup("晚安");
        // A second user signs in so the circle is seen by someone who is not its owner or a
        // member.
        signIn("13800000002", PASSWORD);
        TitleBarActivity_ list = page(FragmentPages.Main_Circle_Page);
        final ListView lv = (ListView) list.findViewById(R.id.chat_list_content);
        await(() -> rows(lv) == 1);
        // For a non-member, tapping the circle opens its intro rather than its chat.
        lv.performItemClick(null, 1, 0);
        CircleIntroActivity_ intro = open(CircleIntroActivity_.class, awaitStarted(list));
        assertEquals("晚安", ((TextView) intro.findViewById(R.id.titlebar_text_title)).getText().toString());
        assertEquals("晚风", ((TextView) intro.findViewById(R.id.tv_circle_owner_content)).getText().toString());
        // Only the owner is a member before the join.
        assertEquals("1", ((TextView) intro.findViewById(R.id.tv_circle_affiliations_content)).getText().toString());
        assertEquals("永久", ((TextView) intro.findViewById(R.id.tv_circle_countdown_content)).getText().toString());
        click(intro, R.id.tv_circle_add);
        ChatActivity_ chat = open(ChatActivity_.class, awaitStarted(intro));
        // Joining from the intro opens the chat and raises the server's member count to 2.
        assertEquals(2, detail(g.getGroup_id()).getAffiliations_count());

        // leave, from the chat's title
        click(chat, R.id.titlebar_img);
        intro = open(CircleIntroActivity_.class, awaitStarted(chat));
        click(intro, R.id.titlebar_img_share);
        clickText(ShadowDialog.getLatestDialog(), "退出圈子");
        // The left button of the confirm dialog carries out the exit.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_left).performClick();
        final TextView count = (TextView) intro.findViewById(R.id.tv_circle_affiliations_content);
        // The member count on the intro screen is refreshed asynchronously after the exit request.
        await(() -> "1".equals(count.getText().toString()));
        assertEquals(1, detail(g.getGroup_id()).getAffiliations_count());
        intro.onBackPressed();
        // Going back from the intro after leaving sets the result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(intro).getResultCode());
    }

    @Test
    public void ownerCannotLeave() {
        signIn(LISTENER, PASSWORD);
        Group g = addGroup("晚安");
        ChatActivity_ chat = open(ChatActivity_.class, chatIntent(g));
        click(chat, R.id.titlebar_img);
        CircleIntroActivity_ intro = open(CircleIntroActivity_.class, awaitStarted(chat));
        click(intro, R.id.titlebar_img_share);
        clickText(ShadowDialog.getLatestDialog(), "退出圈子");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_left).performClick();
        // The same exit path used by the owner ends in a refusal toast, and the owner stays in the
        // circle.
        assertEquals("你是圈主，不能退出圈子", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCirclesArePagedAndOpenTheChat() {
        signIn("13800000002", PASSWORD);
        // Another user's circle is created first; the wait for exactly 6 rows shows that it is
        // left out of this user's list.
        addGroup("别人的圈子");
        signIn(LISTENER, PASSWORD);
        for (int i = 1; i <= 6; i++) addGroup("我的" + i);
        MyCircleActivity_ a = open(MyCircleActivity_.class, new Intent());
        ListView lv = (ListView) a.findViewById(R.id.chat_list_content);
        awaitPages(lv, 6);
        assertEquals("我的1", ((Group) lv.getItemAtPosition(6)).getGroup_name());
        lv.performItemClick(null, 1, 0);
        Intent chat = awaitStarted(a);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(((Group) lv.getItemAtPosition(1)).getGroup_id(), chat.getStringExtra("groupid"));
    }

    @Test
    public void circleMessageReachesItsMembersOnly() {
        signIn(LISTENER, PASSWORD);
        final Group g = addGroup("树洞");
        signIn("13800000002", PASSWORD);
        // The second user joins the circle; the group returned by this call is not used.
        group(cb -> HttpHelper.doAddUserToGroup(g.getGroup_id(), "13800000002", AppContext.getCookie(), cb));

        // Each chat user first signs in through the main screen so the IM login has run before any
        // message is sent or read.
        signInIM(LISTENER);
        ChatActivity_ chat = open(ChatActivity_.class, chatIntent(g));
        type(chat, R.id.chat_et_chatmessage, "大家好");
        click(chat, R.id.chat_btn_send_message);

        signInIM("13800000003");
        chat = open(ChatActivity_.class, chatIntent(g));
        // 13800000003 never joined, so the chat opens with no messages.
        assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list_content)).getAdapter().getCount());
        signInIM("13800000002");
        chat = open(ChatActivity_.class, chatIntent(g));
        ListView lv = (ListView) chat.findViewById(R.id.chat_list_content);
        // The member sees the sent text as the first message of the chat.
        assertEquals("大家好", ((TextMessageBody) ((EMMessage) lv.getAdapter().getItem(0)).getBody()).getMessage());
    }

    @Test
    public void theAvatarOfACircleThatIsGoneOpensNoIntro() {
        signIn(LISTENER, PASSWORD);
        Group gone = new Group(); // a circle the server no longer has
        gone.setGroup_id("0");
        gone.setGroup_name("旧圈子");
        ChatActivity_ chat = open(ChatActivity_.class, chatIntent(gone));
        // Tapping the title avatar requests the circle's detail, which fails for this id and shows
        // a toast.
        click(chat, R.id.titlebar_img);
        await(() -> "圈子不存在或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // No intro screen is started when the circle cannot be found.
        assertNull(Shadows.shadowOf(chat).getNextStartedActivity());
    }
}
