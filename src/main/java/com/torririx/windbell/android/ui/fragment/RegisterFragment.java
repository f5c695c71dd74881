/*
 * Runs the sign-up screen: it gets an SMS code for a phone number, checks the form, verifies the
 * code and then registers the user. The order matters: checkInput fills phoneNum, verification and
 * user, and after that SMSHelper.submitVerificationCode is called. The answer arrives later as an
 * SMSEvent through EventBus, and only success leads to doSubmit posting user with
 * HttpHelper.doRegister. When registration succeeds, the user name and password go back to the
 * host activity as RESULT_OK and the screen closes. A background countdown thread keeps the
 * get-code button disabled for time seconds.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.UserProtocolActivity_;
import com.torririx.windbell.common.utils.StringUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.helper.SMSHelper;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends TitleBarFragment {
    EditText mEtPhoneNum;
    EditText mEtVerification;
    EditText mEtNickName;
    EditText mEtPassword;
    EditText mEtRePassword;
    Button mBtnGetVerification;
    Button mBtnReg;
    TextView mTvAgree;
    CheckBox mCbAgree;
    TextView mTvProtocol;

    /**
     * Countdown length in seconds. Each tick is one 1000 ms sleep.
     */
    private final int time = 60;
    private Thread mThreadTimer = null;
    /**
     * Set by doGetVerification and checkInput, and read when the code is submitted.
     */
    private String phoneNum = null;
    private String verification = null;
    /**
     * Created in initData, filled only when checkInput succeeds, and sent by doSubmit.
     */
    private UserDetail user = null;
    ProgressDialog mLoadingDialog;

    void initData() {
        user = new UserDetail();
    }

    void initWidget() {
        setTitle("注册");
        mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The register button is enabled only while the agreement box is checked.
                mBtnReg.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void onStart() {
        // Registers on start so SMS results reach onEventMainThread only while the fragment is
        // started. The isRegistered check prevents a second registration.
        EventBus eb = EventBus.getDefault();
        if (!eb.isRegistered(this))
            eb.register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus eb = EventBus.getDefault();
        if (eb.isRegistered(this))
            eb.unregister(this);
        super.onStop();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finish();
    }

    @Override
    public void onDestroy() {
        // Interrupts the countdown so its thread does not keep updating the button after the
        // fragment is destroyed.
        stopTimer();
        super.onDestroy();
    }

    void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn_get_verification:
                doGetVerification();
                break;
            case R.id.reg_tv_agree:
                // Tapping the label toggles the box, which also fires the checked listener and so
                // enables or disables register.
                mCbAgree.setChecked(!mCbAgree.isChecked());
                break;
            case R.id.reg_tv_user_protocol:
                ToastUtils.show(outsideAty.getBaseContext(), "查看用户协议");
                startActivity(new Intent(outsideAty.getBaseContext(), UserProtocolActivity_.class));
                break;
            case R.id.reg_btn_register:
                if (checkInput()) {
                    // The progress dialog stays up through code verification and the HTTP call. It
                    // closes in receiveForSMS on failure or in doSubmit when the request ends.
                    showDialog();
                    //提交验证码
                    SMSHelper.submitVerificationCode(phoneNum, verification);
                }
                break;
        }
    }

    void doGetVerification() {
        phoneNum = mEtPhoneNum.getText().toString().trim();
        if (!StringUtils.isPhoneNum(phoneNum)) {
            ToastUtils.show(outsideAty.getBaseContext(), "手机号码格式不正确");
        } else {
            SMSHelper.sendVerification(phoneNum);
            ToastUtils.show(outsideAty.getBaseContext(), "正在发送验证码到您的手机");
            // The button stays disabled until resetTime runs at the end of the countdown.
            mBtnGetVerification.setEnabled(false);
            startTimer();
        }
    }

    void showTime(int time) {
        mBtnGetVerification.setText(time + "s");
    }

    void resetTime() {
        mBtnGetVerification.setText(R.string.reg_btn_get_verification);
        mBtnGetVerification.setEnabled(true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SMSHelper.SMSEvent se) {
        receiveForSMS(se);
    }

    void receiveForSMS(SMSHelper.SMSEvent se) {
        // SMSHelper decides whether the event means the code was accepted. Success moves straight
        // on to the registration request and keeps the dialog open.
        SMSHelper.handleEvent(se, new SMSHelper.CallBack() {
            @Override
            public void onSuccess() {
                doSubmit();
            }

            @Override
            public void onFailure() {
                ToastUtils.show(outsideAty.getBaseContext(), "验证码错误");
                dismissDialog();
            }
        });
    }

    /**
     * Checks the fields in order, shows a toast for the first failure and returns false. Only when
     * every check passes are the values copied into user, and the phone number is used as both the
     * user name and the phone.
     */
    boolean checkInput() {
        boolean isOK = false;
        phoneNum = mEtPhoneNum.getText().toString().trim();
        verification = mEtVerification.getText().toString().trim();
        String nickName = mEtNickName.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        String rePassword = mEtRePassword.getText().toString().trim();
        boolean isAgree = mCbAgree.isChecked();
        if (!StringUtils.isPhoneNum(phoneNum)) {
            ToastUtils.show(outsideAty.getBaseContext(), "手机号码格式不正确");
        } else if (TextUtils.isEmpty(verification)) {
            ToastUtils.show(outsideAty.getBaseContext(), "验证码不能为空");
        } else if (TextUtils.isEmpty(nickName)) {
            ToastUtils.show(outsideAty.getBaseContext(), "昵称不能为空");
        } else if (!StringUtils.isPassword(password)) {
            ToastUtils.show(outsideAty.getBaseContext(), "请输入6-12位密码");
        } else if (TextUtils.isEmpty(rePassword)) {
            ToastUtils.show(outsideAty.getBaseContext(), "确认密码不能为空");
        } else if (!rePassword.equals(password)) {
            ToastUtils.show(outsideAty.getBaseContext(), "两次输入的密码不一致");
        } else if (!isAgree) {
            ToastUtils.show(outsideAty.getBaseContext(), "请同意用户协议");
        } else {
            user.setUser_name(phoneNum);
            user.setNick_name(nickName);
            user.setPassword(password);
            user.setTel_phone(phoneNum);
            isOK = true;
        }
        return isOK;
    }

    //发送注册信息
    void doSubmit() {
        HttpHelper.doRegister(user, new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    boolean success = jsonObject.getBoolean("success");
                    ToastUtils.show(outsideAty.getBaseContext(), jsonObject.getString("msg"));
                    if (success) {
                        Intent intent = new Intent();
                        // Gives the host activity the user name and password that were just
                        // registered, inside the result intent.
                        intent.putExtra("userinfo", new UserInfo(user.getUser_name(), user.getPassword()));
                        outsideAty.setResult(Activity.RESULT_OK, intent);
                        // Closes the dialog before onBackClick finishes the host activity.
                        dismissDialog();
                        onBackClick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Also closes the dialog after a failed or unsuccessful response. Calling it twice
                // does no harm because dismissDialog clears the field.
                dismissDialog();
            }
        });
    }

    /**
     * 定时器线程
     */
    private Runnable mRunnableTimer = new Runnable() {
        // The countdown value belongs to this single runnable, so every thread started by
        // startTimer shares it. It is set back to time after a full run.
        private int mTime = time;

        @Override
        public void run() {
            try {
                // With time at 60, this shows 60s down to 1s, one second apart, and then restores
                // the button. showTime and resetTime are called from this background thread.
                while (mTime != 0) {
                    showTime(mTime);
                    Thread.sleep(1000);
                    mTime--;
                }
                resetTime();
                mTime = time;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 开启定时器
     */
    void startTimer() {
        mThreadTimer = new Thread(mRunnableTimer);
        mThreadTimer.start();
    }

    /**
     * 关闭定时器
     */
    private void stopTimer() {
        // Only a thread that is still running is interrupted. That breaks its sleep with
        // InterruptedException and ends the loop.
        if (mThreadTimer != null && mThreadTimer.isAlive()) {
            mThreadTimer.interrupt();
            mThreadTimer = null;
        }
    }

    private void showDialog() {
        // The dialog is created when needed and cannot be closed by touching outside it.
        // dismissDialog clears the field, so the next show builds a new dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(outsideAty);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("注册中...");
        }
        mLoadingDialog.show();
    }

    private void dismissDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
