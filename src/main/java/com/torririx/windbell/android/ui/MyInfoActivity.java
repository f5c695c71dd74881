/*
 * Shows the signed-in user's profile card, loads it from the server and lets the user open editors
 * and replace the portrait. initWidget picks the requests by role: for a listener its own record
 * is fetched first and the user detail after it, while any other role fetches only the user
 * detail. reFresh then copies mUserDetail and mListener into the views. Edit screens return
 * replacement objects through onActivityResult, and picture choices go through doSelectedPic,
 * which sends a taken or picked photo to a clip page and applies the clipped image when it comes
 * back.
 */
package com.torririx.windbell.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kesar.library.utils.AddImageUtils;
import com.kesar.library.utils.FileUtils;
import com.kesar.library.widget.ActionSheet;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserRole;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.widget.RoundImageView;

@EActivity(R.layout.aty_myinfo)
public class MyInfoActivity extends CommonActivity {

    @ViewById(R.id.title)
    View btnTop;

    @ViewById(R.id.iv_portrait)
    RoundImageView btnPortrait;

    @ViewById(R.id.listenerdetail_item_tv_name)
    TextView mTvName;

    @ViewById(R.id.listenerdetail_item_tv_status)
    TextView mTvStatus;

    @ViewById(R.id.listenerdetail_rb_praise)
    TextView mTvPraiseCount;

    @ViewById(R.id.listenerdetail_rb_collection)
    TextView mTvCollectionCount;

    @ViewById(R.id.rl_signature)
    RelativeLayout mSignature;

    @ViewById(R.id.tv_signature)
    TextView mTvSignature;

    @ViewById(R.id.rl_intro)
    RelativeLayout mIntro;

    @ViewById(R.id.tv_intro)
    TextView mTvIntro;

    @ViewById(R.id.rl_listen)
    RelativeLayout mListen;

    @ViewById(R.id.tv_listen_amount)
    TextView mTvListenAmount;

    @ViewById(R.id.tv_listen_time)
    TextView mTvListenTime;

    @ViewById(R.id.rl_evaluate)
    RelativeLayout mEvaluate;

    @ViewById(R.id.tv_evaluate_amount)
    TextView mTvEvaluationAmount;

    @ViewById(R.id.btn_myinfo_details)
    Button btnInfoDetails;

    /**
     * Set by getUserDetailFromServer or by an edit screen's result; while null, reFresh leaves its
     * views as laid out.
     */
    UserDetail mUserDetail;
    /**
     * Set by the listener lookup or by an edit result; when non-null, reFresh shows the listen and
     * evaluation sections.
     */
    Listener mListener;

    @AfterViews
    public void initWidget() {
        // With no stored user info no request is made, and the views keep their layout values.
        if (AppContext.getUserInfo() != null) {
            // Only a role string equal to the name of UserRole.Listener takes the listener path;
            // every other role, including null, loads the user detail alone.
            if (UserRole.Listener.toString().equals(AppContext.getUserInfo().getRole())) {
                getListenerFromServer();
            } else {
                getUserDetailFromServer();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or clip page, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_CHANGE:
                    // Each extra replaces the current object only when present, so a result
                    // carrying only "user_detail" leaves mListener as it was before reFresh runs.
                    UserDetail userDetail = (UserDetail) data.getSerializableExtra("user_detail");
                    if (userDetail != null) {
                        mUserDetail = userDetail;
                    }
                    Listener listener = (Listener) data.getSerializableExtra("listener");
                    if (listener != null) {
                        mListener = listener;
                    }
                    reFresh();
                    break;
                default:
                    // Any other request code is handled as part of the picture flow.
                    doSelectedPic(requestCode, data);
                    break;
            }
        }
    }

    /**
     * Codes 324 and 581 both open the clip page for result with code 325, and code 325 then
     * applies the clipped image. Other codes do nothing.
     */
    void doSelectedPic(int requestCode, Intent data) {
        switch (requestCode) {
            case 324: {
                // The camera branch runs only when no data intent comes back; the photo is then
                // read from the file that AddImageUtils.getPhotoFile returns.
                if (data == null) {
                    try {
                        String path = AddImageUtils.getPhotoFile().toString();
                        Bundle bundle = new Bundle();
                        // The clip page receives the kind of image under "type" and the file path
                        // under "path".
                        bundle.putString("type", "Portrait");
                        bundle.putString("path", path);
                        SkipFragmentActivity.postShowForResultWithAnim(this, TitleBarActivity_.class,
                                FragmentPages.Clip_Image_Page, 325, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 581:
                // The picked image's content URI is turned into a file path, which goes to the
                // clip page with the same keys and request code as a camera photo.
                String path = FileUtils.Uri2FilePath(getBaseContext(), data.getData());
                Bundle bundle = new Bundle();
                bundle.putString("type", "Portrait");
                bundle.putString("path", path);
                SkipFragmentActivity.postShowForResultWithAnim(this, TitleBarActivity_.class,
                        FragmentPages.Clip_Image_Page, 325, bundle);
                break;
            case 325:
                try {
                    // The clipped path is applied to the loaded detail (if any) and its stored copy,
                    // the portrait view and the stored user info. The user info is then saved so the
                    // new portrait persists. Any exception skips the remaining steps.
                    String imageUrl = data.getStringExtra("path");
                    if (mUserDetail != null) {
                        mUserDetail.setPortrait(imageUrl);
                        DbHelper.saveUserDetail(mUserDetail);
                    }
                    DisplayImageUtils.show(btnPortrait, imageUrl);
                    AppContext.getUserInfo().setPortrait(imageUrl);
                    AppContext.saveUserInfo(AppContext.getUserInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Each object is applied only when non-null. The listener block runs last, so its VISIBLE
     * overrides the GONE set for a user detail: with both loaded the sections show, with only the
     * detail they are hidden, and with neither they keep their previous state.
     */
    void reFresh() {
        if (mUserDetail != null) {
            mTvName.setText(mUserDetail.getNick_name());
            // The role is shown through the dictionary from AppContext; a role with no entry
            // yields null, which the TextView shows as empty.
            mTvStatus.setText(AppContext.getRoleDictionary().get(mUserDetail.getRole()));
            DisplayImageUtils.show(btnPortrait, mUserDetail.getPortrait(), R.drawable.default_image, R.drawable.left_imag_person);
            mTvSignature.setText(mUserDetail.getSignature());
            // An empty or null introduction shows a fixed fallback text instead.
            if (TextUtils.isEmpty(mUserDetail.getIntroduce()))
                mTvIntro.setText("暂无");
            else
                mTvIntro.setText(mUserDetail.getIntroduce());
            mEvaluate.setVisibility(View.GONE);
            mListen.setVisibility(View.GONE);
        }
        if (mListener != null) {
            // Counts are appended as they are, e.g. 12 attitudes puts (12) after the label.
            mTvPraiseCount.setText("赞(" + mListener.getAttitudes_count() + ")");
            mTvCollectionCount.setText("关注(" + mListener.getAttention_count() + ")");
            mTvEvaluationAmount.setText("总数: " + mListener.getComments_count());
            mTvListenTime.setText("聆听时长: " + mListener.getConsult_duration());
            mTvListenAmount.setText("聆听人次: " + mListener.getConsult_person_time() + "人次");
            mEvaluate.setVisibility(View.VISIBLE);
            mListen.setVisibility(View.VISIBLE);
        }
    }

    @Click({R.id.title,
            R.id.titlebar_img_back,
            R.id.rl_signature,
            R.id.rl_intro,
            R.id.rl_listen,
            R.id.rl_evaluate,
            R.id.btn_myinfo_details,
            R.id.iv_portrait
    })
    public void widgetClick(View v) {
        switch (v.getId()) {
            // The back image opens the same camera-or-album sheet as the portrait.
            case R.id.titlebar_img_back:
                ActionSheet menuView = new ActionSheet.Builder(this)
                        .setItems("拍照", "相册")
                        .setListener(new ActionSheet.MenuItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {
                                switch (itemPosition) {
                                    case 0:  //拍照
                                        AddImageUtils.takePhoto(MyInfoActivity.this);
                                        break;
                                    case 1:  //相册
                                        AddImageUtils.fromAlbum(MyInfoActivity.this);
                                        break;
                                }
                            }
                        }).createDefault();
                menuView.show();
                break;
            // The sheet has one item, and its click handler does nothing.
            case R.id.title: {  //卡片切换
                ActionSheet actionSheet = new ActionSheet.Builder(this)
                        .setItems("更换卡片")
                        .setListener(new ActionSheet.MenuItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {

                            }
                        }).createDefault();
                actionSheet.show();
            }
            break;
            case R.id.rl_signature: //签名
                // mUserDetail is passed as it stands, even if the load has not finished; edits
                // come back under REQUEST_CODE_CHANGE.
                EditSignatureActivity.startActivity(this, mUserDetail, Constant.REQUEST_CODE_CHANGE);
                break;
            case R.id.rl_intro: //自我介绍
                EditIntroActivity.startActivity(this, mUserDetail, Constant.REQUEST_CODE_CHANGE);
                break;
            case R.id.rl_listen: //聆听
                // Opened without waiting for a result, so nothing here is refreshed when it
                // closes.
                SkipFragmentActivity.postShowWithAnim(this, TitleBarActivity_.class, FragmentPages.MyListener_Page);
                break;
            case R.id.rl_evaluate: //评价
                // Needs the listener record, so a user without one gets no page; the listener id
                // goes in the bundle under "listener".
                if (mListener != null) {
                    Bundle data = new Bundle();
                    data.putString("listener", mListener.getListener_id());
                    SkipFragmentActivity.postShowWith(this, TitleBarActivity_.class, FragmentPages.MyEvaluate_Page, data);
                }
                break;
            case R.id.btn_myinfo_details: //资料
                // Both objects are passed as they stand, either of which may be null.
                MyDetailsActivity.startActivityForResult(this, mUserDetail, mListener);
                break;
            case R.id.iv_portrait: //用户头像
                ActionSheet menuView1 = new ActionSheet.Builder(this)
                        .setItems("拍照", "相册")
                        .setListener(new ActionSheet.MenuItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {
                                switch (itemPosition) {
                                    case 0:  //拍照
                                        AddImageUtils.takePhoto(MyInfoActivity.this);
                                        break;
                                    case 1:  //相册
                                        AddImageUtils.fromAlbum(MyInfoActivity.this);
                                        break;
                                }
                            }
                        }).createDefault();
                menuView1.show();
        }
    }

    void getUserDetailFromServer() {
        // Looked up by the stored user name together with the session cookie.
        HttpHelper.doGetUserDetail(
                AppContext.getUserInfo().getUser_name(),
                AppContext.getCookie(),
                new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // The "user" field holds a JSON string that fastjson maps onto
                                // UserDetail. reFresh runs only on success, and a JSONException
                                // leaves the views as they are.
                                mUserDetail = JSON.parseObject(jsonObject.getString("user"), UserDetail.class);
                                System.out.println("mUserDetail2:" + mUserDetail.toString());
                                reFresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Looked up by user id. reFresh is not called here. The user-detail request follows whatever
     * this reply holds, and the listener data appears once it succeeds.
     */
    void getListenerFromServer() {
        HttpHelper.doGetListenerByUserId(
                AppContext.getUserInfo().getUser_id(),
                AppContext.getCookie(),
                new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // When success is false, mListener keeps its previous value.
                                mListener = JSON.parseObject(jsonObject.getString("listener"), Listener.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getUserDetailFromServer();
                    }
                }
        );
    }
}
