/*
 * Screen for commenting on an article or replying to an article comment. A non-empty "nick_name"
 * extra chooses the mode everywhere: it sets the hint and decides whether send calls
 * doReplyComment or doWriteComment. Send rejects empty text, then shows a progress dialog that
 * also disables the send button; the network callbacks close it again. The static startActivity
 * overloads build the intents with the extras this screen reads, and only the first one starts it
 * without waiting for a result.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.InfoCommentVo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.aty_wall_add_comment)
public class AddInfoCommentActivity extends CommonActivity {
	@ViewById(R.id.wall_add_comment_content)
	EditText mEtCommentContent;

	@ViewById(R.id.titlebar_text_title)
	TextView mTvTitle;

	@ViewById(R.id.titlebar_menu)
	TextView mTvSend;
	
	/**
	 * The article id from the "info_id" extra, read in initWidget and sent by doWriteComment.
	 */
	String info_id=null;
	ProgressDialog mLoadingDialog;

	@AfterViews
	public void initWidget() {
		info_id=getIntent().getStringExtra("info_id");
		mTvTitle.setVisibility(View.GONE);
		mEtCommentContent.setHint("评论文章");
		//回复文章评论
		if(!TextUtils.isEmpty(getIntent().getExtras().getString("nick_name"))){	
			mEtCommentContent.setHint("回复:"+getIntent().getExtras().getString("nick_name"));
		}
	}

	@Click(value = { R.id.titlebar_back, R.id.titlebar_menu })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			onBackPressed();
			break;
		case R.id.titlebar_menu:
			// RESULT_OK is set on every tap of send, even when the text is empty and nothing is
			// posted.
			setResult(RESULT_OK);
			String content = mEtCommentContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.show(getBaseContext(), "评论内容不能为空！");
			} else {
				showDialog();
				if(!TextUtils.isEmpty(getIntent().getExtras().getString("nick_name"))){	
					doReplyComment();
				}else{
					doWriteComment();
				}
					
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// When the comment list opened by doWriteComment returns OK with this request code,
			// this screen closes as well.
			case Constant.REQUEST_CODE_DESTROY:
				finish();
				break;
			}
		}
	}
	
	/**回复评论
	 * 
	 */
	void doReplyComment() {
		final InfoCommentVo infoCommentVo = new InfoCommentVo();
		// The target comment comes from the "RepleyCommentId" extra, under the key the
		// five-argument overload writes. The four-argument nick-name overload sets no such extra.
		infoCommentVo.setReply_comment_id(getIntent().getExtras().getString("RepleyCommentId"));
		infoCommentVo.setInfo_id(getIntent().getExtras().getString("info_id"));
		infoCommentVo.setComment_user_id(AppContext.getUserInfo().getUser_id());
		infoCommentVo.setContent(mEtCommentContent.getText().toString());

		HttpHelper.doAddInfoComment(infoCommentVo, AppContext.getCookie(),
				new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The dialog closes before the body is parsed, so a parse error still
						// leaves send enabled.
						dismissDialog();
						try {
							JSONObject object = new JSONObject(t);
							// Goes back only when the server reports the reply posted; otherwise
							// its message shows and the text stays.
							if (object.getBoolean("success")) {
				                setResult(RESULT_OK);
								onBackPressed();
							} else {
								showToast(object.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						
					}
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						dismissDialog();
					}
				});
	}
	/**写评论
	 * 
	 */
	void doWriteComment() {
		// Unlike a reply, this comment carries no reply comment id, only the article, the user and
		// the text.
		InfoCommentVo commentVo = new InfoCommentVo();
		commentVo.setComment_user_id(AppContext.getUserInfo().getUser_id());
		commentVo.setInfo_id(info_id);
		commentVo.setContent(mEtCommentContent.getText().toString());

		HttpHelper.doAddInfoComment(commentVo, AppContext.getCookie(),
				new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject object = new JSONObject(t);

							if (object.getBoolean("success")) {
								setResult(RESULT_OK);
								dismissDialog();
								// Bundle.getInt gives 0 when "type" is absent, so only callers
								// passing -1 go straight back. All others open the comment list
								// with request code 583. A refused comment stays on this screen.
								if(getIntent().getExtras().getInt("type")==-1){
									onBackPressed();
								}else{
									UserCommentlActivity.startActivity(AddInfoCommentActivity.this, info_id, Constant.REQUEST_CODE_DESTROY);
								}
							} else {
								showToast(object.getString("msg"));
							}
							// This second call re-enables send. It does not dismiss twice, because
							// dismissDialog only dismisses a dialog that is still showing.
							dismissDialog();
						} catch (Exception e) {
							e.getStackTrace();
						}
						

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						// A failed request only closes the dialog, and the typed text stays for
						// another try.
						dismissDialog();
					}
				});
	}

	/**
	 * Send is disabled first so a second tap cannot post again while a request runs. The dialog is
	 * built once and reused.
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
	 * This starts the screen without a result. The absent "type" extra reads as 0, so a successful
	 * comment goes on to the comment list.
	 */
	public static void startActivity(Activity aty, String info_id) {
		Intent intent = new Intent(aty, AddInfoCommentActivity_.class);
		intent.putExtra("info_id", info_id);
		aty.startActivity(intent);
	}
	/**带返回数据
	 * 
	 * @param aty
	 * @param info_id
	 * @param requestCode
	 * @param type
	 */
	public static void startActivity(Activity aty, String info_id,
			int requestCode,int type) {
		// A type of -1 sends the user straight back after a successful comment. Any other value
		// opens the comment list.
		Intent intent = new Intent(aty, AddInfoCommentActivity_.class);
		intent.putExtra("info_id", info_id);
		intent.putExtra("type",type);
		aty.startActivityForResult(intent, requestCode);
	}
	/**回复文章的评论
	 * 
	 * @param aty
	 * @param info_id
	 * @param requestCode
	 * @param nick_name
	 */
	public static void startActivity(Activity aty, String info_id,
			int requestCode,String nick_name) {
		// Reply mode without a reply comment id.
		Intent intent = new Intent(aty, AddInfoCommentActivity_.class);
		intent.putExtra("info_id", info_id);
		intent.putExtra("nick_name", nick_name);
		aty.startActivityForResult(intent, requestCode);
	}
	/**回复文章的评论
	 * 
	 * @param aty
	 * @param info_id
	 * @param requestCode
	 * @param nick_name
	 * @param reply_comment_id
	 */
	public static void startActivity(Activity aty, String info_id,
			int requestCode,String nick_name,String reply_comment_id) {
		// Full reply mode. The id of the comment replied to is stored under "RepleyCommentId".
		Intent intent = new Intent(aty, AddInfoCommentActivity_.class);
		intent.putExtra("info_id", info_id);
		intent.putExtra("nick_name", nick_name);
		intent.putExtra("RepleyCommentId", reply_comment_id);
		aty.startActivityForResult(intent, requestCode);
	}

}
