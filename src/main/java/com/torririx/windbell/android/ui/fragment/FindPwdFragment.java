/*
 * Lets the user set a new password after phone verification, using two password fields and a
 * submit button that is enabled only while both hold text. The phone number is read from the
 * hosting activity's intent extra "phone", which ForgetPwdFragment stores before swapping to this
 * page. doSubmit runs checkInput, shows a progress dialog and calls HttpHelper.doFindPassword. A
 * success reply toasts and finishes the activity; any other reply shows the server's msg.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frag_change_pwd)
public class FindPwdFragment extends TitleBarFragment {
    @ViewById(R.id.change_pwd_et_input_password)
    EditText mEtPassword;
    @ViewById(R.id.change_pwd_et_input_repassword)
    EditText mEtRePassword;
    @ViewById(R.id.change_pwd_btn_register)
    Button mBtnSubmit;

    ProgressDialog mLoadingDialog;

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finish();
    }

    @AfterViews
    void initWidget() {
        setTitle("修改密码");
        initTextChangedListener();
    }

    @Click({R.id.change_pwd_btn_register})
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_btn_register:
                doSubmit();
                break;
            default:
                break;
        }
    }

    void initTextChangedListener() {
        mEtPassword.addTextChangedListener(textWatcher);
        mEtRePassword.addTextChangedListener(textWatcher);
    }

    /**
     * One watcher is shared by both fields, so the button state is recomputed whenever either
     * changes. Trimmed values are used, so fields holding only spaces leave the button disabled.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = mEtPassword.getText().toString().trim();
            String repassword = mEtRePassword.getText().toString().trim();
            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(repassword)) {
                mBtnSubmit.setEnabled(true);
            } else {
                mBtnSubmit.setEnabled(false);
            }
        }
    };

    void doSubmit() {
        String password = mEtPassword.getText().toString().trim();
        final String repassword = mEtRePassword.getText().toString().trim();
        if (checkInput(password, repassword)) {
            showDialog();
            // The phone comes from the activity intent, not from this fragment's views.
            HttpHelper.doFindPassword(getIntent().getStringExtra("phone"), password, new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        // A reply that is not valid JSON, or that has no success boolean, throws
                        // and falls to the catch branch.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            ToastUtils.show(outsideAty.getBaseContext(), "密码修改成功");
                            onBackClick();
                        } else {
                            ToastUtils.show(outsideAty.getBaseContext(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show(outsideAty.getBaseContext(), "密码修改失败");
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
     * Checks run in order: both present, then password length 6 to 12 inclusive, then equality.
     * The first failing check shows its toast and returns false. For example, "abc12" has 5
     * characters and fails the length check even if the confirmation matches. Only the password
     * length is tested, because a matching confirmation has the same length. Both values arrive
     * already trimmed from doSubmit.
     */
    boolean checkInput(String password, String repassword) {
        boolean flag = false;
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(repassword)) {
            if (password.length() >= 6 && password.length() <= 12) {
                if (!password.equals(repassword)) {
                    ToastUtils.show(outsideAty.getBaseContext(), "两次输入的密码不一致");
                } else {
                    flag = true;
                }
            } else {
                showToast("请输入6-12位新密码");
            }
        } else {
            ToastUtils.show(outsideAty.getBaseContext(), "密码或确认密码不能为空");
        }
        return flag;
    }

    void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(outsideAty);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("提交中...");
        }
        mLoadingDialog.show();
    }

    void dismissDialog() {
        // Drops the reference after dismissing, so the next showDialog builds a fresh dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
