/*
 * Shows a loading dialog, reads PersonConfig on a worker thread, and then, on the UI thread, sets
 * the sound and vibrate toggles and attaches listeners. Toggle changes are written only into the
 * in-memory mConfig, and the submit button shows a toast.
 */
package com.torririx.windbell.android.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.torririx.windbell.R;
import com.torririx.windbell.model.PersonConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 消息提醒
 * <p>
 * Loads PersonConfig in the background, then binds the sound and vibrate toggles to it.
 */
@EActivity(R.layout.aty_message_remind)
public class MessageRemindActivity extends CommonActivity {
    @ViewById(R.id.tbtn_voice)
    ToggleButton tbtnVoice;
    @ViewById(R.id.tbtn_vibrate)
    ToggleButton tbtnVibrate;
    @ViewById(R.id.btn_submit)
    Button btnSubmit;

    ProgressDialog mLoadingDialog;
    PersonConfig mConfig;

    @Click({R.id.titlebar_btn_back, R.id.btn_submit})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                showToast("提交");
                break;
        }
    }

    @AfterViews
    public void initWidget() {
        showDialog();
        loadConfig();
    }

    @Background
    protected void loadConfig() {
        // initView is marked @UiThread, so the toggle changes after this load run on the main
        // thread.
        mConfig = PersonConfig.load();
        dismissDialog();
        initView();
    }

    @UiThread
    protected void initView() {
        // If loading returns null, the toggles keep their layout defaults and no listeners are
        // attached.
        if (mConfig != null) {
            tbtnVibrate.setChecked(mConfig.isVibrate());
            tbtnVoice.setChecked(mConfig.isSound());
            // Listeners are attached after setChecked, so setting the loaded values does not write
            // them back into mConfig.
            initListener();
        }
    }

    protected void initListener() {
        tbtnVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConfig != null) {
                    mConfig.setIsSound(isChecked);
                }
            }
        });
        tbtnVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConfig != null) {
                    mConfig.setIsVibrate(isChecked);
                }
            }
        });
    }

    void showDialog() {
        // Built once and reused on later calls; touching outside the dialog does not close it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("正在加载配置...");
        }
        mLoadingDialog.show();
    }

    void dismissDialog() {
        // Skips dismiss when the dialog was never created or is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

}
