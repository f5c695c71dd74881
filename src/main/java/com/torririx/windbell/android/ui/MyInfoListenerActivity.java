/*
 * Shows the signed-in user's own listener profile and lets them replace its portrait or card
 * image. init runs after the views are bound and again on every restart; it fetches the
 * ListenerDetail by user name, and reFreshView then fills the screen on the UI thread. Choosing an
 * image is a round trip through other activities: a click sets changeUserCard, a popup starts the
 * camera or album, and onActivityResult routes each result through doSelectedPho or doSelectedPic.
 * Those methods ask the clip page for a cropped image under request code 325, then store the
 * returned path.
 */
package com.torririx.windbell.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kesar.library.utils.AddImageUtils;
import com.kesar.library.utils.FileUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.fragment.ListenerDetailEvaluationFragment;
import com.torririx.windbell.android.ui.fragment.ListenerDetailEvaluationFragment_;
import com.torririx.windbell.android.ui.fragment.ListenerDetailIntroFragment;
import com.torririx.windbell.android.ui.fragment.ListenerDetailIntroFragment_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.widget.BottomPopupOption;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.aty_myinfo_listener)
public class MyInfoListenerActivity extends SupportActivity {

    @ViewById(R.id.myinfo_tv_intro)
    TextView mTvIntro;
    @ViewById(R.id.myinfo_tv_evaluation)
    TextView mTvEvaluation;
    @ViewById(R.id.listenerdetail_rb_praise)
    TextView mRbPraise;
    @ViewById(R.id.listenerdetail_rb_collection)
    TextView mRbCollection;
    @ViewById(R.id.listenerdetail_item_tv_name)
    TextView mTvName;
    @ViewById(R.id.iv_portrait)
    ImageView mRImgPortrait;
    @ViewById(R.id.myinfo_rg_gg2)
    TextView mTvEvaluationLine;
    @ViewById(R.id.myinfo_rg_gg1)
    TextView mTvIntroLine;
    @ViewById(R.id.title_myinfo)
    View btnTop;

    /**
     * Both are null until the first successful load, and reFreshView replaces them with new
     * instances on every load.
     */
    ListenerDetailIntroFragment mIntroFragment;
    ListenerDetailEvaluationFragment mEvaluationFragment;
    /**
     * Set by getListener or by a REQUEST_CODE_CHANGE result; fillUI reads through its nested
     * listener and user objects.
     */
    ListenerDetail mListenerDetail;

    /**
     * Records which image the current picker round trip is for; true routes results to
     * doSelectedPho (card), false to doSelectedPic (portrait).
     */
    Boolean changeUserCard = true;

    void changeUserCard(boolean changeusercard) {
        this.changeUserCard = changeusercard;
    }

    /**
     * Refetches the profile each time the activity returns to the foreground, so edits made on
     * other screens show up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        init();
    }

    /**
     * Always loads the profile of the signed-in user, taken from AppContext.
     */
    @AfterViews
    public void init() {
        String username = AppContext.getUserInfo().getUser_name();
        getListener(username);
    }

    @Click({2131559120, 2131559119, 2131558540, 2131558717, 2131558720, 2131558714, 2131558758, 2131558715})
    public void widgetClick(View v) {
        // Each case matches an R.id value against the clicked view's id.
        switch (v.getId()) {
            case R.id.titlebar_img_back:
                onBackPressed();
                break;
            case R.id.btn_myinfo_details:
                Intent intent = new Intent(MyInfoListenerActivity.this, MyDetailsListenerActivity_.class);
                // mListenerDetail is still null here if no load has succeeded yet.
                intent.putExtra("listenerDetail", mListenerDetail);
                startActivity(intent);
                break;
            // The title image edits the card; the flag must be set before any result arrives,
            // because onActivityResult reads it to choose the handler.
            case R.id.title_myinfo: {
                final BottomPopupOption bottomPopupOption = new BottomPopupOption(MyInfoListenerActivity.this);
                bottomPopupOption.setItemText("拍照", "相册");
                bottomPopupOption.showPopupWindow();
                changeUserCard(true);
                bottomPopupOption.setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        bottomPopupOption.dismiss();
                        switch (itemPosition) {
                            case 0:
                                AddImageUtils.takePhoto(MyInfoListenerActivity.this);
                                break;
                            case 1:
                                AddImageUtils.fromAlbum(MyInfoListenerActivity.this);
                                break;
                        }
                    }
                });
                break;
            }
            // The tab clicks do nothing before the first load, because the fragments are made only
            // in reFreshView.
            case R.id.myinfo_tv_intro:
                if (mIntroFragment != null) {
                    changeFragment(R.id.listendetail_main, mIntroFragment);
                    mTvEvaluationLine.setBackgroundResource(R.color.line_grey);
                    mTvIntroLine.setBackgroundResource(R.color.app_color);
                }
                break;
            case R.id.myinfo_tv_evaluation:
                if (mEvaluationFragment != null) {
                    changeFragment(R.id.listendetail_main, mEvaluationFragment);
                    mTvEvaluationLine.setBackgroundResource(R.color.app_color);
                    mTvIntroLine.setBackgroundResource(R.color.line_grey);
                }
                break;
            // Same popup as the title case, but with the flag set to false, so the result updates
            // the portrait.
            case R.id.iv_portrait: {
                final BottomPopupOption bottomPopupOption = new BottomPopupOption(MyInfoListenerActivity.this);
                bottomPopupOption.setItemText("拍照", "相册");
                bottomPopupOption.showPopupWindow();
                changeUserCard(false);
                bottomPopupOption.setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        bottomPopupOption.dismiss();
                        switch (itemPosition) {
                            case 0:
                                AddImageUtils.takePhoto(MyInfoListenerActivity.this);
                                break;
                            case 1:
                                AddImageUtils.fromAlbum(MyInfoListenerActivity.this);
                                break;
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Needs mListenerDetail and mIntroFragment to be set, so it is only called from reFreshView.
     * It loads both images again from the nested user record with other placeholders, then fills
     * the texts and opens the intro tab.
     */
    void fillUI() {

        DisplayImageUtils.show(mRImgPortrait, mListenerDetail.getListener().getUser().getPortrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);

        String pic = mListenerDetail.getListener().getUser().getCard_pic();
        DisplayImageUtils.show(btnTop, pic, R.drawable.titlebar_person, R.drawable.titlebar_person);

        mTvName.setText(mListenerDetail.getListener().getUser().getNick_name());
        // For example, an attitudes count of 12 shows as "(12)" and an attention count of 5 as
        // "已关注(5)".
        mRbPraise.setText("(" + mListenerDetail.getListener().getAttitudes_count() + ")");
        mRbCollection.setText("已关注(" + mListenerDetail.getListener().getAttention_count() + ")");
        // Every load resets the view to the intro tab: the intro underline takes the app colour
        // and the evaluation one goes grey.
        changeFragment(R.id.listendetail_main, mIntroFragment);
        mTvEvaluationLine.setBackgroundResource(R.color.line_grey);
        mTvIntroLine.setBackgroundResource(R.color.app_color);
    }

    void getListener(String username) {
        Log.d("TAG", "username: " + username);

        // Sends the signed-in user's id and the session cookie along with the user name whose
        // detail is wanted.
        HttpHelper.doGetListenerDetailByUserName(AppContext.getUserInfo().getUser_id(), username, AppContext.getCookie(), new HttpHelper.CallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                Log.d("TAG", "onSuccess: " + t);

                try {
                    JSONObject object = new JSONObject(t);

                    boolean success = object.getBoolean("success");
                    // A false "success" leaves mListenerDetail unchanged and shows the server's
                    // "msg" text instead.
                    if (success) {
                        mListenerDetail = JSON.parseObject(object.getString("listenerDetail"), ListenerDetail.class);

                        reFreshView();

                    } else {
                        showToast(object.getString("msg"));
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

            }
        });
    }

    /**
     * Runs on the main thread whatever thread the HTTP callback uses, because it touches views and
     * fragments.
     */
    @UiThread
    void reFreshView() {
        // The full detail is put on this activity's intent under "listener", where other code
        // holding the intent can read it.
        getIntent().putExtra("listener", mListenerDetail);
        mIntroFragment = new ListenerDetailIntroFragment_();
        mEvaluationFragment = new ListenerDetailEvaluationFragment_();
        DisplayImageUtils.show(mRImgPortrait, mListenerDetail.getPortrait(), R.drawable.default_image, R.drawable.left_imag_person);
        DisplayImageUtils.show(btnTop, mListenerDetail.getUserCard(), R.drawable.default_image, R.drawable.myinfo_titlebar);
        fillUI();

    }

    /**
     * Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_CHANGE:
                    // If the returned intent has no "listener" extra, the current detail is kept,
                    // and reFresh runs either way.
                    ListenerDetail listenerDetail = (ListenerDetail) data.getSerializableExtra("listener");
                    if (listenerDetail != null) {
                        mListenerDetail = listenerDetail;
                    }
                    reFresh();
                    break;
                // Every other request code is taken as part of the image flow, and the flag set by
                // the last click picks the handler.
                default:
                    if (changeUserCard.equals(true)) {
                        doSelectedPho(requestCode, data);
                    } else {
                        doSelectedPic(requestCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * Portrait version of the image flow. Each step sends type "Portrait" to the clip page under
     * request code 325, and that code's result comes back here as long as the flag is still false.
     */
    void doSelectedPic(int requestCode, Intent data) {
        switch (requestCode) {
            case 324:
                // Under 324 the image is read from AddImageUtils.getPhotoFile, and only when the
                // result carries no intent.
                if (data == null) {
                    try {
                        String path = AddImageUtils.getPhotoFile().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "Portrait");
                        bundle.putString("path", path);
                        SkipFragmentActivity.postShowForResultWithAnim(MyInfoListenerActivity.this, TitleBarActivity_.class, FragmentPages.Clip_Image_Page, 325, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 581:
                try {
                    // Under 581 the returned content URI is turned into a file path first.
                    String path = FileUtils.Uri2FilePath(getBaseContext(), data.getData());

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "Portrait");
                    bundle.putString("path", path);
                    SkipFragmentActivity.postShowForResultWithAnim(MyInfoListenerActivity.this, TitleBarActivity_.class, FragmentPages.Clip_Image_Page, 325, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 325:
                try {
                    // The clip page's "path" result is stored in three places: the detail, the
                    // view, and the saved user info, so other screens see it too.
                    String imageUrl = data.getStringExtra("path");
                    if (mListenerDetail != null)
                        mListenerDetail.setPortrait(imageUrl);
                    DisplayImageUtils.show(mRImgPortrait, imageUrl);

                    AppContext.getUserInfo().setPortrait(imageUrl);
                    AppContext.saveUserInfo(AppContext.getUserInfo());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Card twin of doSelectedPic. It sends type "UserCard" instead and writes the result to the
     * card image, setUserCard and setCard_pic.
     */
    void doSelectedPho(int requestCode, Intent data) {
        switch (requestCode) {
            case 324:
                if (data == null) {
                    try {
                        String path = AddImageUtils.getPhotoFile().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "UserCard");
                        bundle.putString("path", path);
                        SkipFragmentActivity.postShowForResultWithAnim(MyInfoListenerActivity.this, TitleBarActivity_.class, FragmentPages.Clip_Image_Page, 325, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 581:
                try {
                    String path = FileUtils.Uri2FilePath(getBaseContext(), data.getData());

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "UserCard");
                    bundle.putString("path", path);
                    SkipFragmentActivity.postShowForResultWithAnim(MyInfoListenerActivity.this, TitleBarActivity_.class, FragmentPages.Clip_Image_Page, 325, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 325:
                try {
                    String imageUrl = data.getStringExtra("path");
                    if (mListenerDetail != null)
                        mListenerDetail.setUserCard(imageUrl);
                    DisplayImageUtils.show(btnTop, imageUrl);

                    AppContext.getUserInfo().setCard_pic(imageUrl);
                    AppContext.saveUserInfo(AppContext.getUserInfo());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
