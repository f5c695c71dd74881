/*
 * Lets the logged-in user change their password. One TextWatcher shared by all three fields
 * enables the submit button only when each field holds non-blank text. Submitting first runs
 * checkInput against the MD5 stored in AppContext, then calls the server while a loading dialog
 * stays up until onFinish. On a success reply, the MD5 of the new password replaces the stored one
 * and is saved, and the activity closes.
 */
package com.torririx.windbell.android.ui;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.MD5;
import com.torririx.windbell.helper.HttpHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 修改密码
 * @fileName ChangePasswordActivity.java
 */
@EActivity(R.layout.aty_change_password)
public class ChangePasswordActivity extends CommonActivity {

    @ViewById(R.id.et_original_password)
    EditText mEtOrPassword;
    @ViewById(R.id.et_input_password)
    EditText mEtPassword;
    @ViewById(R.id.et_input_repassword)
    EditText mEtRePassword;
    @ViewById(R.id.btn_submit)
    Button mBtnSubmit;

    ProgressDialog mLoadingDialog;

    @AfterViews
    public void initWidget() {
        initTextChangedListener();
    }

    @Click({ R.id.titlebar_btn_back, R.id.btn_submit })
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_btn_back:
            onBackPressed();
            break;
        case R.id.btn_submit:
            doSubmit();
            break;
        }
    }

    /**
     * @Description: 监听输入框
     */
    void initTextChangedListener() {
        mEtOrPassword.addTextChangedListener(textWatcher);
        mEtPassword.addTextChangedListener(textWatcher);
        mEtRePassword.addTextChangedListener(textWatcher);
    }

    /**
     * Because all three fields share this watcher, any edit re-checks all of them; whitespace-only
     * input counts as empty after trim.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String orpassword = mEtOrPassword.getText().toString().trim();
            String password = mEtPassword.getText().toString().trim();
            String repassword = mEtRePassword.getText().toString().trim();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword) || TextUtils.isEmpty(orpassword)) {
                mBtnSubmit.setEnabled(false);
            } else {
                mBtnSubmit.setEnabled(true);
            }
        }
    };

    /**
     * @Description: 提交修改密码
     */
    void doSubmit() {
        String orpassword = mEtOrPassword.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        String repassword = mEtRePassword.getText().toString().trim();
        if (checkInput(orpassword, password, repassword)) {
            showDialog();
            // Sends the plain old and new passwords along with the stored cookie, using the user
            // id from AppContext.
            HttpHelper.doChangePassword(AppContext.getUserInfo().getUser_id(), orpassword, password, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        boolean success = new JSONObject(result).getBoolean("success");
                        if (success) {
                            // Storing the hash of the new password keeps the local copy in step
                            // with what checkInput compares the old password against.
                            AppContext.getUserInfo().setPassword(MD5.md5(password));
                            AppContext.saveUserInfo(AppContext.getUserInfo());
                            showToast("密码修改成功");
                            onBackPressed();
                        } else
                            showToast("密码修改失败");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("密码修改失败");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
        }
    }

    /**
     * @Description: 检测输入信息是否合法
     */
    boolean checkInput(String orpassword, String password, String repassword) {
        // The rules are checked in order and only the first failure is toasted; for example, a
        // correct old password with new password "abc12" fails the 6 to 12 length check before the
        // match with the repeat is tested, and that length range includes both ends.
        boolean result = false;
        String md5Password = MD5.md5(orpassword);
        if (TextUtils.isEmpty(md5Password))
            showToast("原密码不能为空");
        else if (!md5Password.equals(AppContext.getUserInfo().getPassword()))
            showToast("原密码不正确");
        else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword))
            showToast("密码或确认密码不能为空");
        else if (password.length() < 6 || password.length() > 12)
            showToast("请输入6-12位新密码");
        else if (!password.equals(repassword))
            showToast("两次输入的密码不一致");
        else
            result = true;
        return result;
    }

    /**
     * @Description: 弹出消息框
     */
    void showDialog() {
        // One dialog is created lazily and reused across submits, and touching outside it does not
        // dismiss it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("提交中...");
        }
        mLoadingDialog.show();
    }

    /**
     * @Description: 关闭消息框
     */
    void dismissDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }
}
