/*
 * Screen for commenting on a wall post, or for replying to a user when a "userinfo" extra is
 * passed. That reply user is read once in initWidget; it sets the title and hint and goes into the
 * comment as reply_user. Send rejects empty text, then shows a progress dialog that disables send
 * and posts the comment with the current user, the wall id and the device time. Both network
 * callbacks close the dialog again.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kesar.library.utils.DateUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.UserInfo;
import com.torririx.windbell.model.domain.WallComment;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.aty_wall_add_comment)
public class AddWallCommentActivity extends CommonActivity {
	@ViewById(R.id.wall_add_comment_content)
	EditText mEtCommentContent;

	@ViewById(R.id.titlebar_text_title)
	TextView mTvTitle;

	@ViewById(R.id.titlebar_menu)
	TextView mTvSend;

	String mWall_id = null;
	ProgressDialog mLoadingDialog;
	UserInfo mReplyUser = null;

	@AfterViews
	public void initWidget() {
		mWall_id = getIntent().getStringExtra("wall_id");
		// This is null when the screen is opened through the first startActivity overload, which
		// selects plain comment mode.
		mReplyUser = (UserInfo) getIntent().getSerializableExtra("userinfo");
		if (mReplyUser == null) {
			mTvTitle.setText("发评论");
			
		}
		else {
			mTvTitle.setText("回复评论");
			mEtCommentContent.setHint("回复" + mReplyUser.getNick_name() + ":");
		}

	}

	@Click(value = { R.id.titlebar_back, R.id.titlebar_menu })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			onBackPressed();
			break;
		case R.id.titlebar_menu:
			String content = mEtCommentContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.show(getBaseContext(), "评论内容不能为空！");
			} else {
				showDialog();
				doSubmitComment(content);
			}
			break;
		default:
			break;
		}
	}

	void doSubmitComment(final String content) {
		final WallComment comment = new WallComment();
		comment.setContent(content);
		// The creation time is the device's current time, formatted in the
		// year-month-day-hour-minute-second style.
		comment.setCreate_time(DateUtils.DateToString(new Date(),
				DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS));
		comment.setUser(AppContext.getUserInfo());
		comment.setWall_id(mWall_id);
		comment.setReply_user(mReplyUser);

		HttpHelper.doAddWallComment(comment, AppContext.getCookie(),
				new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject object = new JSONObject(t);

							if (object.getBoolean("success")) {
								// On success the id from "commentId" is set on the comment,
								// RESULT_OK is set and the screen goes back.
								comment.setComment_id(object
										.getString("commentId"));
								setResult(RESULT_OK);
								dismissDialog();
								onBackPressed();
							}
							// The server's "msg" is shown for both success and refusal. A refusal
							// keeps the screen and its text.
							ToastUtils.show(getBaseContext(),
									object.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after parsing or after a JSONException, so send is enabled
						// again whatever the reply was.
						dismissDialog();

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						dismissDialog();
					}
				});
	}

	/**
	 * Send is disabled before the request so repeated taps cannot post twice. The dialog is built
	 * on first use and reused.
	 */
	void showDialog() {
		mTvSend.setClickable(false);
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setMessage("正在提交评论...");
		}
		mLoadingDialog.show();
	}

	void dismissDialog() {
		mTvSend.setClickable(true);
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Plain comment mode. The caller gets RESULT_OK only after a successful post.
	 */
	public static void startActivity(Activity aty, String wall_id,
			int requestCode) {
		Intent intent = new Intent(aty, AddWallCommentActivity_.class);
		intent.putExtra("wall_id", wall_id);
		aty.startActivityForResult(intent, requestCode);
	}

	public static void startActivity(Activity aty, String wall_id,
			UserInfo userInfo, int requestCode) {
		Intent intent = new Intent(aty, AddWallCommentActivity_.class);
		intent.putExtra("wall_id", wall_id);
		// The UserInfo is stored as an extra and read back in initWidget with
		// getSerializableExtra.
		intent.putExtra("userinfo", userInfo);
		aty.startActivityForResult(intent, requestCode);
	}
}
