/*
 * Collects a ten-field application form and submits it. The submit button runs doSubmit, which
 * calls checkInput to copy every text field into the shared mApply object and stop at the first
 * empty one. Only when all fields are filled does it show a progress dialog and send mApply with
 * the stored cookie through HttpHelper. The server's JSON reply supplies a message that is toasted
 * and a success flag that, when true, closes the page; the dialog is closed in onFinish.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Apply;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写申请表
 */
@EFragment(R.layout.frag_apply_form)
public class ApplyFormFragment extends TitleBarFragment {

    @ViewById(R.id.apply_form_et_real_name)
    EditText mEtRealName;

    @ViewById(R.id.apply_form_et_school)
    EditText mEtSchool;

    @ViewById(R.id.apply_form_et_major)
    EditText mEtMajor;

    @ViewById(R.id.apply_form_et_grade)
    EditText mEtGrade;

    @ViewById(R.id.apply_form_et_phone)
    EditText mEtPhone;

    @ViewById(R.id.apply_form_et_address)
    EditText mEtAddress;

    @ViewById(R.id.apply_form_et_qq)
    EditText mEtQQ;

    @ViewById(R.id.apply_form_et_email)
    EditText mEtEmail;

    @ViewById(R.id.apply_form_et_self_introduction)
    EditText mEtSelfIntro;

    @ViewById(R.id.apply_form_et_reason)
    EditText mEtReason;

    ProgressDialog mLoadingDialog;

    /**
     * One Apply is reused across submit attempts; checkInput overwrites all ten form fields each
     * time, so no text from an earlier attempt survives.
     */
    Apply mApply = new Apply();

    @AfterViews
    protected void initData(){
        setTitle(getString(R.string.title_apply_form));
    }

    @Click({ R.id.apply_form_btn_submit})
    protected void widgetClick(View v){
        switch (v.getId()){
            case R.id.apply_form_btn_submit:
                doSubmit();
                break;
        }
    }

    /**
     * Besides the base back handling, this closes the hosting activity; doSubmit also calls it to
     * leave after a successful submit.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }

    void doSubmit(){
        if(checkInput()){
            showDialog();
            // The request starts only after checkInput returned true, so mApply carries all ten
            // fields plus the user id.
            HttpHelper.doApplyListener(mApply, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    System.err.println(t);
                    try {
                        // The reply is expected to hold "msg" and "success"; if either key is
                        // missing, the JSONException is caught and printed and the page stays
                        // open.
                        JSONObject jsonObject=new JSONObject(t);
                        ToastUtils.show(outsideAty.getBaseContext(), jsonObject.getString("msg"));
                        if(jsonObject.getBoolean("success")){
                            onBackClick();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // Dismissal sits in onFinish rather than onSuccess so the dialog also closes
                    // when the request fails.
                    super.onFinish();
                    dismissDialog();
                }
            });
        }
    }

    // 判断输入数据的正确性
    boolean checkInput() {
        // All fields are copied before any check, so mApply mirrors the form even when validation
        // fails.
        mApply.setTrue_name(mEtRealName.getText().toString());
        mApply.setSchool(mEtSchool.getText().toString());
        mApply.setMajor(mEtMajor.getText().toString());
        mApply.setGrade(mEtGrade.getText().toString());
        mApply.setPhone(mEtPhone.getText().toString());
        mApply.setAdress(mEtAddress.getText().toString());
        mApply.setQq(mEtQQ.getText().toString());
        mApply.setEmail(mEtEmail.getText().toString());
        mApply.setIntroduction(mEtSelfIntro.getText().toString());
        mApply.setReason(mEtReason.getText().toString());

        // Checks run in form order and return at the first empty field, so only one toast appears;
        // for example, with name and school both blank, only the name message shows.
        // TextUtils.isEmpty treats only null or zero-length text as missing, so a field of spaces
        // passes.
        if(TextUtils.isEmpty(mApply.getTrue_name())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.real_name)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getSchool())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.school)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getMajor())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.major)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getGrade())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.grade)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getPhone())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.contact_phone)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getAdress())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.contact_address)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getQq())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.qq)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getEmail())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.common_email)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getIntroduction())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.self_introduction)+getString(R.string.is_not_empty));
            return false;
        }
        if(TextUtils.isEmpty(mApply.getReason())){
            ToastUtils.show(outsideAty.getBaseContext(),getString(R.string.apply_reason)+getString(R.string.is_not_empty));
            return false;
        }

        // The user id is added only after every field has passed, just before returning true.
        mApply.setUser_id(AppContext.getUserInfo().getUser_id());
        return true;
    }

    void showDialog() {
        // Built lazily on first use; touching outside does not cancel it, so the user waits until
        // the request ends.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(outsideAty);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("提交中...");
        }
        mLoadingDialog.show();
    }

    void dismissDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Nulled after dismissal so the next showDialog builds a fresh dialog.
            mLoadingDialog=null;
        }
    }
}
