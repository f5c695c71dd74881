/*
 * Robolectric tests for the listener screens: the home pager of listener cards, detail and
 * evaluation pages, search, followed lists and the signed-in listener's own profile and portrait.
 * Each test signs in through HttpHelper, seeds or reads server state with direct calls wrapped by
 * reply, then opens activities from recorded or built intents and checks views, toasts and
 * AppContext. Several tests stop and restart StubServer to check that a change shown at once is
 * undone when its request fails. Results between activities are delivered by hand with
 * receiveResult.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torririx.windbell.android.ui.AttentMeActivity_;
import com.torririx.windbell.android.adapter.MyAttentionAdapter;
import com.torririx.windbell.android.ui.ChatActivity_;
import com.torririx.windbell.android.ui.ListenDetailActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.MyAttentionActivity_;
import com.torririx.windbell.android.ui.MyDetailsListenerActivity_;
import com.torririx.windbell.android.ui.MyInfoListenerActivity_;
import com.torririx.windbell.android.ui.SearchListenerActivity_;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Evaluation;
import com.torririx.windbell.model.domain.Favor;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue "Listeners": the home tab, details, follow and praise, search, attention, evaluations, own profile. */
public class ListenerTest extends AppTestCase {

    /**
     * Account that signInUser registers as a plain user, apart from the LISTENER account.
     */
    private static final String USER = "13900000009";

    // ---- helpers ----

    /** The reply of a call made through the app's HttpHelper (with the signed-in cookie). */
    private interface Call {
        void run(HttpHelper.CallBack cb);
    }

    /**
     * Blocks by polling until onSuccess fills the slot, then parses the text as org.json.
     */
    private static JSONObject reply(Call call) {
        final String[] out = new String[1];
        call.run(new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                out[0] = t;
            }
        });
        await(() -> out[0] != null);
        try {
            return new JSONObject(out[0]);
        } catch (Exception e) {
            // A reply that is not JSON fails the test instead of returning a half-read value.
            throw new AssertionError(e);
        }
    }

    /** Registers a plain user and signs in; returns the intent of the main screen. */
    private static Intent signInUser() {
        UserDetail u = new UserDetail();
        u.setUser_name(USER);
        u.setPassword(PASSWORD);
        u.setNick_name("小雨");
        // Registration must report success before signing in.
        assertTrue(reply(cb -> HttpHelper.doRegister(u, cb)).optBoolean("success"));
        return signIn(USER, PASSWORD);
    }

    /** The listener as the server shows it to the signed-in user. */
    private static ListenerDetail detail(String name) {
        JSONObject r = reply(cb -> HttpHelper.doGetListenerDetailByUserName(AppContext.getUserInfo().getUser_id(), name,
                AppContext.getCookie(), cb));
        // The reply's listenerDetail field is itself a JSON string and is parsed into the model
        // with fastjson.
        return JSON.parseObject(r.optString("listenerDetail"), ListenerDetail.class);
    }

    private static void evaluate(String listenerId, float attitude, float effect, String title) {
        Evaluation e = new Evaluation();
        e.setListener_id(listenerId);
        e.setAttitude_rank(attitude);
        e.setEffect_rank(effect);
        e.setEvaluation_title(title);
        // Every evaluation gets the same content; only ranks and title vary.
        e.setEvaluation_content("谢谢你听我说");
        assertTrue(reply(cb -> HttpHelper.doAddListenerEvaluate(e, AppContext.getCookie(), cb)).optBoolean("success"));
    }

    /** Opens the home tab and waits for its two batches (the cache request, empty here, and the network one). */
    private static MainActivity_ home(Intent main) {
        // Clearing HttpHelper's cache makes the first (cache) batch empty, so only the network
        // batch supplies cards.
        HttpHelper.getHttp().cleanCache();
        // last[0] is the list last seen and last[1] the first list seen after opening; since marks
        // the time of the last change.
        final Object[] last = {AppContext.getListenerDetails(), null};
        final long[] since = {0};
        MainActivity_ aty = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
        ViewPager pager = (ViewPager) aty.findViewById(R.id.pager);
        await(() -> {
            if (AppContext.getListenerDetails() != last[0]) {
                last[0] = last[1] = AppContext.getListenerDetails();
                since[0] = System.currentTimeMillis();
            }
            // Done once a new list exists and the reference has stayed the same for over a second,
            // so a late second batch cannot replace it mid-test.
            return last[1] != null && System.currentTimeMillis() - since[0] > 1000;
        });
        assertEquals(3, pager.getAdapter().getCount());
        return aty;
    }

    /** The card on screen: the pager page whose name is the current listener's. */
    private static View card(Activity main) {
        // Pager children are only the pages built so far, in no set order, so the card is found by
        // the listener's nickname.
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        String name = shown(main).getListener().getUser().getNick_name();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.item_list_wall_comment_tv_name))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + name);
    }

    private static ListenerDetail shown(Activity main) {
        // The current pager index selects the same entry in AppContext's list of listener details.
        return AppContext.getListenerDetails().get(((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity aty, int id) {
        return text(aty.getWindow().getDecorView(), id);
    }

    private static int image(View root, int id) {
        // Robolectric's shadow gives the resource id the shown drawable was made from, letting
        // icons be compared with R.drawable values.
        return Shadows.shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Types into a field as a user can: only into an enabled one. */
    private static void edit(Activity aty, int id, String text) {
        assertTrue(aty.findViewById(id).isEnabled());
        type(aty, id, text);
    }

    private static ListView awaitRows(Activity aty, int id, int rows) {
        await(() -> {
            ListView l = (ListView) aty.findViewById(id);
            // The count is the adapter's, so header views are included.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == rows;
        });
        return (ListView) aty.findViewById(id);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no reused view, so rows can be read whether or
        // not they are on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent page(FragmentPages page, Bundle data) {
        // Intent that opens TitleBarActivity_ hosting the given fragment page with the given
        // arguments.
        return SkipFragmentActivity.createIntentFromFragment(RuntimeEnvironment.getApplication(), TitleBarActivity_.class, page, data);
    }

    private static void clickItem(ListView list, int position) {
        // The position is passed as both position and id.
        list.performItemClick(row(list, position), position, position);
    }

    // ---- jobs ----

    @Test
    public void homeTabShowsCardsLoadsANewBatchPastTheLastAndOpensChat() {
        MainActivity_ main = home(signInUser());
        ListenerDetail first = shown(main);
        assertEquals("擅长领域:" + first.getListener().getListener_field(), text(card(main), R.id.tv_chat_listen));
        assertEquals(first.getListener().getUser().getSignature(), text(card(main), R.id.tv_signature));

        List<ListenerDetail> batch = AppContext.getListenerDetails();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Jump to the last of the three pages without animation, then fake-drag left past it.
        pager.setCurrentItem(2, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        // Dragging past the last card shows a loading dialog while a new batch is fetched.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A new list reference proves a new batch replaced the old one; the pager then returns to
        // page 0.
        await(() -> AppContext.getListenerDetails() != batch && !loading.isShowing());
        assertEquals(0, pager.getCurrentItem());

        card(main).findViewById(R.id.iv_chat).performClick();
        Intent chat = awaitStarted(main);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the listener's user name as "username".
        assertEquals(shown(main).getListener().getUser().getUser_name(), chat.getStringExtra("username"));
    }

    @Test
    public void followAndPraiseOnACardAreRecordedAndAFailedCallPutsThemBack() {
        MainActivity_ main = home(signInUser());
        ListenerDetail c = shown(main);
        // Following changes the model at once, before the server answers: flag set and count 1.
        card(main).findViewById(R.id.iv_attention).performClick();
        assertTrue(c.isIs_attention());
        assertEquals(1, c.getListener().getAttention_count());
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.list_chat_attention_after, image(card(main), R.id.iv_attention));
        assertTrue(detail(c.getListener().getUser().getUser_name()).isIs_attention());

        // With the server stopped the praise request fails, so the flag shown at once must revert,
        // along with the count and icon.
        StubServer.stop();
        card(main).findViewById(R.id.iv_admit).performClick();
        assertTrue(c.isIs_attitudes());
        await(() -> !c.isIs_attitudes());
        StubServer.start();
        assertEquals(0, c.getListener().getAttitudes_count());
        assertEquals(R.drawable.selector_btn_admit, image(card(main), R.id.iv_admit));
    }

    @Test
    public void detailShowsProfileAndEvaluationsAndBackReturnsTheChangeToTheCard() {
        MainActivity_ main = home(signInUser());
        ListenerDetail c = shown(main);
        // Ranks 4 and 5 are sent before the detail opens, so its first load includes them.
        evaluate(c.getListener().getListener_id(), 4, 5, "很耐心");
        card(main).performClick();
        Intent intent = awaitStarted(main);
        ListenDetailActivity_ d = open(ListenDetailActivity_.class, intent);
        await(() -> c.getListener().getUser().getNick_name().equals(text(d, R.id.listenerdetail_item_tv_name)));
        assertEquals(c.getListener().getUser().getSignature(), text(d, R.id.listenerdetail_intro_tv_signature));

        click(d, R.id.listenerdetail_tv_evaluation);
        ListView list = awaitRows(d, R.id.listenerdetail_lv_evaluation, 1);
        View row = row(list, 0);
        assertEquals("很耐心", text(row, R.id.listenerdetail_lv_item_title));
        assertEquals("小雨", text(row, R.id.listenerdetail_lv_item_author));
        // The row's rating is the mean of the two ranks: (4 + 5) / 2 = 4.5.
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.listenerdetail_lv_item_ratingbar_rank)).getRating(), 0.01f);
        // Bars show each rank as a percentage of five stars: 4 gives 80 and 5 gives 100.
        assertEquals(80, ((ProgressBar) d.findViewById(R.id.progressbar_attitude)).getProgress());
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.progressbar_effect)).getProgress());

        click(d, R.id.listenerdetail_rb_collection);
        assertEquals("已关注(1)", text(d, R.id.listenerdetail_rb_collection));
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        click(d, R.id.titlebar_img_back);
        // Back sets a result intent; delivering it to the main screen must update the card's model
        // and icon.
        Shadows.shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Shadows.shadowOf(d).getResultIntent());
        assertTrue(shown(main).isIs_attention());
        assertEquals(R.drawable.list_chat_attention_after, image(card(main), R.id.iv_attention));
    }

    @Test
    public void aFailedFollowOrPraiseOnTheDetailPutsThemBack() {
        signInUser();
        ListenDetailActivity_ d = open(ListenDetailActivity_.class, new Intent().putExtra("chat_name", LISTENER));
        await(() -> "晚风".equals(text(d, R.id.listenerdetail_item_tv_name)));
        // Stopping the server before the second page opens makes its detail request fail.
        StubServer.stop();
        // a detail page whose request fails: its buttons do nothing until a detail is there
        ListenDetailActivity_ none = open(ListenDetailActivity_.class, new Intent().putExtra("chat_name", LISTENER).putExtra("touch_isPage", true));
        click(none, R.id.listenerdetail_rb_collection);
        click(none, R.id.listenerdetail_rb_praise);
        click(none, R.id.listenerdetail_btn_chat);
        assertFalse(none.isFinishing());
        // On the first page, with the server down, both taps first show their new state, then
        // revert to zero counts.
        click(d, R.id.listenerdetail_rb_collection);
        click(d, R.id.listenerdetail_rb_praise);
        assertEquals("已关注(1)", text(d, R.id.listenerdetail_rb_collection));
        await(() -> text(d, R.id.listenerdetail_rb_collection).endsWith("(0)") && " 0 ".equals(text(d, R.id.listenerdetail_rb_praise)));
        StubServer.start();
        // Once the server is back the same tap is recorded and the server agrees.
        click(d, R.id.listenerdetail_rb_collection);
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注(1)", text(d, R.id.listenerdetail_rb_collection));
        assertTrue(detail(LISTENER).isIs_attention());
    }

    @Test
    public void searchFindsListenersByNicknameAndOpensChat() {
        signInUser();
        SearchListenerActivity_ s = open(SearchListenerActivity_.class, new Intent());
        type(s, R.id.search_et, "青");
        // The search matches by part of a nickname and shows one online listener.
        ListView list = awaitRows(s, R.id.search_lv_result, 1);
        assertEquals("青柠", text(row(list, 0), R.id.item_list_wall_comment_tv_name));
        assertEquals("[在线]", text(row(list, 0), R.id.titlbar_chat_state));
        clickItem(list, 0);
        Intent chat = awaitStarted(s);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("username"));

        type(s, R.id.search_et, "无此人");
        // No match shows the no-result text and hides the list.
        await(() -> s.findViewById(R.id.search_tv_noresult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        type(s, R.id.search_et, "青");
        await(() -> list.getVisibility() == View.VISIBLE);
        type(s, R.id.search_et, " ");
        // A blank query switches to the no-result state at once, with no wait for a request.
        assertEquals(View.VISIBLE, s.findViewById(R.id.search_tv_noresult).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void myAttentionListsTheListenersIFollowAndOpensTheDetail() {
        signInUser();
        Favor f = new Favor();
        f.setObject_id(detail("13800000003").getListener().getListener_id());
        f.setUser_id(AppContext.getUserInfo().getUser_id());
        f.setIs_attention(true);
        // The follow is recorded straight on the server before the attention screen opens.
        assertTrue(reply(cb -> HttpHelper.doUpdateListenerFaver(f, AppContext.getCookie(), cb)).optBoolean("success"));
        MyAttentionActivity_ a = open(MyAttentionActivity_.class, new Intent());
        ListView list = awaitRows(a, R.id.wall_detail_lv_comments, 1);
        View shown = row(list, 0);
        assertEquals("阿树", text(shown, R.id.item_list_wall_comment_tv_name));
        clickItem(list, 0);
        Intent next = awaitStarted(a);
        assertEquals(ListenDetailActivity_.class.getName(), next.getComponent().getClassName());
        // A row opens the listener's detail, passing the user name as "chat_name".
        assertEquals("13800000003", next.getStringExtra("chat_name"));

        // a listener with no field yet, bound to that reused row, shows none
        assertEquals("人际关系", text(shown, R.id.tv_message));
        // A JSON round trip copies the adapter's item, so clearing the field does not alter the
        // object already bound to the row.
        Listener noField = JSON.parseObject(JSON.toJSONString(list.getItemAtPosition(0)), Listener.class);
        noField.setListener_field(null);
        ((MyAttentionAdapter) list.getAdapter()).refresh(Arrays.asList(noField));
        // Passing the earlier row as the reused view checks that binding clears text left from the
        // previous listener.
        assertEquals("", text(list.getAdapter().getView(0, shown, list), R.id.tv_message));
    }

    @Test
    public void evaluateSendsStarsAndTextAndRefusesAnEmptyTitle() {
        signInUser();
        String id = detail(LISTENER).getListener().getListener_id();
        Bundle data = new Bundle();
        data.putString("listener_id", id);
        // The message id must come back in the result intent; the session id only rides along.
        data.putString("EMMsgId", "m1");
        data.putString("session_id", "s1");
        TitleBarActivity_ e = open(TitleBarActivity_.class, page(FragmentPages.Evaluation_Listener_Page, data));
        ((RatingBar) e.findViewById(R.id.listener_evaluate_ratingbar_attitude)).setRating(3);
        ((RatingBar) e.findViewById(R.id.listener_evaluate_ratingbar_effect)).setRating(5);
        type(e, R.id.listener_evaluate_et_content, "聊完轻松多了");
        click(e, R.id.listener_evaluate_bottom_btn_finish);
        // A missing title is refused locally with a toast, and the page stays open.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());

        type(e, R.id.listener_evaluate_et_title, "谢谢");
        click(e, R.id.listener_evaluate_bottom_btn_finish);
        await(e::isFinishing);
        assertEquals("m1", Shadows.shadowOf(e).getResultIntent().getStringExtra("EMMsgId"));
        JSONObject got = reply(cb -> HttpHelper.doGetAllListenerEvaluates(id, AppContext.getCookie(), cb));
        // The saved evaluation is read back from the server to check its title and attitude rank.
        Evaluation saved = JSON.parseArray(got.optString("evaluations"), Evaluation.class).get(0);
        assertEquals("谢谢", saved.getEvaluation_title());
        assertEquals(3f, saved.getAttitude_rank(), 0.01f);
    }

    @Test
    public void myEvaluationsShowTheEvaluationsOfMe() {
        signInUser();
        String id = detail(LISTENER).getListener().getListener_id();
        evaluate(id, 4, 3, "很温暖");
        // Signing in as the listener shows the evaluations made of that account.
        signIn(LISTENER, PASSWORD);
        Bundle data = new Bundle();
        data.putString("listener", id);
        TitleBarActivity_ p = open(TitleBarActivity_.class, page(FragmentPages.MyEvaluate_Page, data));
        ListView list = awaitRows(p, R.id.wall_detail_lv_comments, 2); // the header and one row
        assertEquals("很温暖", text(row(list, 1), R.id.listenerdetail_lv_item_title));
        // The header row shows ranks as percentages: attitude 4 gives 80 and effect 3 gives 60.
        assertEquals(80, ((ProgressBar) row(list, 0).findViewById(R.id.pb_attitude)).getProgress());
        assertEquals(60, ((ProgressBar) row(list, 0).findViewById(R.id.pb_effect)).getProgress());

        // A second evaluation from the plain user must appear after the pull-down: header plus two
        // rows.
        signIn(USER, PASSWORD);
        evaluate(id, 5, 5, "再聊聊");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) p.findViewById(R.id.myevaluate_Swipe_layout);
        pullDown(layout); // reloads, and the spinner stops
        awaitRows(p, R.id.wall_detail_lv_comments, 3);
        await(() -> !layout.isRefreshing());
    }

    @Test
    public void ownProfileShowsMyDetailsAndEditingSavesThem() {
        signIn(LISTENER, PASSWORD);
        MyInfoListenerActivity_ me = open(MyInfoListenerActivity_.class, new Intent());
        await(() -> "晚风".equals(text(me, R.id.listenerdetail_item_tv_name)));
        assertEquals("愿意听你慢慢说", text(me, R.id.listenerdetail_intro_tv_signature));
        click(me, R.id.btn_myinfo_details);
        // The details button starts the edit screen, which is launched by hand from the recorded
        // intent.
        MyDetailsListenerActivity_ ed = open(MyDetailsListenerActivity_.class, awaitStarted(me));
        assertEquals("星河大学", text(ed, R.id.mydetails_tv_school));
        edit(ed, R.id.mydetails_tv_nickname, "晚风徐徐");
        edit(ed, R.id.mydetails_tv_school, "星海大学");
        click(ed, R.id.tv_edit);
        await(ed::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server must hold the new nickname and school after saving.
        ListenerDetail saved = detail(LISTENER);
        assertEquals("晚风徐徐", saved.getListener().getUser().getNick_name());
        assertEquals("星海大学", saved.getListener().getUserDetail().getSchool());

        // a detail without the Listener's UserInfo, or without the Listener: edit sends nothing, the page stays
        saved.getListener().setUser(null);
        // Both incomplete details must leave the edit screen open.
        for (ListenerDetail part : new ListenerDetail[]{saved, new ListenerDetail()}) {
            MyDetailsListenerActivity_ e = open(MyDetailsListenerActivity_.class, new Intent().putExtra("listenerDetail", part));
            click(e, R.id.tv_edit);
            assertFalse(e.isFinishing());
        }
        // The server still holds the earlier nickname, so neither incomplete edit was sent.
        assertEquals("晚风徐徐", detail(LISTENER).getListener().getUser().getNick_name());
    }

    @Test
    public void ownPortraitGoesThroughTheCropPageAndIsSaved() throws Exception {
        signIn(LISTENER, PASSWORD);
        MyInfoListenerActivity_ me = open(MyInfoListenerActivity_.class, new Intent());
        await(() -> "晚风".equals(text(me, R.id.listenerdetail_item_tv_name)));
        click(me, R.id.iv_portrait);
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick(); // 相册
        Intent album = awaitStarted(me);
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // Writes the embedded image bytes to me.png in the cache dir so the album result can point
        // at a real file.
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        // Returning the file's Uri from the album makes the profile screen start the crop page.
        Shadows.shadowOf(me).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
        Intent crop = awaitStarted(me);
        TitleBarActivity_ clip = open(TitleBarActivity_.class, crop);
        // Waits until any loading dialog on the crop page is gone before cropping.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        click(clip, R.id.clip_image_btn);
        await(clip::isFinishing);
        // The crop result goes back to the profile screen, which uploads the portrait and stores
        // its new URL.
        Shadows.shadowOf(me).receiveResult(crop, Activity.RESULT_OK, Shadows.shadowOf(clip).getResultIntent());
        String url = AppContext.getUserInfo().getPortrait();
        assertTrue(url.startsWith("http://127.0.0.1"));
        assertEquals(url, detail(LISTENER).getListener().getUser().getPortrait());
    }

    @Test
    public void myListenPageAndAttentMeOpen() {
        signIn(LISTENER, PASSWORD);
        // The page opens with no arguments and shows its own title string.
        TitleBarActivity_ p = open(TitleBarActivity_.class, page(FragmentPages.MyListener_Page, null));
        assertEquals(p.getString(R.string.mylisten_title), text(p, R.id.titlebar_text_title));
        AttentMeActivity_ a = open(AttentMeActivity_.class, new Intent());
        // The attention-me screen's adapter holds 5 entries.
        assertEquals(5, ((ListView) a.findViewById(R.id.wall_detail_lv_comments)).getAdapter().getCount());
    }
}
