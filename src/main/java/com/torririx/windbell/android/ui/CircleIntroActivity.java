/*
 * Shows one group's details and lets the user join it, leave it or open its chat. The static
 * launchers pack the group, a joined flag and the caller's class name into the intent, and
 * initWidget reads the group and class name before drawing the page through fillUI. The leave and
 * join requests run asynchronously through HttpHelper and report back in callbacks: a successful
 * leave sets isexit and redraws, and a successful join opens the chat and closes this screen. The
 * isexit flag is the one shared state, read by fillUI, the click handler, the confirm dialog and
 * back handling.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kesar.library.utils.ActivityStack;
import com.kesar.library.widget.ActionSheet;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.widget.NoTitleDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.aty_circle_intro)
public class CircleIntroActivity extends CommonActivity {


    @ViewById(R.id.circle_intro_titlebar)
    RelativeLayout mRlTitleBarImage; // 背景图
    @ViewById(R.id.tv_circle_intro_content)
    TextView mTvCircleIntro; // 群介绍
    @ViewById(R.id.tv_circle_create_time_content)
    TextView mTvCreateTime; // 创建时间
    @ViewById(R.id.tv_circle_owner_content)
    TextView mTvOwner; // 群主
    @ViewById(R.id.tv_circle_affiliations_content)
    TextView mTvAffiliations;  // 成员数

    @ViewById(R.id.tv_circle_countdown_content)
    TextView mTvCountdown; // 倒计时


    @ViewById(R.id.ll_has_add)
    LinearLayout mLlHasAdd;
    @ViewById(R.id.ll_hasnot_add)
    LinearLayout mLlHasNotAdd;

    Group mGroup;
    @ViewById(R.id.titlebar_text_title)
    TextView mTvTitleBar;
    @ViewById(R.id.titlebar_img_share)
    ImageView mImgCircleShare; // 群分享、更多
    String className;
    ProgressDialog mLoadingDialog;

    /**
     * Becomes true once the leave request succeeds. It then lowers the shown member count by one,
     * shows the join layout again and makes back report RESULT_OK.
     */
    boolean isexit = false;

    /**
     * Starts the screen with no result expected. The caller's transition animation runs right
     * after the start.
     */
    public static void startActivity(Activity aty, Group group, boolean isAddGroup, String className) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        bundle.putBoolean("is_has_add_group", isAddGroup);
        Intent intent = new Intent(aty.getBaseContext(), CircleIntroActivity_.class);
        intent.putExtras(bundle);
        intent.putExtra("className", className);
        aty.startActivity(intent);
        SkipActivtyAnimUtils.skip(aty);
    }

    /**
     * Same extras as startActivity, but the caller gets onActivityResult with requestCode, which
     * is how RESULT_OK after a leave reaches it.
     */
    public static void startActivityForResult(Activity aty, Group group, boolean isAddGroup, String className, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        bundle.putBoolean("is_has_add_group", isAddGroup);
        Intent intent = new Intent(aty.getBaseContext(), CircleIntroActivity_.class);
        intent.putExtras(bundle);
        intent.putExtra("className", className);
        aty.startActivityForResult(intent, requestCode);
        SkipActivtyAnimUtils.skip(aty);
    }

    @AfterViews
    public void initWidget() {
        Intent intent = getIntent();
        // className must be present, because it is compared with equals here and in fillUI and the
        // click handler. Both launchers always set it.
        className = intent.getExtras().getString("className");
        mGroup = (Group) intent.getSerializableExtra("group");
        // A missing group only shows a toast: the screen stays open, and fillUI leaves every view
        // unfilled.
        if (mGroup == null) {
            showToast("群组不存在");
        }
        // A caller named "ChatActivity" means the user is already in the chat, so the title button
        // becomes a "more" menu. Any other caller gets no button at all.
        if (className.equals("ChatActivity")) {
            mImgCircleShare.setBackgroundResource(R.drawable.nav_more_n2x);
        } else {
            mImgCircleShare.setVisibility(View.GONE);
        }
        fillUI();
    }

    @Click({R.id.titlebar_img_back, R.id.tv_circle_talk, R.id.tv_circle_add, R.id.titlebar_img_share, R.id.tv_circle_exit})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_img_back:   // 返回
                onBackPressed();
                break;
            case R.id.titlebar_img_share:   // 群分享 或者 更多
                if (className.equals("ChatActivity")) {
                    // The only menu item is leave, and it asks for confirmation before any request
                    // is sent.
                    ActionSheet menuView = new
                            ActionSheet.Builder(this).setItems("退出圈子").setListener(new
                                                                                              ActionSheet.MenuItemClickListener() {
                                                                                  @Override
                                                                                  public void onItemClick(int itemPosition) {
                                                                                      circle_exit_dialog();
                                                                                  }
                                                                              }
                            ).createDefault();
                    menuView.show();
                } else {
                    showToast("分享");
                }

                break;
            case R.id.tv_circle_exit:  // 退出圈子
                // Unlike the menu path, this button leaves at once, with no confirmation dialog.
                circle_exit();
                break;
            case R.id.tv_circle_talk:  // 进入聊天室
                // If a chat screen is already on the activity stack, going back returns to it
                // instead of stacking a second one. Otherwise a new chat is opened and this screen
                // closes.
                Activity aty = ActivityStack.create().findActivity(ChatActivity.class);
                if (aty != null) {
                    onBackPressed();
                } else {
                    ChatActivity.startActivity(CircleIntroActivity.this, mGroup);
                    CircleIntroActivity.this.finish();
                }
                break;
            case R.id.tv_circle_add:   // 加入圈子
                // The progress dialog opens before the request and is closed in circle_add's
                // onFinish, on success and on failure alike.
                showDialog();   // 进入中弹框
                if (isexit) {
                    // After an earlier successful leave, RESULT_OK is set before rejoining so the
                    // caller still learns the membership changed.
                    setResult(Activity.RESULT_OK);
                    circle_add();
                } else {
                    circle_add();
                }
                break;
            default:
                break;
        }
    }

    // 退出圈子确认框
    void circle_exit_dialog() {

        new NoTitleDialog(this).setContent(R.string.dialog_exit_circle_title)
                .setLeftStr(R.string.dialog_exit_circle_confirm).setRightStr(R.string.dialog_exit_circle_cancle)
                .setClickListener(new NoTitleDialog.ClickListener() {
                    @Override
                    public void onRightClick() {
                    }

                    @Override
                    public void onLeftClick() {
                        // Once a leave has succeeded, confirming again sends nothing.
                        if (!isexit) {
                            circle_exit();
                        }
                    }
                }).show();


    }

    // 退出圈子
    void circle_exit() {
        // The group owner is matched by user name. The owner is refused locally and no request is
        // sent.
        if (AppContext.getUserInfo().getUser_name().equals(mGroup.getOwner())) {
            showToast("你是圈主，不能退出圈子");
        } else {
            HttpHelper.doDeleteUserFromGroup(mGroup.getGroup_id(), AppContext.getUserInfo().getUser_name(), AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Set only when the server reports the leave done.
                        if (jsonObject.getBoolean("success")) {
                            isexit = true;
                        } else {
                            // Leave responses carry their failure text under "error", while join
                            // responses use "msg".
                            showToast(jsonObject.getString("error"));
                        }
                        // The page is redrawn whatever the outcome. Only a success changes what it
                        // shows, through isexit.
                        fillUI();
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


    }


    // 进入圈子
    void circle_add() {
        // Needs a non-null mGroup and a logged-in user. Unlike leaving, joining goes through the
        // progress dialog.
        HttpHelper.doAddUserToGroup(mGroup.getGroup_id(), AppContext.getUserInfo().getUser_name(), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        // On success the chat opens and this screen finishes. The following fillUI
                        // only redraws a page that is already closing.
                        ChatActivity.startActivity(CircleIntroActivity.this, mGroup);
                        CircleIntroActivity.this.finish();
                        fillUI();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    void fillUI() {
        if (mGroup != null) {
            mTvTitleBar.setText(mGroup.getGroup_name());
            DisplayImageUtils.show(mRlTitleBarImage, mGroup.getGroup_background(), R.drawable.circle_intro_titlebar, R.drawable.circle_intro_titlebar);
            mTvCircleIntro.setText(mGroup.getDescription());
            mTvCreateTime.setText(mGroup.getCreate_time());
            // The first entry of the group's user list is shown as the owner, so the list must not
            // be empty.
            mTvOwner.setText(mGroup.getUsers().get(0).getNick_name());
            // Once a leave has succeeded, the server count is shown minus one: a count of 12
            // appears as 11.
            if (isexit) {
                mTvAffiliations.setText(Integer.toString(mGroup.getAffiliations_count() - 1));
            } else {
                mTvAffiliations.setText(Integer.toString(mGroup.getAffiliations_count()));
            }


            // A cycle time of -1 shows the permanent label. Any other value shows the group's
            // destroy time string.
            if (mGroup.getCycle_time() == -1) {
                mTvCountdown.setText("永久");
            } else {
                mTvCountdown.setText(mGroup.getDestory_time());
            }
            // Opened from the chat and not yet left: both action layouts are hidden. In every
            // other case only the join layout shows. mLlHasAdd is hidden in both branches.
            if (className.equals("ChatActivity") && !isexit) {
                mLlHasNotAdd.setVisibility(View.GONE);
                mLlHasAdd.setVisibility(View.GONE);
            } else {
                mLlHasNotAdd.setVisibility(View.VISIBLE);
                mLlHasAdd.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // After a leave, the result is set and the screen finishes directly. This skips
        // CommonActivity's back handling and its exit animation.
        if (isexit) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    // 进入中弹框
    void showDialog() {
        // Built once and reused for later joins. Touching outside the dialog does not close it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("进去圈子中...");
        }
        mLoadingDialog.show();
    }

    void dismissDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
