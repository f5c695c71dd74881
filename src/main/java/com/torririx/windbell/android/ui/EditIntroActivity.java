/*
 * Edits the user's introduction text and sends it to the server, returning the updated detail to
 * the caller as the result. The caller passes the detail as an extra, and initWidget shows its
 * current introduction. On submit, checkInput requires non-empty text and stores it in
 * mUserDetail. doSubmit then shows a progress dialog and sends a request built from the user name
 * and the new introduction. Pressing back asks through a dialog whether to discard the edit.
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
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.widget.NoTitleDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.aty_edit_intro)
public class EditIntroActivity extends CommonActivity {

    @ViewById(R.id.edit_et_intro)
    EditText mEtIntro;

    private ProgressDialog mLoadingDialog;

    private UserDetail mUserDetail;

    @AfterViews
    public void initWidget() {
        // If the extra is missing, the field stays empty. checkInput then returns false without a
        // toast, so submitting does nothing.
        mUserDetail = (UserDetail) getIntent().getSerializableExtra("user_detail");
        if (mUserDetail != null) {
            mEtIntro.setText(mUserDetail.getIntroduce());
        }
    }

    @Click({R.id.titlebar_back, R.id.titlebar_menu})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                onBackPressed();
                break;
            case R.id.titlebar_menu:
                doSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        new NoTitleDialog(this)
                .setContent(R.string.dialog_edit_content)
                .setLeftStr(R.string.dialog_edit_giveup)
                .setRightStr(R.string.dialog_edit_save)
                .setClickListener(new NoTitleDialog.ClickListener() {
                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onLeftClick() {
                        // Discarding returns RESULT_CANCELED, so the caller gets no detail back.
                        setResult(Activity.RESULT_CANCELED);
                        finishWithAnim();
                    }
                })
                .show();
    }

    private void doSubmit() {
        if (checkInput()) {
            showDialog();
            // A fresh detail carries only the user name and the new introduction, so the request
            // sends just this one field rather than the whole mUserDetail.
            UserDetail detail = new UserDetail();
            detail.setUser_name(mUserDetail.getUser_name());
            detail.setIntroduce(mUserDetail.getIntroduce());
            HttpHelper.doUpdateUserDetail(detail, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.putExtra("user_detail", mUserDetail);
                            setResult(Activity.RESULT_OK, intent);
                            // The dialog is also dismissed after the try block. The second call is
                            // harmless because dismissDialog first checks isShowing.
                            dismissDialog();
                            finishWithAnim();
                        }
                        // The server message is shown on both success and failure. A JSONException
                        // leaves the screen open with the dialog closed.
                        showToast(object.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // A transport failure only closes the dialog, and the screen stays open for
                    // another attempt.
                    dismissDialog();
                }
            });
        }
    }

    private boolean checkInput() {
        boolean ret = false;
        if (mUserDetail != null) {
            String intro = mEtIntro.getText().toString();
            if (TextUtils.isEmpty(intro)) {
                showToast("个人简介不能为空");
            } else {
                // This writes into the same object that is later returned as the result, so the
                // caller sees the new text only after a successful response.
                mUserDetail.setIntroduce(intro);
                ret = true;
            }
        }
        return ret;
    }

    private void showDialog() {
        // The dialog is created once and reused across submits. It cannot be dismissed by touching
        // outside it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("提交中...");
        }
        mLoadingDialog.show();
    }

    private void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Does nothing when userDetail is null.
     */
    public static void startActivity(Activity aty, UserDetail userDetail, int requestCode) {
        if (userDetail != null) {
            Intent intent = new Intent(aty, EditIntroActivity_.class);
            intent.putExtra("user_detail", userDetail);
            aty.startActivityForResult(intent, requestCode);
            SkipActivtyAnimUtils.skip(aty);
        }
    }

}
