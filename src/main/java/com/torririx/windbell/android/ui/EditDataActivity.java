/*
 * Lets the user edit their name, sex, school and, if they are already a listener, their good-at
 * field; the edited objects go back to the caller as the activity result. The caller passes the
 * user detail and the optional listener as serializable extras. initWidget fills the form from
 * them, or turns the good-at section into an apply prompt when there is no listener. On submit,
 * checkInput validates the fields, copies the text into those same objects and sets the two change
 * flags. doSubmit then sends one or both update requests, and a successful response returns both
 * objects with RESULT_OK. When nothing changed, no request is sent and the screen stays open.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.UserDetail;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.aty_edit_data)
public class EditDataActivity extends CommonActivity {

    @ViewById(R.id.edit_detail_et_name)
    EditText mEtName;

    @ViewById(R.id.edit_detail_et_sex)
    EditText mEtSex;

    @ViewById(R.id.edit_detail_et_school)
    EditText mEtSchool;

    @ViewById(R.id.edit_detail_et_goodat_field)
    EditText mEtGoodAtField;

    @ViewById(R.id.edit_detail_et_organization)
    EditText mEtOrganization;

    @ViewById(R.id.mydetails_rl_organization)
    RelativeLayout mRlOrganization;

    @ViewById(R.id.mydetails_tv_apply_listener)
    TextView mTvApplyListener;

    @ViewById(R.id.tv_send)
    TextView mTvSend;

    @ViewById(R.id.edit_detail_tv_goodat_field_title)
    TextView mTvGoodAtFieldTitle;

    Listener mListener;
    UserDetail mUserDetail;

    /**
     * Only checkInput sets these, and it only ever sets them to true. They decide which of the two
     * update requests doSubmit sends.
     */
    boolean isListenerChanged = false;
    boolean isUserDetailChanged = false;

    @AfterViews
    public void initWidget() {
        // The keys match the ones startActivityForResult writes. That helper only launches with a
        // non-null user detail, but the listener extra may be null.
        mUserDetail = (UserDetail) getIntent().getSerializableExtra("user_detail");
        mListener = (Listener) getIntent().getSerializableExtra("listener");
        mEtName.setText(mUserDetail.getTrue_name());
        mEtSex.setText(mUserDetail.getSex());
        mEtSchool.setText(mUserDetail.getSchool());
        // A null listener means the user is not a listener yet. The good-at and organization rows
        // are hidden, and the apply link and a new heading are shown instead.
        if (mListener != null) {
            mEtGoodAtField.setText(mListener.getListener_field());
        } else {
            mTvApplyListener.setVisibility(View.VISIBLE);
            mTvGoodAtFieldTitle.setText("申请成为聆听者");
            mEtGoodAtField.setVisibility(View.GONE);
            mRlOrganization.setVisibility(View.GONE);
        }
    }

    @Click({R.id.titlebar_btn_back, R.id.tv_send, R.id.mydetails_tv_apply_listener})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                finish();
                break;
            case R.id.tv_send:
                doSubmit();
                break;
            // The apply link only shows a toast here.
            case R.id.mydetails_tv_apply_listener:
                showToast("申请成为聆听者");
                break;
            default:
                break;
        }
    }

    /**
     * The two requests are independent and can both be in flight, and nothing here fixes the order
     * of their callbacks. Example: editing only the school sets isUserDetailChanged and leaves
     * isListenerChanged false, so only the first request goes out and its callback finishes the
     * screen.
     */
    void doSubmit() {
        if (checkInput()) {
            if (isUserDetailChanged) {
                HttpHelper.doUpdateUserDetail(mUserDetail, AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                // when the listener is updated too, its callback finishes the screen
                                if (!isListenerChanged) {
                                    Intent intent = new Intent();
                                    intent.putExtra("listener", mListener);
                                    intent.putExtra("user_detail", mUserDetail);
                                    setResult(Activity.RESULT_OK, intent);
                                    finishWithAnim();
                                }
                            }
                            // The server message is shown whether or not the update succeeded. A
                            // response missing "success" or "msg" throws JSONException, which is
                            // only printed, so the screen stays open.
                            showToast(object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (isListenerChanged) {
                // This sends mListener with the updated mUserDetail already attached by
                // checkInput.
                HttpHelper.doUpdateListener(mListener, AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                Intent intent = new Intent();
                                intent.putExtra("listener", mListener);
                                intent.putExtra("user_detail", mUserDetail);
                                setResult(Activity.RESULT_OK, intent);
                                finishWithAnim();
                            }
                            showToast(object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks fields in order and toasts only the first empty one. On success it writes the text
     * into mUserDetail and mListener in place (mListener then holds mUserDetail), before any request
     * is sent.
     */
    boolean checkInput() {
        boolean ret = false;
        String name = mEtName.getText().toString();
        String sex = mEtSex.getText().toString();
        String school = mEtSchool.getText().toString();
        String goodAtField = mEtGoodAtField.getText().toString();

        // Example: the name is filled but sex and school are empty, so only the sex message is
        // shown and nothing is written.
        if (TextUtils.isEmpty(name)) {
            showToast("姓名不能为空");
        } else if (TextUtils.isEmpty(sex)) {
            showToast("性别不能为空");
        } else if (TextUtils.isEmpty(school)) {
            showToast("学校不能为空");
        } else if (mListener != null && TextUtils.isEmpty(goodAtField)) {
            showToast("擅长领域不能为空");
        } else {
            // This comparison runs before the setters below, so it sees the values the screen was
            // opened with.
            if (!mUserDetail.getTrue_name().equals(name) || !mUserDetail.getSex().equals(sex)
                    || !mUserDetail.getSchool().equals(school)) {
                isUserDetailChanged = true;
            }
            if (mListener == null) {
                mUserDetail.setTrue_name(name);
                mUserDetail.setSex(sex);
                mUserDetail.setSchool(school);
            } else {
                if (!mListener.getListener_field().equals(goodAtField)) {
                    isListenerChanged = true;
                }
                mUserDetail.setTrue_name(name);
                mUserDetail.setSex(sex);
                mUserDetail.setSchool(school);
                mListener.setListener_field(goodAtField);
                // the listener's copy of the detail goes to the server too: it must not be the old one
                mListener.setUserDetail(mUserDetail);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing when userDetail is null, so no result ever comes back. Request code 68 is how
     * the caller recognises this screen's result.
     */
    public static void startActivityForResult(Activity aty, UserDetail userDetail, Listener listener) {
        if (userDetail != null) {
            // The subclass that AndroidAnnotations generates for @EActivity is the one launched,
            // since it performs the @ViewById binding and @AfterViews call.
            Intent intent = new Intent(aty.getBaseContext(), EditDataActivity_.class);
            intent.putExtra("listener", listener);
            intent.putExtra("user_detail", userDetail);
            aty.startActivityForResult(intent, Constant.REQUEST_CODE_CHANGE);
        }
    }

}
