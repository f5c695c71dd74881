/*
 * Edits the user's signature, sends it to the server and, on success, also updates the signature
 * cached in AppContext's user info. The caller passes the detail as an extra; initWidget sets the
 * title and shows the current signature. On submit, checkInput requires non-empty text and stores
 * it in mUserDetail. doSubmit then sends only the user name and the signature while a progress
 * dialog is shown. On success, the detail goes back with RESULT_OK.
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

@EActivity(R.layout.aty_edit_signature)
public class EditSignatureActivity extends CommonActivity {

    @ViewById(R.id.edit_et_signature)
    EditText mEtSignature;

    private ProgressDialog mLoadingDialog;

    private UserDetail mUserDetail;

    @AfterViews
    public void initWidget() {
        mUserDetail = (UserDetail) getIntent().getSerializableExtra("user_detail");

        setTitle(getString(R.string.edit_signature_title));

        // If the extra is missing, the field stays empty. checkInput then returns false without a
        // toast, so submitting does nothing.
        if (mUserDetail != null) {
            mEtSignature.setText(mUserDetail.getSignature());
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
                        // Nothing is set with setResult, so the caller receives Android's default
                        // RESULT_CANCELED with no data.
                        finishWithAnim();
                    }
                })
                .show();
    }

    private void doSubmit() {
        if (checkInput()) {
            showDialog();
            // Only the user name and the new signature go into the request, not the other fields
            // of mUserDetail.
            UserDetail detail = new UserDetail();
            detail.setUser_name(mUserDetail.getUser_name());
            detail.setSignature(mUserDetail.getSignature());
            HttpHelper.doUpdateUserDetail(detail, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {
                            // The app-wide user info is updated and saved before finishing, so
                            // screens that read AppContext see the new signature without fetching
                            // it again.
                            AppContext.getUserInfo().setSignature(mUserDetail.getSignature());
                            AppContext.saveUserInfo(AppContext.getUserInfo());
                            Intent intent = new Intent();
                            intent.putExtra("user_detail", mUserDetail);
                            setResult(Activity.RESULT_OK, intent);
                            // Dismissing after the try block again is harmless, because
                            // dismissDialog checks isShowing first.
                            dismissDialog();
                            finishWithAnim();
                        }
                        showToast(object.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // A transport failure only closes the dialog, and the screen stays open.
                    dismissDialog();
                }
            });
        }
    }

    private boolean checkInput() {
        boolean ret = false;
        if (mUserDetail != null) {
            String signature = mEtSignature.getText().toString();
            if (TextUtils.isEmpty(signature)) {
                showToast("个性签名不能为空");
            } else {
                // Storing the text here means the returned result carries the new signature only
                // if the request succeeds.
                mUserDetail.setSignature(signature);
                ret = true;
            }
        }
        return ret;
    }

    private void showDialog() {
        // The dialog is created on first use and reused afterwards. Touching outside it does not
        // cancel it.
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
            Intent intent = new Intent(aty, EditSignatureActivity_.class);
            intent.putExtra("user_detail", userDetail);
            aty.startActivityForResult(intent, requestCode);
            SkipActivtyAnimUtils.skip(aty);
        }
    }

}
