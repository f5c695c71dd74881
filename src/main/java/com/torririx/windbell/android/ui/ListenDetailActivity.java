/*
 * Shows the profile of a listener whose name arrives in the launching intent. initData reads the
 * extras and calls getListener, which fetches the detail over HTTP, parses it into mListenerDetail
 * and hands off to reFreshView on the UI thread; reFreshView builds the intro and evaluation
 * fragments and fillUI fills the header. Every click handler except back first checks that
 * mListenerDetail and the fragments exist. The follow and praise buttons keep a local on/off flag,
 * update their label through ListenerDetail callbacks and restore the previous state when the
 * request fails. Closing the screen always returns the current detail as the result.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.fragment.ListenerDetailEvaluationFragment;
import com.torririx.windbell.android.ui.fragment.ListenerDetailEvaluationFragment_;
import com.torririx.windbell.android.ui.fragment.ListenerDetailIntroFragment;
import com.torririx.windbell.android.ui.fragment.ListenerDetailIntroFragment_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Favor;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.model.domain.UserInfo;
import com.torririx.windbell.widget.RoundRectImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 听众详情界面
 * 
 */
@EActivity(R.layout.title_listendetail)
public class ListenDetailActivity extends SupportActivity {

	/**
	 * Underline bars under the two tabs: the active tab's bar gets app_color and the other gets
	 * line_grey.
	 */
	@ViewById(R.id.listendetail_rg_gg1)
	TextView mTvIntroLine;
	@ViewById(R.id.listendetail_rg_gg2)
	TextView mTvEvaluationLine;
	@ViewById(R.id.listenerdetail_rb_praise)
	TextView mRbPraise;
	@ViewById(R.id.listenerdetail_rb_collection)
	TextView mRbCollection;
	@ViewById(R.id.listenerdetail_item_img_portrait)
	RoundRectImageView mRImgPortrait;
	@ViewById(R.id.listenerdetail_item_tv_name)
	TextView mTvName;
	@ViewById(R.id.listenerdetail_item_tv_status)
	TextView mTvStatus;
	@ViewById(R.id.listenerdetail_tv_evaluation)
	TextView mTvEvaluation;
	@ViewById(R.id.listenerdetail_tv_intro)
	TextView mTvIntro;
	@ViewById(R.id.listendetail_pic)
	View btnTop;

	/**
	 * Null until getListener's request succeeds; the chat, follow and praise handlers do nothing
	 * while it is null.
	 */
	ListenerDetail mListenerDetail;

	/**
	 * Both fragments are created only in reFreshView, so the tab clicks are ignored until the
	 * detail has loaded.
	 */
	ListenerDetailIntroFragment mIntroFragment;
	ListenerDetailEvaluationFragment mEvaluationFragment;
	/**
	 * Praise count shown after a REQUEST_CODE_REFRESH result: the stored count plus one.
	 */
	public int Attitudes_count = 0;

	/**
	 * Runs after the views are bound; the two extra keys match those written by the static
	 * startActivity methods.
	 */
	@AfterViews
	public void initData() {
		String chatId = getIntent().getStringExtra("chat_name");
		isPageTouch = getIntent().getBooleanExtra("touch_isPage", false);

		getListener(chatId);
	}

	/**
	 * True when the chat button should open a new chat before closing this screen; false makes it
	 * only close.
	 */
	boolean isPageTouch;
	/**
	 * Whether the user currently follows this listener; seeded from the server in fillUI and
	 * flipped on each toggle.
	 */
	boolean isCollectionTouch;
	/**
	 * Whether the user has currently praised this listener; seeded in fillUI and flipped on each
	 * toggle.
	 */
	boolean isPraiseTouch;

	@Click({ R.id.titlebar_img_back, R.id.listenerdetail_btn_chat, R.id.listenerdetail_rb_collection, R.id.listenerdetail_rb_praise, R.id.listenerdetail_tv_intro, R.id.listenerdetail_tv_evaluation })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_img_back:
			onBackPressed();
			break;
		case R.id.listenerdetail_tv_intro:
			if (mIntroFragment != null) {
				changeFragment(R.id.listendetail_main, mIntroFragment);
				mTvEvaluationLine.setBackgroundResource(R.color.line_grey);
				mTvIntroLine.setBackgroundResource(R.color.app_color);
			}
			break;
		case R.id.listenerdetail_tv_evaluation:
			if (mEvaluationFragment != null) {
				changeFragment(R.id.listendetail_main, mEvaluationFragment);
				mTvEvaluationLine.setBackgroundResource(R.color.app_color);
				mTvIntroLine.setBackgroundResource(R.color.line_grey);
			}
			break;
		// In page mode the chat is opened and this screen is then closed; if the detail has not
		// arrived, the break skips both steps, so nothing happens.
		case R.id.listenerdetail_btn_chat:
			if (isPageTouch) {
				if (mListenerDetail == null) // 详情未返回
					break;
				ChatActivity.startActivity(this, mListenerDetail.getListener());
			}

			onBackPressed();
			break;
		case R.id.listenerdetail_rb_collection:
			if (mListenerDetail == null) // 详情未返回
				break;
			// The flag is flipped right after the call is made, not when the request ends;
			// onFailure puts it back to its old value.
			if (!isCollectionTouch) {
				mListenerDetail.setAttention(new ListenerDetail.CallBack() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onPrepare() {
						mRbCollection.setText("已关注(" + mListenerDetail.getListener().getAttention_count() + ")");
					}

					@Override
					public void onFailure() {
						// Rolls back by calling the no-argument setAttention, resetting the flag
						// and showing the unfollowed label with the count read again.
						mListenerDetail.setAttention();
						isCollectionTouch = false;
						mRbCollection.setText("+ 关注(" + mListenerDetail.getListener().getAttention_count() + ")");
					}
				});
				isCollectionTouch = true;
			} else {

				mListenerDetail.setAttention(new ListenerDetail.CallBack() {

					@Override
					public void onSuccess() {

					}

					@Override
					public void onPrepare() {
						mRbCollection.setText("+ 关注(" + mListenerDetail.getListener().getAttention_count() + ")");
					}

					@Override
					public void onFailure() {
						mListenerDetail.setAttention();
						isCollectionTouch = true;
						mRbCollection.setText("已关注(" + mListenerDetail.getListener().getAttention_count() + ")");
					}
				});
				isCollectionTouch = false;
			}
			break;
		// Same toggle pattern as follow, but the state is shown by swapping the left drawable
		// between praise_selected and praise_unselected.
		case R.id.listenerdetail_rb_praise:
			if (mListenerDetail == null) // 详情未返回
				break;
			if (!isPraiseTouch) {

				mListenerDetail.setAttitudes(new ListenerDetail.CallBack() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onPrepare() {
						mRbPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise_selected), null, null, null);
						mRbPraise.setText(" " + mListenerDetail.getListener().getAttitudes_count() + " ");

					}

					@Override
					public void onFailure() {
						mListenerDetail.setAttitudes();
						isPraiseTouch = false;
						mRbPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise_unselected), null, null, null);
						mRbPraise.setText(" " + mListenerDetail.getListener().getAttitudes_count() + " ");

					}
				});
				isPraiseTouch = true;
			} else {

				mListenerDetail.setAttitudes(new ListenerDetail.CallBack() {

					@Override
					public void onSuccess() {

					}

					@Override
					public void onPrepare() {
						mRbPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise_unselected), null, null, null);
						mRbPraise.setText(" " + mListenerDetail.getListener().getAttitudes_count() + " ");
					}

					@Override
					public void onFailure() {
						mListenerDetail.setAttitudes();
						isPraiseTouch = true;
						mRbPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise_selected), null, null, null);
						mRbPraise.setText(" " + mListenerDetail.getListener().getAttitudes_count() + " ");
					}
				});
				isPraiseTouch = false;
			}
			break;

		default:
			break;
		}
	}

	/** 数据填充UI */
	void fillUI() {
		// The placeholder drawable is passed both as the loading image and as the failure image,
		// for the portrait and for the top picture.
		DisplayImageUtils.show(mRImgPortrait, mListenerDetail.getListener().getUser().getPortrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);

		String pic = mListenerDetail.getListener().getUser().getCard_pic();// 加载顶部图片
		DisplayImageUtils.show(btnTop, pic, R.drawable.myinfo_titlebar, R.drawable.myinfo_titlebar);

		mTvName.setText(mListenerDetail.getListener().getUser().getNick_name());
		mRbPraise.setText(" " + mListenerDetail.getListener().getAttitudes_count() + " ");// 点赞次数
		mRbCollection.setText("关注(" + mListenerDetail.getListener().getAttention_count() + ")");// 关注人数
		// Shows the intro tab first; mIntroFragment must already exist, which reFreshView ensures
		// by creating it just before this call.
		changeFragment(R.id.listendetail_main, mIntroFragment);
		// Syncs both toggle flags with the server's state, so the first click flips from the real
		// value instead of from false.
		isPraiseTouch = mListenerDetail.isIs_attitudes();
		isCollectionTouch = mListenerDetail.isIs_attention();
	}

	/** 根据名字获取用户详情 */
	void getListener(String username) {
		UserInfo userInfo = AppContext.getUserInfo();
		String cookie = AppContext.getCookie();
		// Without a saved user or a cookie no request is sent and the screen keeps its empty
		// views.
		if (userInfo != null && cookie != null) {
			HttpHelper.doGetListenerDetailByUserName(userInfo.getUser_id(), username, cookie, new HttpHelper.CallBack() {

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					// Any parse failure, including a missing "success" key, is caught and ignored,
					// leaving mListenerDetail unchanged.
					try {
						JSONObject jsonObject = new JSONObject(response);
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							// The detail is nested as a JSON string under "listenerDetail" and is
							// mapped with fastjson, while the outer object is read with org.json.
							mListenerDetail = JSON.parseObject(jsonObject.getString("listenerDetail"), ListenerDetail.class);
							reFreshView();
						} else {
							showToast(jsonObject.getString("msg"));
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
	}

	/** 收藏或点赞 */
	void updateFaver(final ListenerDetail.CallBack callback) {
		// Sends a new, unfilled Favor with the saved cookie and maps the reply onto the callback:
		// a true "success" calls onSuccess, while false, unreadable JSON or a network error calls
		// onFailure.
		Favor favor = new Favor();
		HttpHelper.doUpdateListenerFaver(favor, AppContext.getCookie(), new HttpHelper.CallBack() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The server's "msg" is shown as a toast before the success flag is checked,
					// so it appears for both outcomes.
					ViewInject.toast(jsonObject.getString("msg"));
					if (jsonObject.getBoolean("success")) {
						callback.onSuccess();
					} else {
						callback.onFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailure();
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				callback.onFailure();

			}
		});
	}

	/**
	 * Runs on the UI thread through the annotation, because it is called from inside the HTTP
	 * callback and touches views and fragments.
	 */
	@UiThread
	void reFreshView() {
		// Stores the parsed detail in this activity's own intent under "listener".
		getIntent().putExtra("listener", mListenerDetail);
		mIntroFragment = new ListenerDetailIntroFragment_();
		mEvaluationFragment = new ListenerDetailEvaluationFragment_();
		fillUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.REQUEST_CODE_REFRESH:
				reFresh();

				// Example: with a stored count of 5 the label becomes " 6 ". The count is read
				// from mListenerDetail, not from the server.
				Attitudes_count = mListenerDetail.getListener().getAttitudes_count() + 1;
				mRbPraise.setText(" " + Attitudes_count + " ");
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Always sets RESULT_OK with the detail under "listenerDetail"; the value is null if the
		// screen is closed before the detail loads.
		Intent intent = new Intent();
		intent.putExtra("listenerDetail", mListenerDetail);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * Launches without expecting a result; isPage becomes isPageTouch in the new screen.
	 */
	public static void startActivity(Activity aty, String chat_name, boolean isPage) {
		Intent intent = new Intent(aty, ListenDetailActivity_.class);
		intent.putExtra("chat_name", chat_name);
		intent.putExtra("touch_isPage", isPage);
		aty.startActivity(intent);
		SkipActivtyAnimUtils.skip(aty);
	}

	/**
	 * Same launch, but started for a result so the caller receives the detail that onBackPressed
	 * sets.
	 */
	public static void startActivity(Activity aty, String chat_name, boolean isPage, int requestCode) {
		Intent intent = new Intent(aty, ListenDetailActivity_.class);
		intent.putExtra("chat_name", chat_name);
		intent.putExtra("touch_isPage", isPage);
		aty.startActivityForResult(intent, requestCode);
		SkipActivtyAnimUtils.skip(aty);
	}

	/**
	 * Callback with three stages: onPrepare, then onSuccess or onFailure.
	 */
	public interface CallBack {
		void onPrepare();

		void onSuccess();

		void onFailure();
	}

}
