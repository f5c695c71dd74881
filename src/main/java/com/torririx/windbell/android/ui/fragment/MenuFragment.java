/*
 * Side-menu panel showing the signed-in user's nickname, portrait, signature and role-dependent
 * rows, and sending each row tap to its screen. Profile detail is read from the local database by
 * user name, and the server is asked only when nothing is stored; this happens in both initWidget
 * and onResume, so changes saved locally show up when the menu returns. For listeners, tapping the
 * state text opens a popup whose choices update the detail, send the state to the server and save
 * it on success. MyPopupWindow's dismiss puts back the icon and text that were changed when the
 * popup opened.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.MyAttentionActivity_;
import com.torririx.windbell.android.ui.MyCircleActivity_;
import com.torririx.windbell.android.ui.MyCollectionActivity_;
import com.torririx.windbell.android.ui.MyInfoListenerActivity_;
import com.torririx.windbell.android.ui.MyWallActivity_;
import com.torririx.windbell.android.ui.SettingActivity_;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.android.ui.UserInfoActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.UserStateUtils;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.widget.RoundRectImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 侧边栏主页面
 */
@EFragment(R.layout.frag_menu)
public class MenuFragment extends CommonFragment {

	/**
	 * Visible only for listeners. Its left icon switches to a dropdown while the popup is open and
	 * back to a status icon on dismiss.
	 */
	@ViewById(R.id.menu_tv_change_state)
	TextView mTvChangeState;
	@ViewById(R.id.menu_img_person)
	RoundRectImageView mImgPortrait;
	@ViewById(R.id.menu_tv_nickname)
	TextView mTvNickName;

	@ViewById(R.id.menu_tv_role)
	TextView mTvRole;

	@ViewById(R.id.menu_tv_sign)
	TextView mTvSign;
	/**
	 * Divider under the signature, hidden together with the apply row for listeners.
	 */
	@ViewById(R.id.below_sign)
	View below_sign;

	@ViewById(R.id.menu_rl_mylistener_or_apply)
	RelativeLayout mRListenerOrApply;

	@ViewById(R.id.menu_tv_mylistener_or_apply)
	TextView mTvListenerOrApply;
	/**
	 * Filled from the database or the server. changeState edits it, and reFresh and the popup's
	 * dismiss read it.
	 */
	private UserDetail mUserDetail;

	@AfterViews
	void initWidget() {
		mUserDetail = DbHelper.getUserDetail(AppContext.getUserInfo()
				.getUser_name());
		if (mUserDetail != null) {
			reFresh();
		} else {
			getUserDetailFromServer();
		}

		// Listeners get neither the apply row nor its divider.
		if (AppContext.getUserInfo() != null && AppContext.isListener()) {
			mRListenerOrApply.setVisibility(View.GONE);
			below_sign.setVisibility(View.GONE);
		}

	}

	@Click({ R.id.menu_rl, R.id.menu_tv_change_state,
			R.id.menu_rl_mylistener_or_apply,
			R.id.menu_rl_system_information, R.id.menu_rl_myattention,
			R.id.menu_rl_mycircle, R.id.menu_rl_mycollection,
			R.id.menu_rl_mywall,R.id.menu_rl_setting })
	void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.menu_rl:
			// The header row opens the listener profile for listeners and the ordinary profile for
			// everyone else.
			if (AppContext.isListener()) {
				startActivityWithAnim(MyInfoListenerActivity_.class);
			} else {
				startActivityWithAnim(UserInfoActivity_.class);
			}
			break;
		case R.id.menu_tv_change_state:// 监听顾问改变自己的在线状态
			// The screen coordinates of the state text become the popup anchor, offset inside
			// showStatePopup.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			point = new Point();
			point.x = location[0];
			point.y = location[1];

			// The icon shows a dropdown only while the popup is open; MyPopupWindow.dismiss
			// restores the status icon.
			Drawable dra = getResources().getDrawable(R.drawable.menu_btn_dropdown_n);
			// 这一步必须要做,否则不会显示.
			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getIntrinsicHeight());
			mTvChangeState.setCompoundDrawables(dra, null, null, null);
			showStatePopup(getActivity(), point);
			// Cleared while the popup is open; dismiss writes the state label back.
			mTvChangeState.setText("");
			break;
		case R.id.menu_rl_mylistener_or_apply:
			// For listeners this tap does nothing; initWidget also hides the row for them.
			if(!AppContext.isListener()){
				SkipFragmentActivity.postShowWithAnim(getActivity(),
						TitleBarActivity_.class,
						FragmentPages.Apply_Listener_Page);
			}
			break;
		case R.id.menu_rl_system_information:
			SkipFragmentActivity.postShowWithAnim(getActivity(),
					TitleBarActivity_.class, FragmentPages.Notice_Page);
			break;
		case R.id.menu_rl_myattention:
			startActivityWithAnim(MyAttentionActivity_.class);
			break;
		case R.id.menu_rl_mycircle:
			startActivityWithAnim(MyCircleActivity_.class);
			break;
		case R.id.menu_rl_mycollection:
			startActivityWithAnim(MyCollectionActivity_.class);
			break;
		case R.id.menu_rl_mywall:
			startActivityWithAnim(MyWallActivity_.class);
			break;
		case R.id.menu_rl_setting:
			startActivityWithAnim(SettingActivity_.class);
			break;
		}

	}

	/**
	 * Top-left screen position of the state text, recomputed on every tap before the popup is
	 * shown.
	 */
	Point point;

	/** 菜单popup */
	MyPopupWindow popupWindow;

	/**
	 * Rows of the most recently built popup, reassigned each time it opens.
	 */
	LinearLayout llOnline;
	LinearLayout llBusy;
	LinearLayout llOffline;

	/** 显示顾问在线状态popup */
	private void showStatePopup(Activity context, final Point p) {
		// A new layout, popup and listeners are created on every tap.
		View popupLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popupwindow_menu, null);

		// Offsets in pixels from the text's top-left corner. For example, text at (100, 400) puts
		// the popup at (160, 410).
		final int OFFSET_X = 60;
		final int OFFSET_Y = 10;

		popupWindow = new MyPopupWindow();
		popupWindow.setContentView(popupLayout);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Focus plus a background drawable let an outside touch or back close the popup, which
		// goes through MyPopupWindow.dismiss.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(popupLayout, Gravity.NO_GRAVITY, p.x
				+ OFFSET_X, p.y + OFFSET_Y);

		llOnline = (LinearLayout) popupLayout.findViewById(R.id.ll_online);
		llOnline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row order is online, busy, offline, but the codes follow changeState's
				// numbering: 1, 3, 2.
				changeState(1);
				popupWindow.dismiss();
			}
		});

		llBusy = (LinearLayout) popupLayout.findViewById(R.id.ll_busy);
		llBusy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeState(3);
				popupWindow.dismiss();
			}
		});

		llOffline = (LinearLayout) popupLayout.findViewById(R.id.ll_offline);
		llOffline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeState(2);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void reFresh() {
		// The stored detail wins. The login info fallback has no state, so the state text is left
		// as it was.
		if (mUserDetail != null) {
			mTvNickName.setText(mUserDetail.getNick_name());
			DisplayImageUtils
					.show(mImgPortrait, mUserDetail
							.getPortrait(),
							R.drawable.left_imag_person,
							R.drawable.left_imag_person);
			mTvSign.setText(mUserDetail.getSignature());
			// UserStateUtils turns the numeric state into its label.
			mTvChangeState.setText(UserStateUtils.getStateText(mUserDetail.getUser_state()));
			if (AppContext.isListener()) {
				// The role label is hidden for both roles; only its text differs.
				mTvRole.setVisibility(View.GONE);
				mTvRole.setText("膺");
				mTvListenerOrApply.setText("我的膺听");
				
				mTvChangeState.setVisibility(View.VISIBLE);
			} else {
				mTvRole.setVisibility(View.GONE);
				mTvListenerOrApply.setText("申请成为膺听者");
				
				mTvChangeState.setVisibility(View.GONE);
			}

		} else if (AppContext.getUserInfo() != null) {
			mTvNickName.setText(AppContext.getUserInfo().getNick_name());
			DisplayImageUtils
					.show(mImgPortrait, AppContext
							.getUserInfo().getPortrait(),
							R.drawable.left_imag_person,
							R.drawable.left_imag_person);
			mTvSign.setText(AppContext.getUserInfo().getSignature());
			if (AppContext.isListener()) {
				mTvRole.setVisibility(View.GONE);
				mTvRole.setText("膺");
				mTvListenerOrApply.setText("我的膺听");
				
				mTvChangeState.setVisibility(View.VISIBLE);
			} else {
				mTvRole.setVisibility(View.GONE);
				mTvListenerOrApply.setText("申请成为膺听者");
				
				mTvChangeState.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 修改用户状态
	 * 
	 * @param state
	 *            用户状态 1:在线 2:离线 3：忙碌
	 */
	private void changeState(int state) {
		// Before the detail is loaded, a choice in the popup changes nothing.
		if (mUserDetail != null) {
			// The local state changes before the request is sent, and the server's answer does not
			// undo it; a success also stores it. The request carries only name, state and user id.
			mUserDetail.setUser_state(state);
			// A fresh object, so only these three fields go out.
			UserDetail detail = new UserDetail();
			detail.setUser_name(mUserDetail.getUser_name());
			detail.setUser_state(mUserDetail.getUser_state());
			detail.setUser_id(AppContext.getUserInfo().getUser_id());
			HttpHelper.doUpdateUserDetail(detail, AppContext.getCookie(),
					new HttpHelper.CallBack() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject json = new JSONObject(t);
								boolean flag = json.getBoolean("success");
								if (flag) {
									System.out.println("mUserDetail:" + t);
									// Saves the whole detail with its new state, so onResume's
									// database read shows it.
									DbHelper.saveUserDetail(mUserDetail);
								}
								// The server's message is shown whether or not the flag was true.
								showToast(json.getString("msg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						};

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
						}
					});
		}
	}

	/***
	 * 获取用户详细信息
	 */
	void getUserDetailFromServer() {
		// No request is made without a signed-in user.
		if (AppContext.getUserInfo() != null) {

			HttpHelper.doGetUserDetail(AppContext.getUserInfo().getUser_name(),
					AppContext.getCookie(), new HttpHelper.CallBack() {
						@Override
						public void onSuccess(String t) {
							System.out.println("mUserDetail2323:" + t);
							super.onSuccess(t);
							try {
								JSONObject json = new JSONObject(t);
								boolean flag = json.getBoolean("success");
								// initWidget and onResume both ask when nothing is stored: the later
								// reply must not replace a detail (and a state picked) already here.
								if (flag && mUserDetail == null) {
									mUserDetail = JSON.parseObject(
											json.getString("user"),
											UserDetail.class);
									System.out.println("mUserDetail:"
											+ mUserDetail);
									// Null when the "user" field parses to nothing; the state is
									// then shown as offline.
									if (mUserDetail != null) {
										DbHelper.saveUserDetail(mUserDetail);
										reFresh();
										// Replaces the label that reFresh set; a state other than
										// 1 to 3 keeps reFresh's text.
										switch (mUserDetail.getUser_state()) {
										case 1:// 在线
											mTvChangeState.setText("在线");
											break;
										case 2:// 离线
											mTvChangeState.setText("离线");
											break;
										case 3:// 忙碌
											mTvChangeState.setText("忙碌");
											break;
										}

									} else {// 当成是离线状态
										mTvChangeState.setText("离线");
									}

								}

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

	/**
	 * 从数据库重新读取用户信息，找不到时从服务器获取
	 */
	@Override
	public void onResume() {
		// Reads the database every time the fragment resumes, so a state saved by changeState
		// appears without asking the server.
		super.onResume();
		System.out.print("onResume.....");
		mUserDetail = DbHelper.getUserDetail(AppContext.getUserInfo()
				.getUser_name());
		if (mUserDetail != null) {
			reFresh();
		} else {
			getUserDetailFromServer();
		}
	}

	/**
	 * PopupWindow whose dismiss, including one caused by an outside touch, restores the status
	 * icon and the state label.
	 */
	class MyPopupWindow extends PopupWindow {

		@Override
		public void dismiss() {
			super.dismiss();
			Drawable dra = getResources().getDrawable(R.drawable.menu_btn_status_listener);
			// 这一步必须要做,否则不会显示.
			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getIntrinsicHeight());
			mTvChangeState.setCompoundDrawables(dra, null, null, null);
			if(null != mUserDetail){
				// Shows the state as changeState left it, or offline when no detail has loaded.
				mTvChangeState.setText(UserStateUtils.getStateText(mUserDetail.getUser_state()));
			}else{
				mTvChangeState.setText("离线");
			}
		}
	}
}
