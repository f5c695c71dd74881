/*
 * Shows the signed-in user's profile and lets them change nickname, school, introduction, sex and
 * portrait. The profile is read from the local store by user name and fetched from the server only
 * when nothing is stored; a fetch saves the result locally and then renders it through reFresh.
 * Text fields are edited in EditUserIntroActivity, which returns an updated UserDetail. Sex is
 * sent straight to the server and then fetched again. A new portrait passes through the clip page
 * and is written back to mUserDetail, the local store and AppContext.
 */
package com.torririx.windbell.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kesar.library.utils.AddImageUtils;
import com.kesar.library.utils.FileUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.widget.BottomPopupOption;
import com.torririx.windbell.widget.TwoItemDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息 activity.
 */
@EActivity(R.layout.aty_userinfo)
public class UserInfoActivity extends CommonActivity {

    @ViewById(R.id.rl_portrait)
    RelativeLayout mPortrait;
    @ViewById(R.id.iv_portrait)
    ImageView ivPortrait;
    @ViewById(R.id.tv_nick)
    TextView tvNick;
    @ViewById(R.id.tv_account)
    TextView tvAccount;
    @ViewById(R.id.tv_school)
    TextView tvSchool;
    @ViewById(R.id.tv_sex)
    TextView tvSex;
    @ViewById(R.id.tv_introduction)
    TextView tvIntroduction;
    @ViewById(R.id.rl_nick)
    RelativeLayout rlNick;
    @ViewById(R.id.rl_school)
    RelativeLayout rlSchool;
    @ViewById(R.id.rl_account)
    RelativeLayout rlAccount;
    @ViewById(R.id.rl_sex)
    RelativeLayout rlSex;
    @ViewById(R.id.rl_introduction)
    RelativeLayout rlIntroduction;

    /**
     * Profile currently shown. It stays null until the store or the server supplies one, and it is
     * passed as-is to the edit screen.
     */
    UserDetail mUserDetail;

    @AfterViews
    public void initWidget() {
        // The cached profile is looked up by user name. If one is found, no server request is made
        // on opening.
        mUserDetail = DbHelper.getUserDetail(AppContext.getUserInfo().getUser_name());
        if (mUserDetail != null) {
            reFresh();
        } else {
            getUserDetailFromServer();
        }
    }

    @Click({R.id.rl_portrait, R.id.rl_nick, R.id.rl_school, R.id.rl_account, R.id.rl_sex, R.id.rl_introduction,
            R.id.titlebar_btn_back})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
            case R.id.rl_nick:
                // Each text row passes the same mUserDetail and REQUEST_CODE_CHANGE, plus its own
                // row id as a string.
                EditUserIntroActivity.startActivity(this, mUserDetail, Constant.REQUEST_CODE_CHANGE, "rl_nick");
                break;
            case R.id.rl_portrait:
                showActionSheet();
                break;
            case R.id.rl_school:
                EditUserIntroActivity.startActivity(this, mUserDetail, Constant.REQUEST_CODE_CHANGE, "rl_school");
                break;
            case R.id.rl_sex:
                // The dialog's top choice sends "男" and the bottom choice sends "女". Each builds a
                // fresh UserDetail holding only user id, user name and sex.
                new TwoItemDialog(this).setClickListener(new TwoItemDialog.ClickListener() {
                    @Override
                    public void onBottomClick() {
                        final UserDetail detail = new UserDetail();
                        detail.setUser_id(AppContext.getUserInfo().getUser_id());
                        detail.setUser_name(AppContext.getUserInfo().getUser_name());
                        detail.setSex("女");
                        HttpHelper.doUpdateUserDetail(detail, AppContext.getCookie(), new HttpHelper.CallBack() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                System.out.print("onSuccesst:"+t);
                                try {
                                    JSONObject object = new JSONObject(t);
                                    // On success the full profile is fetched again, which saves
                                    // and renders it. The server's "msg" is toasted whether or not
                                    // success was true.
                                    if (object.getBoolean("success")) {
                                        System.out.print("onSuccesst2:"+t);
                                        getUserDetailFromServer();
                                    }
                                    showToast(object.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                            }
                        });
                    }

                    @Override
                    public void onTopClick() {
                        // Same flow as the bottom choice, with "男" as the value.
                        final UserDetail detail = new UserDetail();
                        detail.setSex("男");
                        detail.setUser_id(AppContext.getUserInfo().getUser_id());
                        detail.setUser_name(AppContext.getUserInfo().getUser_name());
                        System.out.println("setSex:" + "detail" + detail);
                        HttpHelper.doUpdateUserDetail(detail, AppContext.getCookie(), new HttpHelper.CallBack() {
                            @Override
                            public void onSuccess(String t) {
                                System.out.println("setSex:" + t);
                                super.onSuccess(t);
                                try {
                                    JSONObject object = new JSONObject(t);
                                    if (object.getBoolean("success")) {
                                        getUserDetailFromServer();
                                    }
                                    showToast(object.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                            }
                        });
                    }
                }).show();
                break;
            case R.id.rl_introduction:
                EditUserIntroActivity.startActivity(this, mUserDetail, Constant.REQUEST_CODE_CHANGE, "rl_introduction");
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the profile by user name. On a true "success" it parses "user", saves it locally,
     * then renders it. A false flag leaves the screen as it was, and a parse error is only logged.
     */
    void getUserDetailFromServer() {
        System.out.println("AppContext" + AppContext.getUserInfo().getUser_name());
        HttpHelper.doGetUserDetail(AppContext.getUserInfo().getUser_name(), AppContext.getCookie(),
                new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        System.out.println("AppContext" + t);
                        super.onSuccess(t);
                        try {
                            JSONObject object = new JSONObject(t);
                            if (object.getBoolean("success")) {
                                mUserDetail = JSON.parseObject(object.getString("user"), UserDetail.class);
                                // It is saved before rendering, so the next opening of this screen
                                // finds it in the local store.
                                DbHelper.saveUserDetail(mUserDetail);
                                reFresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Renders mUserDetail and does nothing while it is null. TextUtils.isEmpty treats null and ""
     * alike, so a missing or blank signature, school or sex shows "未填写".
     */
    void reFresh() {
        if (mUserDetail != null) {
            System.out.println("reFresh:" + mUserDetail.toString());
            tvNick.setText(mUserDetail.getNick_name());
            tvAccount.setText(mUserDetail.getUser_name());
            DisplayImageUtils.show(ivPortrait, mUserDetail.getPortrait(), R.drawable.default_image,
                    R.drawable.left_imag_person);
            if (TextUtils.isEmpty(mUserDetail.getSignature())) {
                tvIntroduction.setText("未填写");
            } else {
                tvIntroduction.setText(mUserDetail.getSignature());
            }
            if (TextUtils.isEmpty(mUserDetail.getSchool())) {
                tvSchool.setText("未填写");
            } else {
                tvSchool.setText(mUserDetail.getSchool());
            }
            if (TextUtils.isEmpty(mUserDetail.getSex())) {
                tvSex.setText("未填写");
            } else {
                tvSex.setText(mUserDetail.getSex());
            }
        }
    }

    /**
     * Portrait picker: item 0 goes to AddImageUtils.takePhoto and item 1 to
     * AddImageUtils.fromAlbum. Their results come back through onActivityResult.
     */
    public void showActionSheet() {
        final BottomPopupOption bottomPopupOption = new BottomPopupOption(this);
        bottomPopupOption.setItemText("拍照", "相册");
        bottomPopupOption.showPopupWindow();
        bottomPopupOption.setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {

            @Override
            public void onItemClick(int itemPosition) {
                bottomPopupOption.dismiss();
                switch (itemPosition) {
                    case 0:
                        AddImageUtils.takePhoto(UserInfoActivity.this);
                        break;

                    case 1:
                        AddImageUtils.fromAlbum(UserInfoActivity.this);
                        break;

                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled. REQUEST_CODE_CHANGE takes the returned "user_detail" when present
     * and always re-renders. Every other request code goes to doSelectedPic, which ignores codes
     * it does not list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_CHANGE:
                    UserDetail userDetail = (UserDetail) data.getSerializableExtra("user_detail");
                    if (userDetail != null) {
                        mUserDetail = userDetail;
                    }
                    reFresh();
                    break;
                default:
                    doSelectedPic(requestCode, data);
                    break;
            }

        }
    }

    void doSelectedPic(int requestCode, Intent data) {
        switch (requestCode) {
            case 324:
                // For 324 the method goes on only when no intent came back. The image path is then
                // read from AddImageUtils.getPhotoFile(), and a non-null intent is ignored.
                if (data == null) {
                    try {
                        String path = AddImageUtils.getPhotoFile().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "Portrait");
                        bundle.putString("path", path);
                        // The clip page opens with type "Portrait" and request code 325, so its
                        // result lands in the 325 case below.
                        SkipFragmentActivity.postShowForResultWithAnim(UserInfoActivity.this, TitleBarActivity_.class,
                                FragmentPages.Clip_Image_Page, 325, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 581:
                // For 581 the file path is resolved from the returned content Uri, and the flow
                // then joins the same clip step as 324.
                String path = FileUtils.Uri2FilePath(getBaseContext(), data.getData());
                Bundle bundle = new Bundle();
                bundle.putString("type", "Portrait");
                bundle.putString("path", path);
                SkipFragmentActivity.postShowForResultWithAnim(UserInfoActivity.this, TitleBarActivity_.class,
                        FragmentPages.Clip_Image_Page, 325, bundle);
                break;
            case 325:
                try {
                    // The returned path is used as the portrait URL. It is written to mUserDetail
                    // (when loaded) and its stored copy, the image view and the saved AppContext
                    // user info. Any exception here is only logged.
                    String imageUrl = data.getStringExtra("path");
                    if (mUserDetail != null) {
                        mUserDetail.setPortrait(imageUrl);
                        DbHelper.saveUserDetail(mUserDetail);
                    }
                    DisplayImageUtils.show(ivPortrait, imageUrl);
                    AppContext.getUserInfo().setPortrait(imageUrl);
                    AppContext.saveUserInfo(AppContext.getUserInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
