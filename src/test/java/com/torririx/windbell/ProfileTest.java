/*
 * Drives the profile, portrait, ID-card and listener-application screens under Robolectric and
 * checks what each screen shows and where saved values end up: the views, AppContext's signed-in
 * user, the local DbHelper copy and the server's record read back through serverUser. Each test
 * signs in, starts a screen with start and acts on it through click, type and dialog labels. It
 * then builds the activity that screen launched from the recorded intent and hands that activity's
 * result back with giveBack, since Robolectric does not deliver results between activities by
 * itself. Picture tests write a real PNG where the picker or camera would leave one, feed it back
 * as that app's result, and then run the crop page through clip.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kesar.library.utils.AddImageUtils;
import com.torririx.windbell.android.ui.EditDataActivity_;
import com.torririx.windbell.android.ui.EditIntroActivity_;
import com.torririx.windbell.android.ui.EditSignatureActivity_;
import com.torririx.windbell.android.ui.EditUserIntroActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.MyDetailsActivity_;
import com.torririx.windbell.android.ui.MyInfoActivity_;
import com.torririx.windbell.android.ui.MyInfoListenerActivity_;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.android.ui.UserInfoActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.UserDetail;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue "Profile, portrait and ID card, applying to become a listener". */
public class ProfileTest extends AppTestCase {

    /**
     * Account name of the plain user that signInUser registers; the same string is the key for the
     * DbHelper and serverUser lookups below.
     */
    private static final String USER = "13900000009";

    /** Registers a plain user (nick 小雨) through the app's own call and signs in; returns the main screen. */
    private static Intent signInUser() {
        // A one-element array lets the anonymous callback store the reply; the await below returns
        // only after onSuccess has run, so sign-in never starts before registration has answered.
        final String[] reply = new String[1];
        UserDetail u = new UserDetail();
        u.setUser_name(USER);
        u.setPassword(PASSWORD);
        u.setNick_name("小雨");
        HttpHelper.doRegister(u, new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                reply[0] = t;
            }
        });
        await(() -> reply[0] != null);
        // Signs in with the credentials just registered; the returned intent is what fromMenu
        // passes to the main screen.
        return signIn(USER, PASSWORD);
    }

    /** Taps a row of the main screen's side menu and returns the intent it starts. */
    private static Intent fromMenu(Intent main, int row) {
        MainActivity_ activity = start(MainActivity_.class, main);
        // row is a view id in the main screen's menu, e.g. R.id.menu_rl opens the profile in the
        // first test.
        click(activity, row);
        return awaitStarted(activity);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the full create, start, resume and visible sequence, so the views can be
        // read and clicked as soon as this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void awaitText(final Activity a, final int id, final String text) {
        // Compares the whole rendered text with equals, so a view still showing a placeholder
        // keeps the wait going until the loaded value arrives.
        await(() -> text.equals(text(a, id)));
    }

    private static void awaitFinished(final Activity a) {
        await(a::isFinishing);
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void giveBack(Activity caller, Intent started, Activity finished) {
        // Delivers the finished activity's result code and intent to caller's onActivityResult;
        // started must be the very intent caller launched, because the shadow matches it to the
        // pending request code.
        Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Clicks the view showing this text in the latest dialog. */
    private static void clickInDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is already dismissed, so a stale dialog holding the
        // same label cannot be clicked by mistake.
        assertTrue(d.isShowing());
        View v = find(d.getWindow().getDecorView(), label);
        assertTrue("no " + label, v != null);
        // The text view that matched may not be the clickable view; this climbs to the nearest
        // ancestor with a click listener, such as a row layout that wraps the label.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String label) {
        // Depth-first search in child order; when a label appears twice, the first match in that
        // order is returned.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Writes a 40 by 30 PNG at f, creating its folders first, so the picker and crop code get a
     * decodable image; f is returned so calls can be nested.
     */
    private static File picture(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Runs the crop page the activity opened, presses OK and hands its result back. */
    private static Intent clip(Activity caller, String type) {
        // The crop page is a fragment page inside TitleBarActivity_: yd_content_key selects the
        // page and the yd_data_key bundle carries the crop type, Portrait or UserCard.
        Intent page = awaitStarted(caller);
        assertEquals(FragmentPages.Clip_Image_Page.getValue(), page.getIntExtra("yd_content_key", -1));
        assertEquals(type, page.getBundleExtra("yd_data_key").getString("type"));
        final TitleBarActivity_ clip = start(TitleBarActivity_.class, page);
        final ViewGroup layout = (ViewGroup) clip.findViewById(R.id.clip_image_layout);
        // The crop button is pressed only after the picture has loaded into the layout's first
        // child, which is an ImageView.
        await(() -> ((ImageView) layout.getChildAt(0)).getDrawable() != null);
        click(clip, R.id.clip_image_btn);
        awaitFinished(clip);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(clip).getResultCode());
        giveBack(caller, page, clip);
        // The result intent's path extra is the uploaded picture's URL, which callers compare with
        // the stored values.
        return Shadows.shadowOf(clip).getResultIntent();
    }

    /**
     * Reads the user's record from the server with the signed-in cookie, so tests check what the
     * server stored and not only what a screen shows.
     */
    private static JSONObject serverUser(String name) throws Exception {
        final String[] reply = new String[1];
        HttpHelper.doGetUserDetail(name, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                reply[0] = t;
            }
        });
        await(() -> reply[0] != null);
        // A reply with no user object makes getJSONObject throw, which fails the test.
        return new JSONObject(reply[0]).getJSONObject("user");
    }

    @Test
    public void profileShowsDetailsAndSavesEachField() throws Exception {
        // The menu row must open UserInfoActivity_; the class-name check makes a wrong menu target
        // fail clearly before any view lookup.
        Intent page = fromMenu(signInUser(), R.id.menu_rl);
        assertEquals(UserInfoActivity_.class.getName(), page.getComponent().getClassName());
        final UserInfoActivity_ profile = start(UserInfoActivity_.class, page);
        awaitText(profile, R.id.tv_nick, "小雨");
        assertEquals(USER, text(profile, R.id.tv_account));
        // Registration set only name, password and nick, so the school row shows its empty-value
        // text.
        assertEquals("未填写", text(profile, R.id.tv_school));
        assertEquals("小雨", DbHelper.getUserDetail(USER).getNick_name());

        click(profile, R.id.rl_school);
        Intent edit = awaitStarted(profile);
        EditUserIntroActivity_ editor = start(EditUserIntroActivity_.class, edit);
        assertEquals("编辑院校", text(editor, R.id.titlebar_text_title));
        type(editor, R.id.edit_et_intro, "星河大学");
        click(editor, R.id.titlebar_menu);
        awaitFinished(editor);
        // Without giveBack the profile never learns the edited school, and the text check below
        // would fail.
        giveBack(profile, edit, editor);
        assertEquals("星河大学", text(profile, R.id.tv_school));
        assertEquals("星河大学", serverUser(USER).getString("school"));

        click(profile, R.id.rl_sex);
        // Tapping the sex row opens a choice dialog; its result is saved both on screen and in the
        // local DB.
        clickInDialog("女");
        awaitText(profile, R.id.tv_sex, "女");
        assertEquals("女", DbHelper.getUserDetail(USER).getSex());
    }

    @Test
    public void newPortraitIsUploadedShownAndKept() throws Exception {
        signInUser();
        // Started with a null intent, so the screen takes its user from AppContext's signed-in
        // user rather than from extras.
        UserInfoActivity_ profile = start(UserInfoActivity_.class, null);
        awaitText(profile, R.id.tv_nick, "小雨");
        click(profile, R.id.rl_portrait);
        clickInDialog("相册");
        // getNextStartedActivity removes the intent from the queue, so the later awaitStarted in
        // clip sees the crop page and not the album.
        Intent album = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The picked picture is written to external storage and returned as a file URI, the way a
        // gallery app answers ACTION_PICK.
        File pic = picture(new File(Environment.getExternalStorageDirectory(), "a.png"));
        Shadows.shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // The crop page carries type Portrait, and its path extra is the URL of the uploaded
        // picture.
        String url = clip(profile, "Portrait").getStringExtra("path");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(url, AppContext.getUserInfo().getPortrait());
        assertEquals(url, serverUser(USER).getString("portrait"));
        assertEquals(url, DbHelper.getUserDetail(USER).getPortrait());

        // Second pass goes through the info screen and the camera: the photo is written to the
        // file AddImageUtils gives the camera, and the camera's reply has no data.
        MyInfoActivity_ info = start(MyInfoActivity_.class, null);
        awaitText(info, R.id.listenerdetail_item_tv_name, "小雨");
        click(info, R.id.iv_portrait);
        clickInDialog("拍照");
        Intent camera = Shadows.shadowOf(info).getNextStartedActivity();
        picture(AddImageUtils.getPhotoFile());
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        String url2 = clip(info, "Portrait").getStringExtra("path");
        // The second upload must give a different URL; otherwise the checks below would pass on
        // the first portrait alone.
        assertTrue(!url2.equals(url));
        assertEquals(url2, AppContext.getUserInfo().getPortrait());
        assertEquals(url2, DbHelper.getUserDetail(USER).getPortrait());
    }

    @Test
    public void listenerUploadsIdCard() throws Exception {
        // LISTENER and PASSWORD come from the base test case; this account already holds listener
        // data such as the nick 晚风.
        signIn(LISTENER, PASSWORD);
        MyInfoListenerActivity_ info = start(MyInfoListenerActivity_.class, null);
        awaitText(info, R.id.listenerdetail_item_tv_name, "晚风");
        // On the listener's info screen, the title view opens the photo chooser for the ID card.
        click(info, R.id.title_myinfo);
        clickInDialog("拍照");
        Intent camera = Shadows.shadowOf(info).getNextStartedActivity();
        picture(AddImageUtils.getPhotoFile());
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // Type UserCard stores the uploaded URL as card_pic, not as the portrait.
        String url = clip(info, "UserCard").getStringExtra("path");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(url, AppContext.getUserInfo().getCard_pic());
    }

    @Test
    public void myInfoScreensShowAndSaveTheirFields() throws Exception {
        signInUser();
        AppContext.loadLocalData(); // as SplashActivity does when the app starts
        MyInfoActivity_ info = start(MyInfoActivity_.class, null);
        awaitText(info, R.id.listenerdetail_item_tv_name, "小雨");
        // 倾诉者 is the status shown for a plain user who is not a listener.
        assertEquals("倾诉者", text(info, R.id.listenerdetail_item_tv_status));

        click(info, R.id.rl_signature);
        Intent sig = awaitStarted(info);
        EditSignatureActivity_ sigEditor = start(EditSignatureActivity_.class, sig);
        type(sigEditor, R.id.edit_et_signature, "晴天");
        click(sigEditor, R.id.titlebar_menu);
        awaitFinished(sigEditor);
        giveBack(info, sig, sigEditor);
        assertEquals("晴天", text(info, R.id.tv_signature));
        // The signature also reaches AppContext's user, not only the view.
        assertEquals("晴天", AppContext.getUserInfo().getSignature());

        click(info, R.id.rl_intro);
        Intent intro = awaitStarted(info);
        EditIntroActivity_ introEditor = start(EditIntroActivity_.class, intro);
        type(introEditor, R.id.edit_et_intro, "爱听故事");
        click(introEditor, R.id.titlebar_menu);
        awaitFinished(introEditor);
        giveBack(info, intro, introEditor);
        assertEquals("爱听故事", text(info, R.id.tv_intro));

        // Details first, then its editor: each level's result is handed back only to the activity
        // that started it.
        click(info, R.id.btn_myinfo_details);
        Intent det = awaitStarted(info);
        MyDetailsActivity_ details = start(MyDetailsActivity_.class, det);
        assertEquals("小雨", text(details, R.id.mydetails_tv_nickname));
        click(details, R.id.tv_edit);
        Intent ed = awaitStarted(details);
        EditDataActivity_ data = start(EditDataActivity_.class, ed);
        type(data, R.id.edit_detail_et_name, "林雨");
        type(data, R.id.edit_detail_et_sex, "女");
        type(data, R.id.edit_detail_et_school, "星河大学");
        click(data, R.id.tv_send);
        awaitFinished(data);
        // The data editor's result goes to the details screen, not to info, matching who launched
        // it.
        giveBack(details, ed, data);
        click(details, R.id.titlebar_btn_back);
        // The back button finishes the details screen at once, with no wait needed.
        assertTrue(details.isFinishing());

        // One server fetch at the end checks all four fields, after every editor has finished.
        JSONObject u = serverUser(USER);
        assertEquals("晴天", u.getString("signature"));
        assertEquals("爱听故事", u.getString("introduce"));
        assertEquals("林雨", u.getString("true_name"));
        assertEquals("星河大学", u.getString("school"));
    }

    @Test
    public void listenerEditsNameAndFieldTogether() throws Exception {
        signIn(LISTENER, PASSWORD);
        AppContext.loadLocalData();
        MyInfoActivity_ info = start(MyInfoActivity_.class, null);
        awaitText(info, R.id.listenerdetail_item_tv_name, "晚风");
        click(info, R.id.btn_myinfo_details);
        Intent det = awaitStarted(info);
        MyDetailsActivity_ details = start(MyDetailsActivity_.class, det);
        // The field the listener is good at is seeded for this account and shown on the details
        // screen.
        assertEquals("情感倾诉", text(details, R.id.mydetails_tv_goodat_field));
        click(details, R.id.tv_edit);
        Intent ed = awaitStarted(details);
        EditDataActivity_ data = start(EditDataActivity_.class, ed);
        type(data, R.id.edit_detail_et_name, "林树");
        type(data, R.id.edit_detail_et_goodat_field, "失眠与焦虑");
        // The toast count is taken before sending, so the wait below counts only the toasts this
        // save produces.
        int shown = ShadowToast.shownToastCount();
        click(data, R.id.tv_send);
        await(() -> ShadowToast.shownToastCount() == shown + 2); // both replies: "修改成功" twice
        // Checked only after both toasts, so the editor is observed after both replies have come
        // back.
        assertTrue(data.isFinishing());
        giveBack(details, ed, data);
        assertEquals("失眠与焦虑", text(details, R.id.mydetails_tv_goodat_field));
        assertEquals("林树", serverUser(LISTENER).getString("true_name"));
    }

    @Test
    public void applyThroughTheProtocol() throws Exception {
        // For a plain user this menu row leads to the application, a fragment page hosted in
        // TitleBarActivity_.
        Intent page = fromMenu(signInUser(), R.id.menu_rl_mylistener_or_apply);
        assertEquals(FragmentPages.Apply_Listener_Page.getValue(), page.getIntExtra("yd_content_key", -1));
        TitleBarActivity_ apply = start(TitleBarActivity_.class, page);
        assertEquals("聆听者协议", text(apply, R.id.titlebar_text_title));
        // loadedPage comes from the base test case and returns the protocol page's content as
        // text.
        assertTrue(loadedPage(apply).contains("聆听者须为倾诉者保密"));
        click(apply, R.id.apply_protocol_btn_continue);
        // Continuing opens a confirmation dialog, and 确定 sends the application.
        clickInDialog("确定");
        awaitFinished(apply);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyFormRefusesEmptyFieldsThenSends() {
        signInUser();
        // Opens the form page directly, without going through the protocol page.
        TitleBarActivity_ form = start(TitleBarActivity_.class, SkipFragmentActivity.createIntentFromFragment(
                RuntimeEnvironment.getApplication(), TitleBarActivity_.class, FragmentPages.ApplyForm_Page));
        assertEquals("申请表", text(form, R.id.titlebar_text_title));
        // With every field empty, the real-name check comes first, so its message is the one
        // shown.
        click(form, R.id.apply_form_btn_submit);
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Nine fields are filled with x and only the reason is left empty, so the next refusal
        // must come from the reason check.
        int[] ids = {R.id.apply_form_et_real_name, R.id.apply_form_et_school, R.id.apply_form_et_major,
                R.id.apply_form_et_grade, R.id.apply_form_et_phone, R.id.apply_form_et_address, R.id.apply_form_et_qq,
                R.id.apply_form_et_email, R.id.apply_form_et_self_introduction};
        for (int id : ids) {
            type(form, id, "x");
        }
        click(form, R.id.apply_form_btn_submit);
        assertEquals("申请理由不能为空", ShadowToast.getTextOfLatestToast());
        // A refused submit keeps the form open.
        assertTrue(!form.isFinishing());
        type(form, R.id.apply_form_et_reason, "想帮助别人");
        click(form, R.id.apply_form_btn_submit);
        awaitFinished(form);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());

        // while it is pending the server refuses a second one: its message shows, the form stays
        final TitleBarActivity_ again = start(TitleBarActivity_.class, form.getIntent());
        for (int id : ids) {
            type(again, id, "x");
        }
        type(again, R.id.apply_form_et_reason, "y");
        click(again, R.id.apply_form_btn_submit);
        // The refusal comes from the server's reply, so this waits for the toast instead of
        // reading it at once.
        await(() -> "你的申请正在审核中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }

    @Test
    public void aCropThatCannotBeSavedIsReportedAndThePageStays() throws Exception {
        signIn(LISTENER, PASSWORD);
        // Source picture for both crops; the crop page reads its path from the bundle below.
        File pic = picture(new File(Environment.getExternalStorageDirectory(), "a.png"));
        File folder = new File(Environment.getExternalStorageDirectory(), "WindBell/imageCache");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the crops' folder goes: saving a crop fails
        // Both crop types must fail the same way, each on its own crop page.
        for (String type : new String[]{"Portrait", "UserCard"}) {
            // path and type are the same keys clip checks on the pages the screens themselves
            // start.
            Bundle data = new Bundle();
            data.putString("path", pic.getPath());
            data.putString("type", type);
            TitleBarActivity_ clip = start(TitleBarActivity_.class, SkipFragmentActivity.createIntentFromFragment(
                    RuntimeEnvironment.getApplication(), TitleBarActivity_.class, FragmentPages.Clip_Image_Page, data));
            ViewGroup layout = (ViewGroup) clip.findViewById(R.id.clip_image_layout);
            await(() -> ((ImageView) layout.getChildAt(0)).getDrawable() != null);
            // Counts toasts before the click, so the wait below looks only for a new one.
            int toasts = ShadowToast.shownToastCount();
            click(clip, R.id.clip_image_btn);
            // Also waits for the latest dialog to be dismissed, so the checks below read the final
            // outcome rather than a state still in progress.
            await(() -> ShadowToast.shownToastCount() > toasts && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("图片裁剪失败", ShadowToast.getTextOfLatestToast());
            assertTrue(!clip.isFinishing());
        }
    }
}
