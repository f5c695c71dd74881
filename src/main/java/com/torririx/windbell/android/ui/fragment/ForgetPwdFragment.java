/*
 * Handles the first step of password recovery: the user enters a phone number, requests an SMS
 * code through SMSHelper and submits the code. Success moves the activity on to FindPwdFragment,
 * with the phone stored in the intent. Requesting a code disables the request button and starts a
 * background thread that counts down 60 seconds on the button text, posting each update to the UI
 * thread. Code checks return asynchronously as SMSHelper.SMSEvent through EventBus, which this
 * fragment subscribes to only between onStart and onStop. phoneNum is shared state written by the
 * text watcher, checkPhoneNum and doNext.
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
import com.torririx.windbell.common.utils.StringUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.SMSHelper;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_froget_pwd)
public class ForgetPwdFragment extends TitleBarFragment {
    @ViewById(R.id.froget_pwd_btn_get_verification)
    Button mBtnGetVerification;
    @ViewById(R.id.froget_pwd_btn_register)
    Button mBtnNext;
    @ViewById(R.id.froget_pwd_et_input_phoneNum)
    EditText mEtPhoneNum;
    @ViewById(R.id.froget_pwd_et_input_verification)
    EditText mEtVerification;

    Thread mThreadTimer = null;
    Runnable mRunnableTimer;
    ProgressDialog mLoadingDialog;

    /**
     * Countdown length in seconds before the code can be requested again.
     */
    final int time = 60;
    String phoneNum = null;

    public ForgetPwdFragment() {
        // Built once per fragment and reused by every timer thread, so its mTime counter persists
        // between runs.
        mRunnableTimer = new Runnable() {
            int mTime = time;

            @Override
            public void run() {
                try {
                    // Ticks once a second: with time = 60 the button shows 60s down to 1s, then
                    // resetTime restores the label and re-enables it, and the counter returns to
                    // 60 for the next request. An interrupt from stopTimer ends the loop through
                    // the catch branch.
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
    }

    @AfterViews
    protected void initWidget() {
        setTitle("忘记密码");
        initTextChangedListener();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finish();
    }

    @Override
    public void onStart() {
        EventBus eb = EventBus.getDefault();
        // The guards keep register and unregister from repeating across start/stop cycles, and
        // events are received only while the fragment is started.
        if (!eb.isRegistered(this)) {
            eb.register(this);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus eb = EventBus.getDefault();
        if (eb.isRegistered(this)) {
            eb.unregister(this);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Interrupts a running countdown so it stops posting updates to this fragment's button.
        stopTimer();
        super.onDestroy();
    }

    @Click({R.id.froget_pwd_btn_get_verification, R.id.froget_pwd_btn_register})
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.froget_pwd_btn_get_verification:
                doGetVerification();
                break;
            case R.id.froget_pwd_btn_register:
                doNext();
                break;
            default:
                break;
        }
    }

    void initTextChangedListener() {
        mEtPhoneNum.addTextChangedListener(textWatcher);
        mEtVerification.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also refreshes the shared phoneNum on every edit. The Next button needs only both
            // fields to be non-empty; the phone format is checked only when requesting a code.
            phoneNum = mEtPhoneNum.getText().toString().trim();
            String verification = mEtVerification.getText().toString().trim();
            if (checkInput(phoneNum, verification)) {
                mBtnNext.setEnabled(true);
            } else {
                mBtnNext.setEnabled(false);
            }
        }
    };

    void doGetVerification() {
        if (checkPhoneNum()) {
            // Sends the code to the number that checkPhoneNum just validated and stored in
            // phoneNum.
            SMSHelper.sendVerification(phoneNum);
            ToastUtils.show(outsideAty.getBaseContext(), "正在发送验证码到您的手机");
            mBtnGetVerification.setEnabled(false);
            startTimer();
        }
    }

    @UiThread
    void showTime(int time) {
        mBtnGetVerification.setText(time + "s");
    }

    @UiThread
    void resetTime() {
        mBtnGetVerification.setText(R.string.reg_btn_get_verification);
        mBtnGetVerification.setEnabled(true);
    }

    void changeFragment() {
        // Stores the phone in the activity's intent under "phone", where FindPwdFragment reads it,
        // and stops the countdown before swapping to the generated FindPwdFragment_.
        getIntent().putExtra("phone", phoneNum);
        stopTimer();
        changeFragment(new FindPwdFragment_());
    }

    void doNext() {
        showDialog();
        phoneNum = mEtPhoneNum.getText().toString().trim();
        String verification = mEtVerification.getText().toString().trim();
        if (checkInput(phoneNum, verification)) {
            // The verdict arrives later as an SMSEvent handled in onEventMainThread.
            SMSHelper.submitVerificationCode(phoneNum, verification);
        } else {
            ToastUtils.show(outsideAty.getBaseContext(), "手机号码或验证码不能为空");
        }
    }

    //短信相关回调
    public void onEventMainThread(final SMSHelper.SMSEvent se) {
        // EventBus delivers this on the main thread because of the onEventMainThread name.
        // SMSHelper.handleEvent decides between success and failure, and success triggers the move
        // to the password page.
        dismissDialog();
        SMSHelper.handleEvent(se, new SMSHelper.CallBack() {
            @Override
            public void onSuccess() {
                ToastUtils.show(outsideAty.getBaseContext(), "提交验证码成功");
                changeFragment();
            }

            @Override
            public void onFailure() {
                ToastUtils.show(outsideAty.getBaseContext(), "验证码错误");
            }
        });
    }

    boolean checkInput(String phoneNum, String verification) {
        // Tests emptiness only, on values the callers have already trimmed, with no format check.
        return !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verification);
    }

    boolean checkPhoneNum() {
        boolean flag = false;
        phoneNum = mEtPhoneNum.getText().toString().trim();
        if (StringUtils.isPhoneNum(phoneNum)) {
            flag = true;
        } else {
            ToastUtils.show(outsideAty.getApplicationContext(), "手机号码格式不正确");
        }

        return flag;
    }

    void startTimer() {
        // Each request starts a new thread around the shared runnable; the request button stays
        // disabled meanwhile, so clicks cannot start a second timer.
        mThreadTimer = new Thread(mRunnableTimer);
        mThreadTimer.start();
    }

    void stopTimer() {
        // The reference is cleared only when the thread was still running.
        if (mThreadTimer != null && mThreadTimer.isAlive()) {
            mThreadTimer.interrupt();
            mThreadTimer = null;
        }
    }

    private void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(outsideAty);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("提交中...");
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
