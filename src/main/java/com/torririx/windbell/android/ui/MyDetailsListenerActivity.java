/*
 * Shows a listener's profile, passed in through the launching intent, in editable fields and sends
 * the edited profile to the server. initWidget reads the ListenerDetail extra, and fillView copies
 * its values into the views. The edit button runs sendDetails, which writes each field not showing
 * the placeholder marker back into the same Listener, UserDetail and UserInfo objects and posts
 * the Listener through HttpHelper. A progress dialog covers the request and closes when the
 * callback finishes, and a successful reply leaves the screen.
 */
package com.torririx.windbell.android.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.KeyBoardUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserInfo;
import com.torririx.windbell.widget.BottomPopupOption;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.aty_mydetails_listener)
public class MyDetailsListenerActivity extends CommonActivity {

    @ViewById(R.id.titlebar_btn_back)
    ImageView btn_back;

    @ViewById(R.id.tv_edit)
    TextView btn_edit;

    @ViewById(R.id.mydetails_tv_nickname)
    EditText nick_name;

    @ViewById(R.id.mydetails_tv_sign)
    EditText sign_name;

    @ViewById(R.id.mydetails_tv_mobile)
    EditText mobile_phone;

    @ViewById(R.id.mydetails_tv_intro)
    EditText intro_name;

    @ViewById(R.id.mydetails_tv_name)
    EditText user_name;

    @ViewById(R.id.mydetails_tv_sex)
    TextView sex;

    @ViewById(R.id.mydetails_tv_school)
    EditText school;

    @ViewById(R.id.mydetails_tv_class)
    EditText major;

    @ViewById(R.id.mydetails_tv_qq)
    EditText qq;

    @ViewById(R.id.mydetails_tv_email)
    EditText email;

    @ViewById(R.id.mydetails_tv_address)
    EditText address;

    @ViewById(R.id.mydetails_tv_goodat_field)
    TextView goodat_field;

    /**
     * Bound to the same view as goodat_field, so both references read and write one widget.
     */
    @ViewById(R.id.mydetails_tv_goodat_field)
    TextView mTvField;

    @ViewById(R.id.mydetails_tv_identity)
    TextView mTvIdentity;

    /**
     * Bound to the same view as mTvIdentity, so both names refer to one widget.
     */
    @ViewById(R.id.mydetails_tv_identity)
    TextView identity;

    /**
     * Bound to the same view as sex, so a choice made in the popup is what sendDetails later reads
     * from sex.
     */
    @ViewById(R.id.mydetails_tv_sex)
    TextView mTvSex;

    /**
     * Created by showDialog on first use and reused for later sends.
     */
    ProgressDialog mLoadingDialog = null;
    /**
     * Kept from the intent so the edit button can send back the same objects that were shown;
     * sendDetails changes them in place.
     */
    ListenerDetail mListenerDetail = null;

    @AfterViews
    protected void initWidget() {
        // When the extra is absent this is null, so fillView sets nothing and sendDetails sends
        // nothing.
        mListenerDetail = (ListenerDetail) getIntent().getSerializableExtra("listenerDetail");
        fillView(mListenerDetail);
    }


    @Click(
            {R.id.titlebar_btn_back,
                    R.id.tv_edit,
                    R.id.mydetails_tv_identity,
                    R.id.mydetails_tv_sex,
                    R.id.mydetails_tv_goodat_field}
    )
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                sendDetails(mListenerDetail);
                break;
            case R.id.mydetails_tv_identity:
                // The identity and field rows only hide the soft keyboard; they open no picker.
                KeyBoardUtils.getInstance().hideKeyboard(this);
                break;
            case R.id.mydetails_tv_sex:
                KeyBoardUtils.getInstance().hideKeyboard(this);
                // Final so the anonymous listener can dismiss the popup it belongs to.
                final BottomPopupOption bottomPopupOption = new BottomPopupOption(this);
                bottomPopupOption.setItemText("男", "女");
                bottomPopupOption.showPopupWindow();
                bottomPopupOption.setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        bottomPopupOption.dismiss();
                        // Position 0 sets the first label and 1 the second; any other position
                        // leaves the text unchanged.
                        switch (itemPosition) {
                            case 0:
                                mTvSex.setText("男");
                                break;
                            case 1:
                                mTvSex.setText("女");
                                break;
                        }
                    }
                });
                break;
            case R.id.mydetails_tv_goodat_field:
                KeyBoardUtils.getInstance().hideKeyboard(this);
                break;
        }
    }

    /**
     * Each nested part is checked for null before use. A missing Listener skips everything, while
     * a missing UserInfo or UserDetail leaves only its own fields untouched and the rest are still
     * filled. The mobile field is filled from the UserInfo user name.
     */
    protected void fillView(ListenerDetail detail) {
        if (detail != null) {
            Listener listener = detail.getListener();
            if (listener != null) {
                identity.setText(listener.getListener_type());
                goodat_field.setText(listener.getListener_field());
                UserInfo userInfo = listener.getUser();
                if (userInfo != null) {
                    nick_name.setText(userInfo.getNick_name());
                    sign_name.setText(userInfo.getSignature());
                    mobile_phone.setText(userInfo.getUser_name());
                }
                UserDetail userDetail = listener.getUserDetail();
                if (userDetail != null) {

                    intro_name.setText(userDetail.getIntroduce());
                    user_name.setText(userDetail.getTrue_name());
                    sex.setText(userDetail.getSex());
                    school.setText(userDetail.getSchool());
                    major.setText(userDetail.getFaculty());
                    qq.setText(userDetail.getQq());
                    email.setText(userDetail.getEmail());
                    address.setText(userDetail.getAddress());
                }
            }
        }
    }

    void sendDetails(ListenerDetail detail) {
        // Nothing is sent without the Listener and both its user parts: the fields fillView left
        // blank would overwrite the stored values.
        if (detail != null && detail.getListener() != null
                && detail.getListener().getUserDetail() != null && detail.getListener().getUser() != null) {
            // Shown before any field is read; the callback's onFinish is what closes it.
            showDialog();
            final Listener listener = detail.getListener();

            if (!isPlaceholder(goodat_field.getText().toString()))
                listener.setListener_field(goodat_field.getText().toString());

            if (!isPlaceholder(identity.getText().toString()))
                listener.setListener_type(identity.getText().toString());

            UserDetail userDetail = listener.getUserDetail();
            final UserInfo userInfo = listener.getUser();
            // The user id comes from the signed-in user in AppContext, not from the detail being
            // edited.
            userDetail.setUser_id(AppContext.getUserInfo().getUser_id());

            if (!isPlaceholder(address.getText().toString()))
                userDetail.setAddress(address.getText().toString());

            if (!isPlaceholder(email.getText().toString()))
                userDetail.setEmail(email.getText().toString());

            if (!isPlaceholder(qq.getText().toString()))
                userDetail.setQq(qq.getText().toString());

            if (!isPlaceholder(mobile_phone.getText().toString()))
                userDetail.setTel_phone(mobile_phone.getText().toString());

            if (!isPlaceholder(major.getText().toString()))
                userDetail.setFaculty(major.getText().toString());

            if (!isPlaceholder(school.getText().toString()))
                userDetail.setSchool(school.getText().toString());

            if (!isPlaceholder(sex.getText().toString()))
                userDetail.setSex(sex.getText().toString());

            if (!isPlaceholder(user_name.getText().toString()))
                userDetail.setTrue_name(user_name.getText().toString());

            if (!isPlaceholder(intro_name.getText().toString()))
                userDetail.setIntroduce(intro_name.getText().toString());

            // Signature and nick name are the only values written to both UserDetail and UserInfo,
            // so both copies inside the Listener carry the same text.
            if (!isPlaceholder(sign_name.getText().toString())) {
                userDetail.setSignature(sign_name.getText().toString());
                userInfo.setSignature(sign_name.getText().toString());
            }

            if (!isPlaceholder(nick_name.getText().toString())) {
                userDetail.setNick_name(nick_name.getText().toString());
                userInfo.setNick_name(nick_name.getText().toString());
            }

            // The Listener sent already holds the edited UserDetail and UserInfo, because both
            // were changed in place above.
            HttpHelper.doUpdateListener(listener, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // On success the screen closes first, and the server message is shown
                            // whether or not success is true. A parse error or a missing key is
                            // caught, and then no toast appears.
                            onBackPressed();
                        }
                        showToast(jsonObject.getString("msg"));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // The error number and message are joined with no separator, e.g. 404 and "Not
                    // Found" give "404Not Found".
                    showToast(errorNo + strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The dialog closes here rather than in onSuccess or onFailure.
                    dismissDialog();
                }
            });

        }
    }

    protected boolean isPlaceholder(String text) {
        // Exact match against one fixed marker string. An empty field is not a placeholder, so
        // clearing a field sends an empty value.
        return "未填写".equals(text);
    }

    void showDialog() {
        // The dialog is built once and reused; setCanceledOnTouchOutside(false) keeps a tap
        // outside it from closing it while the upload runs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("资料上传中...");
        }
        mLoadingDialog.show();
    }

    void dismissDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
