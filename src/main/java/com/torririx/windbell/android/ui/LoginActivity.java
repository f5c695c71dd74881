/*
 * Logs a user in from a phone number and password, or straight after registration. Login input is
 * trimmed, checked for emptiness and MD5-hashed before doLogin posts it; the Register page returns
 * a UserInfo whose stored password is passed on as it is. On a successful reply the Set-Cookie
 * header and parsed user info go to loadDataAndSkip, which on a background thread opens the
 * per-user database and preferences, saves the session and opens MainActivity. A progress dialog
 * covers each request from start to finish.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.parser.UserParser;
import com.torririx.windbell.common.utils.MD5;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.helper.PgyHelper;
import com.torririx.windbell.helper.SharedPreferenceHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.UserInfo;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 登录页
 * 
 */
@EActivity(R.layout.aty_login)
public class LoginActivity extends Activity {

	@ViewById(R.id.login_et_phone_number)
	EditText mEtPhoneNum;
	@ViewById(R.id.login_et_password)
	EditText mEtPassWord;

	/**
	 * Checks for an app update as soon as the views are bound, before any login.
	 */
	@AfterViews
	void doCheckUpdateVersion() {
		PgyHelper.updateVersion(this, null);
	}

	@Click({ R.id.login_btn_commit, R.id.login_tv_register, R.id.login_tv_forget_pwd })
	void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_commit:
			String name = mEtPhoneNum.getText().toString().trim();
			String password = mEtPassWord.getText().toString().trim();
			// Example: a password of "  " trims to empty, so checkInput shows a toast and no
			// request is sent.
			if (checkInput(name, password)) {
				doLogin(name, MD5.md5(password));
			}
			break;
		case R.id.login_tv_register:
			// Request code 51 pairs with the case in onActivityResult, which logs in with the
			// newly registered account.
			SkipFragmentActivity.postShowWith(this, TitleBarActivity_.class, FragmentPages.Register_Page, 51);
			break;
		case R.id.login_tv_forget_pwd:
			SkipFragmentActivity.postShowWith(this, TitleBarActivity_.class, FragmentPages.ForgetPwd_Page);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 51:
				if (data != null) {
					UserInfo userinfo = (UserInfo) data.getSerializableExtra("userinfo");
					if (userinfo != null) {
						// The password comes from the returned UserInfo and is not hashed again
						// here, unlike the typed password in widgetClick.
						doLogin(userinfo.getUser_name(), userinfo.getPassword());
					}
				}
				break;
			}
		}

	}

	/** 登录请求 */
	void doLogin(String username, final String password) {
		// The dialog is shown before the request and closed in onFinish, which follows both
		// success and failure.
		showDialog();
		HttpHelper.doLogin(username, password, new HttpHelper.CallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, String response) {
				// The session cookie comes from the response header; it is null if the server
				// sends none, and it is saved as null.
				String cookie = headers.get("Set-Cookie");
				try {
					JSONObject result = new JSONObject(response);
					// A missing or non-boolean "success" throws, the exception is only printed,
					// and the user stays on this screen.
					boolean success = (boolean) result.get("success");
					String msg = (String) result.get("msg");

					if (success) {
						UserInfo userInfo = UserParser.getUserInfo(result.getString("userInfo"));
						// Keeps the hashed password on the user object so it is saved together
						// with the rest of the profile.
						userInfo.setPassword(password);
						loadDataAndSkip(userInfo, cookie);
					} else {
						ToastUtils.show(getBaseContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissDialog();// 关闭弹框
			}
		});
	}

	@Background
	void loadDataAndSkip(UserInfo userInfo, String cookie) {
		if (userInfo != null) {
			// The database is named after the user name, so it has to be opened before
			// removeAllUserInfo clears old UserInfo rows.
			DbHelper.init(getApplicationContext(), DbHelper.getDbName(userInfo.getUser_name()));// 初始化
																								// 数据库
			DbHelper.removeAllUserInfo();// 移除全部UserInfo

			SharedPreferenceHelper.getInstance().init(getApplicationContext(), userInfo.getUser_name());// 初始化SharedPreference
			// The cookie and the user are saved before MainActivity starts; finish removes the
			// login screen from the back stack.
			AppContext.setCookie(cookie);// 保存 cookie
			AppContext.saveUserInfo(userInfo);
			// 跳转
			Intent intent = new Intent(getBaseContext(), MainActivity_.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Returns true only when both trimmed fields are non-empty; otherwise shows a single shared
	 * toast.
	 */
	boolean checkInput(String phoneNum, String password) {
		boolean flag = false;
		if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)) {
			flag = true;
		} else {
			ToastUtils.show(getBaseContext(), "用户名或密码不能为空");
		}
		return flag;
	}

	ProgressDialog mLoadingDialog;

	/** 显示弹框 */
	void showDialog() {
		// The dialog is created on first use and reused for later logins.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setMessage("登陆中...");
		}
		mLoadingDialog.show();
	}

	/** 关闭弹框 */
	void dismissDialog() {
		// Safe to call when no dialog was ever created or it is already closed.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

}
