/*
 * Collects a two-part rating and a titled text review of a listener and posts it to the server.
 * startFragment puts the listener, session and message ids into a bundle and opens this page for a
 * result. Once views are ready, initData copies the listener and session ids into the shared
 * mEvaluation. Pressing finish runs doCheckInput, which fills mEvaluation from the widgets. Only
 * when the title and content are non-empty is it sent through HttpHelper under a progress dialog.
 * A successful reply returns RESULT_OK carrying the message id and closes the page.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.kesar.library.utils.DateUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Evaluation;
import com.torririx.windbell.model.domain.FragmentPages;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 */
@EFragment(R.layout.frag_evaluate_listener)
public class EvaluateFragment extends TitleBarFragment {

    @ViewById(R.id.listener_evaluate_ratingbar_attitude)
    RatingBar mRatingBarAttitude;
    @ViewById(R.id.listener_evaluate_ratingbar_effect)
    RatingBar mRatingBarEffect;
    @ViewById(R.id.listener_evaluate_et_title)
    EditText mEtTitle;
    @ViewById(R.id.listener_evaluate_et_content)
    EditText mEtContent;

    /**
     * One request object reused across submissions: the ids are set once in initData, and the
     * remaining fields are overwritten on each doCheckInput call.
     */
    Evaluation mEvaluation = new Evaluation();
    /**
     * Message id handed back to the caller in the result intent so it can tell which message was
     * evaluated.
     */
    String mMsgId;
    //listener_id  session_id

    ProgressDialog mLoadingDialog;

    @AfterViews
    protected void initData() {
        setTitle("评价");

        // These bundle keys match the ones written by startFragment.
        mMsgId = getBundleData().getString("EMMsgId");
        String listener_id = getBundleData().getString("listener_id");
        String session_id = getBundleData().getString("session_id");

        mEvaluation.setListener_id(listener_id);
        mEvaluation.setSession_id(session_id);
    }

    @Click({R.id.listener_evaluate_bottom_btn_finish})
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.listener_evaluate_bottom_btn_finish:
                doFinish();
                break;
            default:
                break;
        }
    }

    void doFinish() {
        if (doCheckInput()) {
            showDialog();
            HttpHelper.doAddListenerEvaluate(mEvaluation, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject object = new JSONObject(t);
                        // The server's msg is toasted whether or not the submission succeeded;
                        // only success=true sets a result and closes the page.
                        ToastUtils.show(outsideAty.getBaseContext(), object.getString("msg"));
                        if (object.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.putExtra("EMMsgId", mMsgId);
                            // The result is set before onBackClick finishes the activity, since a
                            // result set after finishing would not reach the caller.
                            outsideAty.setResult(Activity.RESULT_OK, intent);
                            onBackClick();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or that lacks msg or success, lands here and
                        // is reported as a network error.
                        e.printStackTrace();
                        ToastUtils.show(outsideAty.getBaseContext(), "网络错误");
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
     * Copies both ratings and both texts into mEvaluation before checking, so the object is
     * updated even when validation fails. The title is checked before the content, so at most one
     * toast appears. Date and user id are filled only on the passing branch, and true is returned
     * only when both texts are non-empty.
     */
    boolean doCheckInput() {
        boolean flag = false;
        mEvaluation.setAttitude_rank(mRatingBarAttitude.getRating());
        mEvaluation.setEffect_rank(mRatingBarEffect.getRating());
        mEvaluation.setEvaluation_title(mEtTitle.getText().toString());
        mEvaluation.setEvaluation_content(mEtContent.getText().toString());
        if (TextUtils.isEmpty(mEvaluation.getEvaluation_title())) {
            ToastUtils.show(outsideAty.getBaseContext(), "标题不能为空");
        } else if (TextUtils.isEmpty(mEvaluation.getEvaluation_content())) {
            ToastUtils.show(outsideAty.getBaseContext(), "内容不能为空");
        } else {
            // Stores the current date only, formatted with the YYYY_MM_DD style, with no time of
            // day.
            mEvaluation.setTime(DateUtils.DateToString(new Date(), DateUtils.DateStyle.YYYY_MM_DD));
            mEvaluation.setUser_id(AppContext.getUserInfo().getUser_id());
            flag = true;
        }
        return flag;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Closes the hosting activity with its exit animation after the base back handling.
        outsideAty.finishWithAnim();
    }

    void showDialog() {
        // Created lazily on the first submit and kept for reuse; dismissDialog only hides it when
        // showing and never discards it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(outsideAty);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("提交中...");
        }
        mLoadingDialog.show();
    }

    void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Does nothing unless all three ids are non-null. Opens the evaluation page inside
     * TitleBarActivity_ with REQUEST_CODE_REFRESH, so the caller's result handler receives the
     * RESULT_OK and EMMsgId set after a successful submit.
     */
    public static void startFragment(Activity aty, String listener_id, String EMMsgId, String session_id) {
        if (listener_id != null && EMMsgId != null && session_id != null) {
            Bundle bundle = new Bundle();
            bundle.putString("listener_id", listener_id);
            bundle.putString("EMMsgId", EMMsgId);
            bundle.putString("session_id", session_id);
            SkipFragmentActivity.postShowWithAnim(aty, TitleBarActivity_.class, FragmentPages.Evaluation_Listener_Page, Constant.REQUEST_CODE_REFRESH, bundle);
        }
    }
}
