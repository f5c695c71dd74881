/*
 * Drives the main screen, its side menu, the settings screens and a few small screens through
 * Robolectric, then checks titles, started screens, toasts, dialogs and stored state. Most tests
 * sign in through the base class helpers and build an activity with setup(). They then click views
 * and read the started intent through opens or awaitStarted. Each title check after a tab click
 * idles the main looper first, so queued fragment work has run. The update stub and the
 * new-version flag are static state shared by every test, so the @After method resets both to keep
 * one test's version check from leaking into the next.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.pgyersdk.update.PgyUpdateManager;
import com.torririx.windbell.android.service.NoticeReceiveService_;
import com.torririx.windbell.android.ui.*;
import com.torririx.windbell.android.ui.fragment.MainChatFragment_;
import com.torririx.windbell.android.ui.fragment.MainWallFragment_;
import com.torririx.windbell.common.AppConfig;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.helper.NotificationHelper;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.PersonConfig;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.UserDetail;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue "Main frame, side menu and settings". */
public class MainFrameTest extends AppTestCase {

    /**
     * Runs after every test, because versionCheck leaves a pending update in the stub and sets the
     * static new-version flag, which later tests would otherwise see.
     */
    @After
    public void noUpdate() {
        // Passing null clears any update JSON fed to the stub, so the next check reports no new
        // version.
        PgyUpdateManager.setUpdate(null);
        AppConfig.HasNewVersion = false;
    }

    /**
     * Builds MainActivity_ from the intent that signIn returns for the given phone. It runs the
     * activity through create, start and resume, so the returned screen is already laid out.
     */
    private static MainActivity_ openMain(String phone) {
        return Robolectric.buildActivity(MainActivity_.class, signIn(phone, PASSWORD)).setup().get();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, so a wrong
     * id fails loudly.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the class name of the screen it starts. */
    private static String opens(Activity a, int id) {
        click(a, id);
        // awaitStarted waits until the click has started an activity. Only the component class
        // name is compared, so any extras the intent carries are ignored here.
        return awaitStarted(a).getComponent().getClassName();
    }

    /**
     * Builds with no intent, so the screen relies on whatever sign-in state the test set up before
     * calling it.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    @Test
    public void openTheFrame() {
        // Opening the frame alone must land on the chat tab, register the IM receiver and start
        // the notice service.
        MainActivity_ main = openMain(LISTENER);
        assertEquals("聊聊", text(main, R.id.titlebar_text_title));
        assertTrue(((RadioButton) main.findViewById(R.id.bottombar_content_chat)).isChecked());
        // the IM login registered the message receiver
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction())));
        // getNextStartedService consumes the head of the queue, so this checks that the notice
        // service was the first service started.
        assertEquals(NoticeReceiveService_.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void switchTabs() {
        MainActivity_ main = openMain(LISTENER);
        // On the chat tab the title bar image opens the listener search. The same view opens other
        // screens on other tabs, as the checks below show.
        assertEquals(SearchListenerActivity_.class.getName(), opens(main, R.id.titlebar_img_message));
        // The two arrays pair up by index. The last two ids are title bar buttons shown on the
        // message tab, so the titles run through three tabs, then the notices view, then back to
        // messages.
        int[] tabs = {R.id.bottombar_content_message, R.id.bottombar_content_wall, R.id.bottombar_content_find,
                R.id.tv_title_right, R.id.tv_title_left};
        String[] titles = {"消息", "心墙", "发现", "通知", "消息"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // Idling lets the fragment switch and the title update posted by the click run before
            // the title is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], text(main, R.id.titlebar_text_title));
        }
        // After the loop the message view is active again, so the same image now opens the general
        // search.
        assertEquals(SearchActivity_.class.getName(), opens(main, R.id.titlebar_img_message));
        click(main, R.id.bottombar_content_wall);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditWallActivity_.class.getName(), opens(main, R.id.titlebar_img_message));
    }

    @Test
    public void unreadBadge() {
        // Messages are stored before the activity exists, so the badge must add up the stored
        // unread counts at start: 2 + 3 = 5.
        signIn(LISTENER, PASSWORD);
        DataManager.getInstance().addMessage(message("13800000002", 2));
        DataManager.getInstance().addMessage(message("13800000003", 3));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals("5", text(main, R.id.tv_unread));
        // A message added while the screen is live must update the badge without a rebuild: 5 + 1
        // = 6.
        DataManager.getInstance().addMessage(message("13800000004", 1));
        assertEquals("6", text(main, R.id.tv_unread));
    }

    /**
     * The id and target are both the sender, so each sender gives its own conversation carrying
     * the given unread count.
     */
    private static ChatMessage message(String from, int unread) {
        ChatMessage m = new ChatMessage();
        m.setId(from);
        m.setTarget(from);
        m.setChatType("Chat");
        m.setContent("你好");
        m.setUnReadNum(unread);
        return m;
    }

    @Test
    public void sideMenuOfAListener() {
        MainActivity_ main = openMain(LISTENER);
        click(main, R.id.titlebar_img_person);
        // mSlidingMenu is a static field of MainActivity, read here to confirm that the person
        // icon opened the menu.
        assertTrue(MainActivity.mSlidingMenu.getMenu().isShown());
        // The nickname arrives from an asynchronous user detail request, so the test polls for it.
        // The local database record must then hold the same nickname.
        await(() -> "晚风".equals(text(main, R.id.menu_tv_nickname)));
        assertEquals("愿意听你慢慢说", text(main, R.id.menu_tv_sign));
        assertEquals("晚风", DbHelper.getUserDetail(LISTENER).getNick_name());
        assertEquals(View.GONE, main.findViewById(R.id.menu_rl_mylistener_or_apply).getVisibility());
        // Rows and screens pair up by index. Each click's started intent is consumed before the
        // next click.
        int[] rows = {R.id.menu_rl, R.id.menu_rl_myattention, R.id.menu_rl_mycircle,
                R.id.menu_rl_mycollection, R.id.menu_rl_mywall, R.id.menu_rl_setting};
        Class<?>[] screens = {MyInfoListenerActivity_.class, MyAttentionActivity_.class, MyCircleActivity_.class,
                MyCollectionActivity_.class, MyWallActivity_.class, SettingActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), opens(main, rows[i]));
        }
        click(main, R.id.menu_rl_system_information);
        // This row opens a page chosen by the yd_content_key extra rather than by class. The
        // fallback 0 makes a missing extra fail the check.
        assertEquals(8, awaitStarted(main).getIntExtra("yd_content_key", 0));
    }

    @Test
    public void sideMenuOfAUser() throws Exception {
        final String phone = "13900000009";
        UserDetail d = new UserDetail();
        d.setUser_name(phone);
        d.setNick_name("小雨");
        d.setPassword(PASSWORD);
        d.setTel_phone(phone);
        // A one-element array lets the anonymous callback hand the reply back to the test thread.
        final String[] reply = new String[1];
        HttpHelper.doRegister(d, new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                reply[0] = t;
            }
        });
        // Registration must finish before signing in, or the new phone would have no account yet.
        await(() -> reply[0] != null);
        MainActivity_ main = openMain(phone);
        await(() -> "小雨".equals(text(main, R.id.menu_tv_nickname)));
        // A plain user sees the listener apply row and no state toggle, the reverse of the
        // listener case above.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_rl_mylistener_or_apply).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_tv_change_state).getVisibility());
    }

    @Test
    public void listenerChangesState() throws Exception {
        MainActivity_ main = openMain(LISTENER);
        await(() -> "在线".equals(text(main, R.id.menu_tv_change_state)));
        click(main, R.id.menu_tv_change_state);
        // The state choices live in the latest popup window the app showed, not in the activity's
        // view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_busy).performClick();
        // The label changes at once on click, before the server answers. The toast wait below
        // confirms that the reply was handled.
        assertEquals("忙碌", text(main, R.id.menu_tv_change_state));
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())); // the reply handled, the state stored
        final String[] reply = new String[1];
        // Reads the user back from the server with the session cookie, to confirm that the busy
        // choice was stored as user_state 3.
        HttpHelper.doGetUserDetail(LISTENER, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                reply[0] = t;
            }
        });
        await(() -> reply[0] != null);
        assertEquals(3, new JSONObject(reply[0]).getJSONObject("user").getInt("user_state"));
        // a new start shows the stored state
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals("忙碌", text(again, R.id.menu_tv_change_state));
    }

    @Test
    public void settingsRows() {
        signIn(LISTENER, PASSWORD);
        SettingActivity_ s = open(SettingActivity_.class);
        assertEquals(ChangePasswordActivity_.class.getName(), opens(s, R.id.setting_item_tv_change_pwd));
        assertEquals(MessageRemindActivity_.class.getName(), opens(s, R.id.setting_item_tv_msg_remind));
        assertEquals(DialogGoShareActivity_.class.getName(), opens(s, R.id.setting_item_tv_goto_share));
        // The share dialog is built directly, because the start above was only checked by class
        // name.
        DialogGoShareActivity_ share = open(DialogGoShareActivity_.class);
        click(share, R.id.iv_wechat_friends);
        assertTrue(share.isFinishing());
        // Sharing leaves no UI state to check, so the test scans the ShareSDK log tag for the
        // share text. The |= keeps the flag true once any line matches.
        boolean shared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
            shared |= item.msg.contains("下载风铃客户端");
        }
        assertTrue(shared);
        click(s, R.id.setting_item_tv_suggestion_feedback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(s, R.id.setting_item_tv_about_windbell);
        Intent about = awaitStarted(s);
        // The about screen is built from the intent that was actually started, so any extras it
        // carries reach it.
        AboutWindBellActivity_ a = Robolectric.buildActivity(AboutWindBellActivity_.class, about).setup().get();
        assertEquals("风聆  V1.0", text(a, R.id.tv_version));
        assertEquals(WelcomeActivity_.class.getName(), opens(a, R.id.rl_function));
        assertEquals(UserProtocolActivity_.class.getName(), opens(a, R.id.rl_user_protocol));
        click(s, R.id.titlebar_btn_back);
        assertTrue(s.isFinishing());
    }

    @Test
    public void messageReminders() {
        signIn(LISTENER, PASSWORD);
        MessageRemindActivity_ r = open(MessageRemindActivity_.class);
        // The toggle state is loaded asynchronously, so the test waits for it to show as on before
        // turning it off.
        await(() -> ((ToggleButton) r.findViewById(R.id.tbtn_voice)).isChecked());
        click(r, R.id.tbtn_voice);
        // Turning sound off is saved to the stored PersonConfig at once, with no save step.
        assertFalse(PersonConfig.load().isSound());
        // A fresh Notification has no defaults. After configuring it, the sound bit must stay 0
        // while the vibrate bit is set.
        Notification n = new Notification();
        NotificationHelper.configSoundAndVibrate(n);
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void clearCache() throws Exception {
        signIn(LISTENER, PASSWORD);
        // A 2048-byte file in the cache directory gives a nonzero size to show and something to
        // delete.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[2048]);
        out.close();
        SettingActivity_ s = open(SettingActivity_.class);
        // The size label is computed asynchronously and ends in a unit letter, so the wait passes
        // once any size is shown.
        await(() -> text(s, R.id.setting_tv_cache).endsWith("B"));
        click(s, R.id.setting_item_tv_clean_cache);
        ((TextView) s.findViewById(R.id.setting_tv_cache)).setText("");
        // The left button of the confirm dialog performs the clear. The label was blanked just
        // before, so the final wait passes only after the size is written again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_left).performClick();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(f.exists());
        await(() -> text(s, R.id.setting_tv_cache).endsWith("B"));
    }

    @Test
    public void versionCheck() {
        signIn(LISTENER, PASSWORD);
        SettingActivity_ s = open(SettingActivity_.class);
        // Before any check, the row shows the current version.
        assertEquals("当前版本V1.0", text(s, R.id.setting_tv_new_version));
        click(s, R.id.setting_rl_version_update);
        // With no update set in the stub, the check reports that the app is current.
        await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Feeding the stub an update JSON makes the next check find version 2.0.
        PgyUpdateManager.setUpdate("{\"versionName\":\"2.0\",\"releaseNote\":\"更快\"}");
        click(s, R.id.setting_rl_version_update);
        // The dialog may appear asynchronously, and getLatestDialog stays null until some dialog
        // has been shown.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("有新版本2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_title)).getText().toString());
        // A newly opened settings screen reads the new-version flag that the check set. The @After
        // method clears that flag.
        assertEquals("有新版本V2.0", text(open(SettingActivity_.class), R.id.setting_tv_new_version));
    }

    @Test
    public void logOut() {
        // The main screen is opened first, so logging out must finish it along with settings.
        MainActivity_ main = openMain(LISTENER);
        SettingActivity_ s = open(SettingActivity_.class);
        click(s, R.id.btn_log_off);
        // The login screen is started from the main activity, while settings starts nothing.
        assertEquals(LoginActivity_.class.getName(), awaitStarted(main).getComponent().getClassName());
        assertEquals(null, shadowOf(s).getNextStartedActivity());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing() && s.isFinishing());
        // Logging out must unregister the IM message receiver and clear both the cached user and
        // the cookie.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction())));
        assertTrue(AppContext.getUserInfo() == null);
        assertTrue(AppContext.getCookie() == null);
    }

    @Test
    public void screensNothingOpens() {
        signIn(LISTENER, PASSWORD);
        // Sending from the feedback screen must show the expected toast and open no other screen.
        click(open(SuggestionFeedbackActivity_.class), R.id.tv_send);
        assertEquals("提交", ShadowToast.getTextOfLatestToast());
        NewReplyActivity_ reply = open(NewReplyActivity_.class);
        click(reply, R.id.titlebar_btn_back);
        // Going back from the new-reply screen leaves a result with unReadAmount 0. The fallback
        // -1 would mean the extra was missing.
        assertEquals(0, shadowOf(reply).getResultIntent().getIntExtra("unReadAmount", -1));
        // The generic list screen picks its page from the yd_content_key extra alone, and the
        // title check confirms which page 13 selected.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), TitleBarClearListActivity_.class)
                .putExtra("yd_content_key", 13);
        TitleBarClearListActivity_ list = Robolectric.buildActivity(TitleBarClearListActivity_.class, page).setup().get();
        assertEquals("官方公告", text(list, R.id.titlebar_text_title));
        Intent share = new Intent(RuntimeEnvironment.getApplication(), DialogShareActivity_.class)
                .putExtra("url", "http://127.0.0.1/a").putExtra("title", "t");
        DialogShareActivity_ d = Robolectric.buildActivity(DialogShareActivity_.class, share).setup().get();
        click(d, R.id.ll_copy);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningKeepsTheTabAndItsFragments() {
        // The controller is kept so the test can recreate the same activity later.
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class, signIn(LISTENER, PASSWORD)).setup();
        click(c.get(), R.id.bottombar_content_wall);
        // Waits until the wall list has an adapter, so the wall fragment is fully set up before
        // the rebuild.
        await(() -> ((ListView) c.get().findViewById(R.id.wall_list_content)).getAdapter() != null);
        // recreate runs the configuration-change path: instance state and fragments are saved,
        // then restored into a new activity.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("心墙", text(c.get(), R.id.titlebar_text_title));
        // the chat tab seen before is restored, hidden behind the wall, not dropped for a fresh one
        FragmentManager fm = c.get().getSupportFragmentManager();
        // Fragments are found by tags equal to their class names.
        Fragment chat = fm.findFragmentByTag(MainChatFragment_.class.getName());
        assertTrue(chat != null && chat.isHidden());
        assertFalse(fm.findFragmentByTag(MainWallFragment_.class.getName()).isHidden());
    }
}
