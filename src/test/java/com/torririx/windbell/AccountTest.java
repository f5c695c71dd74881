/*
 * Drives the account screens end to end against the local test server. Each test builds real
 * activities with Robolectric, types into their fields and clicks their buttons. It then waits on
 * the main looper for toasts, started activities or finishing screens. Codes for registration and
 * password reset are read back from the last SMSSDK log line instead of a phone. Checks that run
 * before any server reply, such as empty fields, assert at once; anything that needs a reply goes
 * through await or awaitToast, because the reply arrives later on the main looper.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torririx.windbell.android.ui.ChangePasswordActivity_;
import com.torririx.windbell.android.ui.LoginActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.android.ui.UserProtocolActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.helper.SharedPreferenceHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue "Account jobs": sign in, register, forgot password, change password (log out: MainFrameTest). */
public class AccountTest extends AppTestCase {

    /**
     * The number registered in registerThenTheLoginScreenSignsIn; it must differ from LISTENER,
     * which already exists.
     */
    private static final String PHONE = "13912345678";

    /** The code the SMS stand-in last wrote to the log. */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Requires at least one SMSSDK entry, otherwise get(-1) throws, so callers wait for one
        // first.
        String msg = logs.get(logs.size() - 1).msg;
        // The code is the message's last four characters: a message ending in 4821 yields "4821".
        return msg.substring(msg.length() - 4);
    }

    private static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Matches only the latest toast, exactly; if a different toast follows the
                // expected one before the check, the wait runs out the full 10 s and fails.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Opens the page the login screen's link starts, in TitleBarActivity_. */
    private static TitleBarActivity_ openPage(int link) {
        // Every call builds a fresh login screen, so nothing typed into an earlier one carries
        // over.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        click(login, link);
        Intent page = Shadows.shadowOf(login).getNextStartedActivity();
        // The page is built with the very intent the link started, so it shows the page the link
        // asked for.
        return Robolectric.buildActivity(TitleBarActivity_.class, page).setup().get();
    }

    @Test
    public void signInStoresTheUserAndOpensMain() {
        signIn(LISTENER, PASSWORD);
        assertEquals(LISTENER, SharedPreferenceHelper.getInstance().getUserName());
        // The stored cookie must be the token the server set at sign-in.
        assertTrue(SharedPreferenceHelper.getInstance().getCookie().startsWith("token="));
        assertEquals(LISTENER, AppContext.getUserInfo().getUser_name());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        click(login, R.id.login_btn_commit);
        // Asserted without waiting, because the empty check runs before any request is sent.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_phone_number, LISTENER);
        type(login, R.id.login_et_password, "wrong1");
        click(login, R.id.login_btn_commit);
        awaitToast("用户名或密码错误");
        // A refused sign-in must not open any screen.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerThenTheLoginScreenSignsIn() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        click(login, R.id.login_tv_register);
        Intent page = Shadows.shadowOf(login).getNextStartedActivity();
        TitleBarActivity_ register = Robolectric.buildActivity(TitleBarActivity_.class, page).setup().get();
        type(register, R.id.reg_et_input_phoneNum, PHONE);
        click(register, R.id.reg_btn_get_verification);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("SMSSDK").isEmpty();
            }
        });
        // The code button is disabled once a code has been requested.
        assertFalse(register.findViewById(R.id.reg_btn_get_verification).isEnabled());
        type(register, R.id.reg_et_input_nickname, "小雨");
        type(register, R.id.reg_et_input_password, "secret1");
        type(register, R.id.reg_et_input_repassword, "secret1");
        // Agreeing to the user protocol is a precondition for registering.
        click(register, R.id.reg_tv_agree);
        // Always types a code that differs from the one sent: if the sent code is 0000 it types
        // 1111, otherwise 0000, so the server must answer with the wrong-code toast.
        type(register, R.id.reg_et_input_verification, "0000".equals(smsCode()) ? "1111" : "0000");
        click(register, R.id.reg_btn_register);
        awaitToast("验证码错误");

        // Same screen, now with the right code: the earlier refusal must not block a second try.
        type(register, R.id.reg_et_input_verification, smsCode());
        click(register, R.id.reg_btn_register);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return register.isFinishing();
            }
        });
        // The register page's result is handed to the login screen by hand, as its
        // onActivityResult, before the login screen goes on to open the main screen.
        Shadows.shadowOf(login).receiveResult(page, Activity.RESULT_OK, Shadows.shadowOf(register).getResultIntent());
        assertEquals(MainActivity_.class.getName(), awaitStarted(login).getComponent().getClassName());
        // The nick name typed during registration comes back in the signed-in user.
        assertEquals("小雨", AppContext.getUserInfo().getNick_name());
    }

    @Test
    public void userProtocolLinkOpensTheProtocol() throws Exception {
        TitleBarActivity_ register = openPage(R.id.login_tv_register);
        click(register, R.id.reg_tv_user_protocol);
        Intent next = awaitStarted(register);
        assertEquals(UserProtocolActivity_.class.getName(), next.getComponent().getClassName());
        UserProtocolActivity_ protocol = Robolectric.buildActivity(UserProtocolActivity_.class, next).setup().get();
        // The protocol is an asset page; loadedPage reads the file the WebView was pointed at.
        assertTrue(loadedPage(protocol).contains("风聆用户协议"));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        TitleBarActivity_ forget = openPage(R.id.login_tv_forget_pwd);
        type(forget, R.id.froget_pwd_et_input_phoneNum, LISTENER);
        click(forget, R.id.froget_pwd_btn_get_verification);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("SMSSDK").isEmpty();
            }
        });
        type(forget, R.id.froget_pwd_et_input_verification, smsCode());
        click(forget, R.id.froget_pwd_btn_register);
        // Verifying the code swaps the same activity to its second step, the new-password form, so
        // the test waits for that form's field rather than for a new activity.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return forget.findViewById(R.id.change_pwd_et_input_password) != null;
            }
        });
        type(forget, R.id.change_pwd_et_input_password, "newpass1");
        type(forget, R.id.change_pwd_et_input_repassword, "newpass1");
        click(forget, R.id.change_pwd_btn_register);
        awaitToast("密码修改成功");

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.login_et_phone_number, LISTENER);
        type(login, R.id.login_et_password, PASSWORD);
        click(login, R.id.login_btn_commit);
        // The old password must now be refused by the server.
        awaitToast("用户名或密码错误");
        // signIn itself asserts that the main screen opens.
        signIn(LISTENER, "newpass1");
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        signIn(LISTENER, PASSWORD);
        ChangePasswordActivity_ change = Robolectric.buildActivity(ChangePasswordActivity_.class).setup().get();
        type(change, R.id.et_original_password, "wrong1");
        type(change, R.id.et_input_password, "newpass2");
        type(change, R.id.et_input_repassword, "newpass2");
        click(change, R.id.btn_submit);
        // Asserted at once, with no await: the old password is compared on the device before any
        // request.
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_original_password, PASSWORD);
        click(change, R.id.btn_submit);
        awaitToast("密码修改成功");

        // A new screen in the same session: the device copy of the password is now newpass2, so
        // PASSWORD is refused and newpass2 is accepted.
        change = Robolectric.buildActivity(ChangePasswordActivity_.class).setup().get(); // again, same session
        type(change, R.id.et_original_password, PASSWORD);
        type(change, R.id.et_input_password, "newpass3");
        type(change, R.id.et_input_repassword, "newpass3");
        click(change, R.id.btn_submit);
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_original_password, "newpass2");
        click(change, R.id.btn_submit);
        awaitToast("密码修改成功");
        signIn(LISTENER, "newpass3");

        // reset meanwhile through "forgot password" (as on another phone): the server judges the old password
        final String[] reset = new String[1];
        // Changes the password on the server only, leaving the device copy at newpass3.
        HttpHelper.doFindPassword(LISTENER, "newpass4", new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                reset[0] = t;
            }
        });
        // Waits for the reset reply, whatever its text, before building the next screen.
        await(() -> reset[0] != null);
        change = Robolectric.buildActivity(ChangePasswordActivity_.class).setup().get();
        type(change, R.id.et_original_password, "newpass3");
        type(change, R.id.et_input_password, "newpass5");
        type(change, R.id.et_input_repassword, "newpass5");
        click(change, R.id.btn_submit);
        // newpass3 passes the device check, but the server now holds newpass4 and refuses the
        // change.
        awaitToast("密码修改失败");
        // The server password is still newpass4 after the refused change.
        signIn(LISTENER, "newpass4");
    }
}
