/*
 * Edits a single user field with one shared text box; the "type" extra chooses the nick name, the
 * signature or the school. initWidget fills the box and title for that type. On submit, checkInput
 * requires non-empty text and writes it into the matching field of mUserDetail. doSubmit sends a
 * detail holding the user id and name from AppContext plus only that field. After a successful
 * update, the edited detail goes back with RESULT_OK, and getUserDetailFromServer separately
 * fetches the full detail and saves it through DbHelper.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.widget.NoTitleDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.aty_edit_userintro)
public class EditUserIntroActivity extends CommonActivity {

    @ViewById(R.id.edit_et_intro)
    EditText mEtIntro;

    @ViewById(R.id.titlebar_text_title)
    TextView mTvTitle;


    private ProgressDialog mLoadingDialog;

    private UserDetail mUserDetail;
    private String type;

    @AfterViews
    public void initWidget() {
        mUserDetail = (UserDetail) getIntent().getSerializableExtra("user_detail");
        System.out.println("mUserDetailtype"+mUserDetail);

        type = getIntent().getStringExtra("type");
        System.out.println("mUserDetailtype"+type);

        // Any other type value leaves the box empty and the title unchanged.
        if (type != null){
            if (mUserDetail != null) {
                switch (type){
                    case "rl_nick":
                        mEtIntro.setText(mUserDetail.getNick_name());
                        mTvTitle.setText("修改昵称");
                        break;
                    case "rl_introduction":
                        mEtIntro.setText(mUserDetail.getSignature());
                        mTvTitle.setText("个性签名");
                        break;
                    case "rl_school":
                        mEtIntro.setText(mUserDetail.getSchool());
                        mTvTitle.setText("编辑院校");
                        break;
                }

            }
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
                        // Discarding returns RESULT_CANCELED without data.
                        setResult(Activity.RESULT_CANCELED);
                        finishWithAnim();
                    }
                })
                .show();
    }

    private void doSubmit() {
        if (checkInput()) {
            showDialog();
            UserDetail detail = new UserDetail();
            // The id and name come from AppContext rather than from mUserDetail, so they identify
            // the logged-in user whatever the extra held.
            detail.setUser_id(AppContext.getUserInfo().getUser_id());
            detail.setUser_name(AppContext.getUserInfo().getUser_name());
            // This switch must list the same types as checkInput's, so that the field copied into
            // mUserDetail is also the one sent. Example: with type "rl_school" and the text "X",
            // mUserDetail's school becomes "X" and the request carries only id, name and school
            // "X".
            switch (type){
                case "rl_nick":
                    detail.setNick_name(mUserDetail.getNick_name());
                    break;
                case "rl_introduction":
                    detail.setSignature(mUserDetail.getSignature());
                    break;
                case "rl_school":
                    detail.setSchool(mUserDetail.getSchool());
                    break;
            }
            HttpHelper.doUpdateUserDetail(detail, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        JSONObject object = new JSONObject(response);
                        System.out.print("object:"+response);

                        if (object.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.putExtra("user_detail", mUserDetail);
                            // The refresh runs asynchronously and on its own. The result intent
                            // built above carries the locally edited mUserDetail, not the
                            // refreshed copy.
                            getUserDetailFromServer();
                            setResult(Activity.RESULT_OK, intent);
                            dismissDialog();
                            finishWithAnim();
                        }
                        showToast(object.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This second dismiss is harmless, because dismissDialog checks isShowing.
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


            String intro = mEtIntro.getText().toString();
            // Whitespace-only text is not empty to TextUtils.isEmpty, so it passes.
            if (TextUtils.isEmpty(intro)) {
                showToast("输入不能为空");
            } else {
                // A type not listed here still reaches ret = true without writing anything.
                // doSubmit then sends only the user id and name.
                switch (type){
                    case "rl_nick":
                        mUserDetail.setNick_name(intro);
                        break;
                    case "rl_introduction":
                        mUserDetail.setSignature(intro);
                        break;
                    case "rl_school":
                        mUserDetail.setSchool(intro);
                        break;
                }
                ret = true;
            }


        return ret;
    }

    private void showDialog() {
        // The dialog is created on first use and reused. It cannot be dismissed by touching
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
     * Launches even when userDetail is null, in which case initWidget leaves the field empty.
     */
    public static void startActivity(Activity aty, UserDetail userDetail, int requestCode,String type) {

            Intent intent = new Intent(aty, EditUserIntroActivity_.class);
            intent.putExtra("user_detail", userDetail);
            intent.putExtra("type",type);
            aty.startActivityForResult(intent, requestCode);
            SkipActivtyAnimUtils.skip(aty);

    }

    /**
     * Fetches the full detail for the logged-in user by name, parses the "user" field with
     * fastjson and makes it the new mUserDetail. It is then persisted with
     * DbHelper.saveUserDetail. Only a response with success true changes anything, and a
     * JSONException is only printed.
     */
    void getUserDetailFromServer() {
        System.out.println("AppContext"+AppContext.getUserInfo().getUser_name());
        HttpHelper.doGetUserDetail(AppContext.getUserInfo().getUser_name(), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String response) {
                System.out.println("AppContext"+response);
                super.onSuccess(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        mUserDetail = JSON.parseObject(object.getString("user"), UserDetail.class);
                        DbHelper.saveUserDetail(mUserDetail);
                        System.out.println("mUserDetail2:"+mUserDetail.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
