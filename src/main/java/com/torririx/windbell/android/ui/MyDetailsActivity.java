/*
 * Shows the user's role, nickname and listener field, taken from the UserDetail and Listener
 * passed in the starting intent. The edit button opens EditDataActivity for a result, and an OK
 * result replaces both objects and redraws the screen. The back button returns the current objects
 * to the caller with RESULT_OK, so edits made in EditDataActivity reach the screen that opened
 * this one. startActivityForResult is the entry point, and it packs the two extras under the same
 * keys that initWidget reads.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.UserDetail;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 个人详细信息
 */
@EActivity(R.layout.aty_mydetails)
public class MyDetailsActivity extends CommonActivity {

    @ViewById(R.id.mydetails_tv_identity)
    TextView mTvIdentity;

    @ViewById(R.id.mydetails_tv_nickname)
    EditText mTvNickName;

    @ViewById(R.id.mydetails_tv_apply_listener)
    TextView mTvApplyListener;

    @ViewById(R.id.mydetails_tv_goodat_field)
    TextView mTvField;

    UserDetail mUserDetail;
    Listener mListener;

    @ViewById(R.id.mydetails_tv_goodat_field_title)
    TextView mTvFieldEdit;

    @AfterViews
    public void initWidget() {
        // Either extra may be absent; reFresh skips the part whose object is null.
        mUserDetail = (UserDetail) getIntent().getSerializableExtra("user_detail");
        mListener = (Listener) getIntent().getSerializableExtra("listener");
        reFresh();
    }

    @Click({R.id.titlebar_btn_back, R.id.mydetails_tv_apply_listener, R.id.tv_edit})
    public void widgetClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                intent = new Intent();
                // Leaving through this button always returns RESULT_OK with the current objects,
                // even when nothing was edited.
                intent.putExtra("listener", mListener);
                intent.putExtra("user_detail", mUserDetail);
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            case R.id.tv_edit:
                EditDataActivity.startActivityForResult(this, mUserDetail, mListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled edit, keeps the objects already shown; the
        // request code is not checked.
        if (resultCode == RESULT_OK) {
            mUserDetail = (UserDetail) data.getSerializableExtra("user_detail");
            mListener = (Listener) data.getSerializableExtra("listener");
            reFresh();
        }
    }

    /**
     * 界面显示
     */
    void reFresh() {
        if (mUserDetail != null) {
            // The role value is a key into the AppContext role dictionary, and the matching entry
            // is what the screen shows.
            mTvIdentity.setText(AppContext.getRoleDictionary().get(mUserDetail.getRole()));
            mTvNickName.setText(mUserDetail.getNick_name());
        }
        if (mListener != null) {
            mTvField.setText(mListener.getListener_field());
        }
    }

    public static void startActivityForResult(Activity activity, UserDetail userDetail, Listener listener) {
        // Both objects travel as serializable extras under "user_detail" and "listener", the keys
        // initWidget reads back.
        Intent intent = new Intent(activity.getBaseContext(), MyDetailsActivity_.class);
        intent.putExtra("user_detail", userDetail);
        intent.putExtra("listener", listener);
        // The caller receives this screen's result under request code 68, REQUEST_CODE_CHANGE.
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_CHANGE);
    }
}
