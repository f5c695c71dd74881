/*
 * Runs the app's main screen: five tab fragments share one container, with a sliding side menu
 * behind it and a title bar and bottom bar that follow the selected tab. The tab index in
 * mCurrentPosition drives everything; changeTabView passes the fragment at that index to
 * changeFragment, which shows it and hides the previous one, and then updates the bars. The index
 * is saved with the instance state, and onCreate finds the fragments again through the class-name
 * tags that changeFragment gives them when it adds them. The unread badge is recomputed from
 * DbHelper in onStart and on every ChatMessage event received while the activity is started. A
 * notice service is started in onCreate and stopped in onDestroy.
 */
package com.torririx.windbell.android.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.kesar.library.listeners.DoubleOnClickListener;
import com.kesar.library.widget.BadgeView;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.torririx.windbell.AppApplication;
import com.torririx.windbell.R;
import com.torririx.windbell.android.service.NoticeReceiveService_;
import com.torririx.windbell.android.ui.fragment.CommonFragment;
import com.torririx.windbell.android.ui.fragment.MainChatFragment;
import com.torririx.windbell.android.ui.fragment.MainChatFragment_;
import com.torririx.windbell.android.ui.fragment.MainFindFragment_;
import com.torririx.windbell.android.ui.fragment.MainMessageFragment_;
import com.torririx.windbell.android.ui.fragment.MainNoticeFragment_;
import com.torririx.windbell.android.ui.fragment.MainWallFragment_;
import com.torririx.windbell.android.ui.fragment.MenuFragment;
import com.torririx.windbell.android.ui.fragment.MenuFragment_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.easemob.HXSDKHelper;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.PgyHelper;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.widget.RoundRectImageView;
import com.zhuge.analysis.stat.ZhugeSDK;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;
import org.kymjs.kjframe.widget.ViewHelper;

@EActivity(R.layout.aty_main)
public class MainActivity extends SlidingFragmentActivity {
    /**
     * Static, so this holds the menu of whichever instance last ran initMenu; widgetClick opens it
     * from here.
     */
    public static SlidingMenu mSlidingMenu;
    // bottombar
    @ViewById(R.id.bottombar_content_chat)
    RadioButton mRbtnChat;
    @ViewById(R.id.bottombar_content_message)
    RadioButton mRbtnMessage;
    @ViewById(R.id.bottombar_content_wall)
    RadioButton mRbtnWall;
    @ViewById(R.id.bottombar_content_find)
    RadioButton mRbtnFind;
    @ViewById(R.id.bottombar_content_rl_message)
    RelativeLayout mRlMessage;

    @ViewById(R.id.titlebar_text_title)
    TextView titlebar_text_title;
    @ViewById(R.id.ll_message_title)
    LinearLayout mMessageTitle;
    @ViewById(R.id.tv_content_message)
    RadioButton tvContentMessage;
    @ViewById(R.id.titlebar_img_person)
    RoundRectImageView mHeaderImage;
    @ViewById(R.id.tv_title_left)
    TextView tv_title_left;
    @ViewById(R.id.tv_title_right)
    TextView tv_title_right;

    @ViewById(R.id.titlebar_img_menu)
    ImageView titlebar_img_menu;
    @ViewById(R.id.titlebar_img_message)
    ImageView titlebar_img_message;
    @ViewById(R.id.tv_unread)
    TextView tvUnread;

    /**
     * Slot order is fixed: 0 chat, 1 message, 2 wall, 3 find, 4 notice, matching the cases in
     * changeTabView and widgetClick.
     */
    CommonFragment[] mContentFragments;
    MenuFragment mMenuFragment;
    /**
     * Index into mContentFragments; it must stay within 0 to 4 or the array lookup in
     * changeTabView throws.
     */
    int mCurrentPosition;
    final String POSITIONKEY = "position";

    BadgeView mMsgNumBadge;
    final int mMsgNumTextSize = 6;

    /**
     * The fragment that changeFragment last showed, or null before the first switch; equality with
     * it short-circuits changeFragment.
     */
    protected Fragment currentSupportFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 if the key is missing, which falls back to the chat tab.
            int position = savedInstanceState.getInt(POSITIONKEY);
            mCurrentPosition = position;
            FragmentManager fm = getSupportFragmentManager();
            mContentFragments = new CommonFragment[5];
            // These tags match because changeFragment adds each fragment under its runtime class
            // name, and initFragments creates the underscore classes named here.
            mContentFragments[0] = (CommonFragment) fm.findFragmentByTag(MainChatFragment_.class.getName());
            mContentFragments[1] = (CommonFragment) fm.findFragmentByTag(MainMessageFragment_.class.getName());
            mContentFragments[2] = (CommonFragment) fm.findFragmentByTag(MainWallFragment_.class.getName());
            mContentFragments[3] = (CommonFragment) fm.findFragmentByTag(MainFindFragment_.class.getName());
            mContentFragments[4] = (CommonFragment) fm.findFragmentByTag(MainNoticeFragment_.class.getName());

            // Same tag rule as the tabs: initWidget adds the menu under
            // mMenuFragment.getClass().getName().
            mMenuFragment = (MenuFragment) fm.findFragmentByTag(MenuFragment_.class.getName());
            // The saved fragments come back shown: all but the current tab's are hidden again.
            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0; i < mContentFragments.length; i++) {
                // A slot is null for any tab that was never opened, because changeFragment adds a
                // fragment only when it is first shown.
                if (mContentFragments[i] != null && i != position) {
                    transaction.hide(mContentFragments[i]);
                }
            }
            transaction.commit();
        }
        //登陆环信服务器
        HXSDKHelper.getInstance().loginEMChatServer();
        // Stores this instance on the application object so it can be reached from outside the
        // activity.
        AppApplication.getInstance().setMainActivity(this);

        // Paired with the stop call in onDestroy, so the service runs for the lifetime of this
        // activity.
        NoticeReceiveService_.intent(getApplicationContext()).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tab index is stored beside the fragment and view state the superclass saves.
        // onCreate and onRestoreInstanceState read it back.
        super.onSaveInstanceState(outState);
        outState.putInt(POSITIONKEY, mCurrentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after initWidget has already shown the saved tab, so changeFragment returns at
        // once on the same fragment; the call mainly re-applies the title bar and the checked
        // radio buttons.
        changeTabView(savedInstanceState.getInt(POSITIONKEY));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // Recounts before registering, because ChatMessage events posted while the activity was
        // stopped never reached onEventMainThread.
        updateMsgNumView();
        PgyFeedbackShakeManager.register(this);
        // The check is needed because EventBus throws if an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        PgyFeedbackShakeManager.unregister();
        // Unregistering here pairs with onStart, so badge updates by event happen only while the
        // activity is started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the portrait again so that a change made while the activity was stopped appears;
        // with no user the old image stays.
        if (AppContext.getUserInfo() != null) {
            DisplayImageUtils.show(mHeaderImage, AppContext.getUserInfo().getPortrait(), R.drawable.left_imag_person, R.drawable.left_imag_person);
        }
        // mMenuFragment is non-null here because initFragments created it before the activity
        // could first stop.
        mMenuFragment.reFresh();
    }

    @Override
    protected void onDestroy() {
        NoticeReceiveService_.intent(getApplicationContext()).stop();
        super.onDestroy();
    }

    @AfterViews
    void initWidget() {
        // initFragments must run before the menu transaction and changeTabView below, which both
        // use the objects it creates.
        identifyUser();
        initFragments();
        if (AppContext.getUserInfo() != null) {
            DisplayImageUtils.show(mHeaderImage, AppContext.getUserInfo().getPortrait(), R.drawable.left_imag_person, R.drawable.left_imag_person);
        }
        //menu
        setBehindContentView(R.layout.frag_menu_frame);
        // Tagging the menu with its class name lets onCreate find it again after a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFragment, mMenuFragment.getClass().getName()).commit();
        // On a fresh start mCurrentPosition is 0, so the chat tab is shown first; after a restore
        // it is the saved tab.
        changeTabView();
        initMenu();

        doCheckUpdateVersion();

        titlebar_text_title.setOnClickListener(new DoubleOnClickListener() {
            @Override
            public void onDoubleClick(View view) {
                // The cast holds only on tab 0, where changeFragment has made the chat fragment
                // current.
                if (mCurrentPosition == 0) {
                    ((MainChatFragment) currentSupportFragment).turnToTop(true);
                }
            }
        });
    }

    @Click({R.id.bottombar_content_chat, R.id.bottombar_content_rl_message, R.id.bottombar_content_message, R.id.bottombar_content_wall, R.id.bottombar_content_find
            , R.id.titlebar_img_person, R.id.titlebar_img_menu, R.id.titlebar_img_message, R.id.tv_title_left, R.id.tv_title_right})
    public void widgetClick(View v) {
        // Every click first resets the two message-title labels to the left-selected look; the
        // tv_title_right case then overrides it.
        tv_title_left.setBackgroundResource(R.drawable.message_title_selected);
        tv_title_right.setTextColor(getResources().getColor(R.color.app_color));
        tv_title_right.setBackgroundResource(0);
        tv_title_left.setTextColor(getResources().getColor(R.color.white));
        switch (v.getId()) {
            case R.id.bottombar_content_chat:
                changeTabView(0);
                break;
            // The message radio button and the layout around it both open tab 1.
            case R.id.bottombar_content_rl_message:
            case R.id.bottombar_content_message:
                changeTabView(1);
                break;
            case R.id.bottombar_content_wall:
                changeTabView(2);
                break;
            case R.id.bottombar_content_find:
                changeTabView(3);
                break;
            case R.id.titlebar_img_person:
                mSlidingMenu.showMenu();
                break;
            case R.id.tv_title_left:
                tv_title_left.setBackgroundResource(R.drawable.message_title_selected);
                tv_title_right.setTextColor(getResources().getColor(R.color.app_color));
                tv_title_right.setBackgroundResource(0);
                tv_title_left.setTextColor(getResources().getColor(R.color.white));
                changeTabView(1);
                break;
            case R.id.tv_title_right:
                tv_title_right.setBackgroundResource(R.drawable.message_title_selected_r);
                tv_title_left.setTextColor(getResources().getColor(R.color.app_color));
                tv_title_left.setBackgroundResource(0);
                tv_title_right.setTextColor(getResources().getColor(R.color.white));
                // Tab 4 is reached only through this title label, not the bottom bar, and
                // changeTabView also keeps the message radio button checked for it.
                changeTabView(4);
                break;
            case R.id.titlebar_img_menu:
            case R.id.titlebar_img_message:
                // Both title icons hand off to the current tab's fragment; changeTabView sets
                // which icon is shown per tab.
                mContentFragments[mCurrentPosition].onMenuClick();//是否有menu的操作
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the visible tab fragment, whatever its request code.
        if (currentSupportFragment != null) {
            currentSupportFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only a successful REQUEST_CODE_REFRESH result refreshes the wall fragment at
                // index 2, even when another tab is current.
                case Constant.REQUEST_CODE_REFRESH:
                    mContentFragments[2].reFresh();//刷新心墙
                    break;
            }
        }
    }

    /**
     * Fills only empty slots, so fragments that onCreate recovered by tag are reused rather than
     * added to the container a second time.
     */
    void initFragments() {
        if (mContentFragments == null)
            mContentFragments = new CommonFragment[5];
        if (mContentFragments[0] == null) {
            mContentFragments[0] = new MainChatFragment_();
        }

        if (mContentFragments[1] == null) {
            mContentFragments[1] = new MainMessageFragment_();
        }

        if (mContentFragments[2] == null) {
            mContentFragments[2] = new MainWallFragment_();
        }

        if (mContentFragments[3] == null) {
            mContentFragments[3] = new MainFindFragment_();
        }

        if (mContentFragments[4] == null) {
            mContentFragments[4] = new MainNoticeFragment_();
        }

        if (mMenuFragment == null)
            mMenuFragment = new MenuFragment_();
    }

    void doCheckUpdateVersion() {
        //蒲公英版本检擦
        PgyHelper.updateVersion(this, null);
    }

    void initMenu() {
        // Stores the menu in the static field that widgetClick uses to open it.
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setSlidingEnabled(true);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // set the behind view offset
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // set the scroll scale
        mSlidingMenu.setBehindScrollScale(0.5f);
        // set the background image
        mSlidingMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        mSlidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The behind view grows from 0.75 when closed to 1.0 when open; at percentOpen 0.5
                // it is 0.5*0.25+0.75 = 0.875.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                // The pivot x is an integer division, so with a 1080-pixel-wide canvas the scale
                // centres on x = -360 and on the vertical middle.
                canvas.scale(scale, scale, -canvas.getWidth() / 3, canvas.getHeight() / 2);
                // The header image fades out as the menu fades in; at half open both alphas are
                // 0.5.
                ViewHelper.setAlpha(mHeaderImage, (1 - percentOpen));
                ViewHelper.setAlpha(mSlidingMenu.getMenu(), (percentOpen));
            }
        });
        mSlidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content shrinks the opposite way, from 1.0 closed to 0.75 open, pivoting on
                // the left edge at mid-height.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });
    }

    /**
     * Callers must pass 0 to 4; any other value makes the array lookup in changeTabView throw.
     */
    public void changeTabView(int position) {
        mCurrentPosition = position;
        changeTabView();
    }

    public void changeTabView() {
        // The fragment is swapped first; the switch below only updates the title text, the
        // message-title toggle, the right icon and the radio buttons.
        changeFragment(R.id.main_content, mContentFragments[mCurrentPosition]);
        switch (mCurrentPosition) {
            case 0:
                titlebar_text_title.setText("聊聊");
                mMessageTitle.setVisibility(View.GONE);
                titlebar_img_menu.setVisibility(View.GONE);
                titlebar_img_message.setImageResource(R.drawable.selector_btn_main_search);
                titlebar_img_message.setVisibility(View.VISIBLE);
                // In the other tabs the message radio button is cleared explicitly, while tabs 1
                // and 4 check it, since both show mMessageTitle.
                mRbtnMessage.setChecked(false);
                mRbtnChat.setChecked(true);
                break;
            case 1:
                titlebar_text_title.setText("消息");
                mMessageTitle.setVisibility(View.VISIBLE);
                titlebar_img_menu.setVisibility(View.GONE);
                titlebar_img_message.setImageResource(R.drawable.selector_btn_main_search);
                titlebar_img_message.setVisibility(View.VISIBLE);
                mRbtnMessage.setChecked(true);
                tvContentMessage.setChecked(true);
                break;
            case 2:
                titlebar_text_title.setText("心墙");
                mMessageTitle.setVisibility(View.GONE);
                titlebar_img_menu.setVisibility(View.GONE);
                titlebar_img_message.setImageResource(R.drawable.selector_btn_compose);
                titlebar_img_message.setVisibility(View.VISIBLE);
                mRbtnMessage.setChecked(false);
                mRbtnWall.setChecked(true);
                break;
            case 3:
                titlebar_text_title.setText("发现");
                mMessageTitle.setVisibility(View.GONE);
                titlebar_img_menu.setVisibility(View.GONE);
                titlebar_img_message.setVisibility(View.GONE);
                mRbtnMessage.setChecked(false);
                mRbtnFind.setChecked(true);
                break;
            case 4:
                titlebar_text_title.setText("通知");
                mMessageTitle.setVisibility(View.VISIBLE);
                titlebar_img_menu.setVisibility(View.GONE);
                titlebar_img_message.setImageResource(R.drawable.selector_btn_main_search);
                // Tabs 3 and 4 hide the right title icon, so widgetClick's onMenuClick route
                // cannot be reached there.
                titlebar_img_message.setVisibility(View.GONE);
                mRbtnMessage.setChecked(true);
                break;
        }
    }

    public void logout() {
        // Opens the login screen and then finishes this activity, so this instance is not left in
        // the back stack.
        startActivity(new Intent(getBaseContext(), LoginActivity_.class));
        ToastUtils.show(getBaseContext(), "注销成功");
        finish();
    }

    /**
     * The onEventMainThread name makes EventBus deliver on the main thread, so tvUnread can be
     * changed here directly.
     */
    public void onEventMainThread(ChatMessage cm) {
        updateMsgNumView();
    }

    void identifyUser() {
        // Sends the user's avatar, nickname and role to the analytics SDK under the user id; with
        // no user nothing is sent, and a failure is only printed.
        if (AppContext.getUserInfo() != null) {
            try {
                JSONObject personObject = new JSONObject();
                personObject.put("avatar", AppContext.getUserInfo().getPortrait());
                personObject.put("name", AppContext.getUserInfo().getNick_name());
                personObject.put("身份", AppContext.getUserInfo().getRole());
                ZhugeSDK.getInstance().identify(this, AppContext.getUserInfo().getUser_id(), personObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateMsgNumView() {
        // Zero hides the badge, 1 to 99 shows the number, and anything above 99 shows "..."; for
        // example 150 shows "...".
        int msgNum = DbHelper.getUnReadMessageNum();
        if (msgNum != 0) {
            if (msgNum > 99) {
                tvUnread.setText("...");
            } else {
                tvUnread.setText(msgNum + "");
            }
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            tvUnread.setVisibility(View.GONE);
        }
    }

    public void changeFragment(int resView, Fragment targetFragment) {
        // targetFragment must not be null, since equals is called on it; reselecting the current
        // fragment does nothing.
        if (targetFragment.equals(currentSupportFragment)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            // The tag is the class name, which is what onCreate looks up after a restore.
            transaction.add(resView, targetFragment, targetFragment.getClass()
                    .getName());
        }
        // Fragments hidden by an earlier switch or by onCreate's restore are shown again here.
        if (targetFragment.isHidden()) {
            transaction.show(targetFragment);
        }
        // A single transaction shows the new fragment and hides the old one, so the two change
        // together.
        if (currentSupportFragment != null && currentSupportFragment.isVisible()) {
            transaction.hide(currentSupportFragment);
        }
        currentSupportFragment = targetFragment;
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of finishing, so this activity and its fragments
        // stay alive.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }


}
