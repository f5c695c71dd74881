/*
 * Runs one chat screen, private or group, on top of an IM conversation. The intent carries a user
 * name or a group id plus a serialized Attribute, and initWidget builds from them the ChatBody
 * whose chatId keys everything else: the title, unread counters, the notification id and the
 * conversation bound to IMSendChatManager. Text, picture, voice and command messages all go
 * through IMSendChatManager.sendMessage, with a ChatCallBack that fills the body and refreshes the
 * list on success; incoming messages arrive through EventBus and refresh it too. In private chats
 * where the peer is not the listener, a ListenerSession kept in DbHelper tracks a timed service:
 * the server starts and ends it, and a one-second Timer adds to its duration.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.kesar.library.utils.AddImageUtils;
import com.kesar.library.utils.FileUtils;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.ChatAdapter;
import com.torririx.windbell.android.adapter.ExpressionPagerAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.parser.CircleParser;
import com.torririx.windbell.common.utils.KeyBoardUtils;
import com.torririx.windbell.common.utils.ListenSessionUtils;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.common.utils.UserStateUtils;
import com.torririx.windbell.easemob.Attribute;
import com.torririx.windbell.easemob.ChatCallBack;
import com.torririx.windbell.easemob.HXSDKHelper;
import com.torririx.windbell.easemob.IMReceiveMessageManager;
import com.torririx.windbell.easemob.IMSendChatManager;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.helper.NotificationHelper;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.domain.ChatBody;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.ChatType;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.ListenerSession;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserInfo;
import com.torririx.windbell.model.domain.UserRole;
import com.torririx.windbell.widget.RecordButton;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 聊天界面（私聊与群聊）
 */
@EActivity(R.layout.aty_chat)
public class ChatActivity extends CommonActivity{

	@ViewById(R.id.chat_btn_speak_voice)
	Button mBtnSpeakVoice;

	@ViewById(R.id.chat_btn_set_mode_keyboard)
	Button mBtnSetModeKeyboard;

	@ViewById(R.id.chat_et_chatmessage)
	EditText mEtContent;

	/**
	 * Press-to-speak control; initDialogView hands each finished recording to sendVoice.
	 */
	@ViewById(R.id.chat_ll_btn_press_to_speak)
	RecordButton mLlBtnPressToSpeak;

	@ViewById(R.id.chat_img_emoticon)
	ImageView mImgEmoticons;

	@ViewById(R.id.chat_btn_more)
	Button mBtnMore;

	@ViewById(R.id.chat_btn_send_message)
	Button mBtnSend;

	@ViewById(R.id.chat_bottom_ll_container)
	LinearLayout mLlBottom;

	@ViewById(R.id.chat_bottom_ll_container_emotions)
	LinearLayout mLlEmotionContainer;

	@ViewById(R.id.chat_bottom_ll_container_more)
	LinearLayout mLlMoreContainer;

	/**
	 * The finish image and its label start or end the listening service. They are hidden in group
	 * chats and when the peer is the listener, and the label switches between 开始 and 结束 to match
	 * the session state.
	 */
	@ViewById(R.id.chat_bottom_ll_container_more_img_finish)
	ImageView mImgFinishChat;

	@ViewById(R.id.chat_bottom_ll_container_more_img_tackphone)
	ImageView mImgBespeak;

	@ViewById(R.id.chat_bottom_ll_container_more_tv_finish)
	TextView mTvFinishChat;

	@ViewById(R.id.chat_bottom_ll_container_more_tv_bespeak)
	TextView mTvBespeak;

	@ViewById(R.id.chat_bottom_ll_container_emotions_vPager)
	ViewPager mVpExpression;

	@ViewById(R.id.chat_list_content)
	ListView mLvContents;

	@ViewById(R.id.chat_rl_recording_container)
	LinearLayout mRlRecordingContainer;

	@ViewById(R.id.chat_rl_edittext)
	RelativeLayout mRlEdittext;

	@ViewById(R.id.chat_Swipe_layout)
	SwipeRefreshLayout mSrl_SwipeRefreshLayout;

	/**
	 * Shows the service duration through updateTime; it is made visible only in the branch that
	 * prepares a listener session.
	 */
	@ViewById(R.id.titlebar_computer)
	TextView mTvComputer;

	/**
	 * Filled with the peer's online state by updateListenerState; hidden in group chats.
	 */
	@ViewById(R.id.titlbar_chat_state)
	TextView mTvState;

	@ViewById(R.id.titlebar_text_title)
	TextView mTvTitle;

	@ViewById(R.id.titlebar_img)
	ImageView mImgHead;


	ChatAdapter mAdapter;
	ExpressionPagerAdapter mPagerAdapter;
	ProgressDialog mLoadingDialog;
	//数据
	Attribute mAttribute;
	/**
	 * Built once in initWidget from the intent extras and null before that; its chatId is the key
	 * for notifications, unread counts and the listener session id.
	 */
	ChatBody mChatBody;
	/**
	 * The static starters put in either "username" or "groupid", so one of these is normally null;
	 * ChatBody.create works out the chat from whichever is set.
	 */
	String mUserName,mGroupId;
	/**
	 * Set only by prepareListenerSession; while it is null, canStartListenerSession and
	 * canEndListenerSession both return false, so the start and end paths do nothing.
	 */
	ListenerSession mListenSession;

	/**
	 * Registration here is paired with onStop, so EventBus events and IM messages reach this
	 * screen only while it is visible. The isRegistered check is there because EventBus throws if
	 * a subscriber registers twice.
	 */
	@Override
	protected void onStart() {
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		IMReceiveMessageManager.register(this);
		super.onStart();
	}
	@Override
	protected void onStop() {
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		// unRegister takes no argument, so it drops whatever receiver is currently registered with
		// the manager.
		IMReceiveMessageManager.unRegister();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Cancels the service Timer so its task stops writing to the session and the view after
		// the screen is gone.
		endListenTimer();
		// The unread count for this chat is cleared on leaving, in the IM conversation too, so
		// messages read here are not counted again. mChatBody is only set in initWidget, so this
		// relies on init having run.
		HXSDKHelper.getInstance().reSetUnReadMsgNum(mChatBody.chatId);
		DataManager.getInstance().reSetUnReadMessage(mChatBody.chatId,mChatBody.chatType);
		super.onDestroy();
	}
	@AfterViews
	protected void init(){
		initWidget();
		initListeners();
		updateListenerState(mChatBody.chatId, AppContext.getCookie(), mTvState);
	}

	public void initWidget(){
		mUserName = getIntent().getStringExtra("username");
		mGroupId = getIntent().getStringExtra("groupid");
		mAttribute = (Attribute) getIntent().getSerializableExtra("attribute");
		// Ordinary messages carry no session id; endListenerSession sets one just before it sends
		// the session-end text.
		mAttribute.setSession_id(null);
		mChatBody = ChatBody.create(mUserName,mGroupId,mAttribute);
		// The notification id is chatId.hashCode(), the same key reFreshListView cancels each time
		// the list refreshes.
		NotificationHelper.cancelNotification(getApplicationContext(), mChatBody.chatId.hashCode());
		mTvTitle.setText(mChatBody.chatName);

		// Three cases. A group chat hides the state line and all service controls. A private chat
		// whose peer is not the Attribute's listener shows the timer and loads the session.
		// Otherwise the peer is the listener, so only the start/end controls are hidden and the
		// bespeak control stays.
		if(mChatBody.chatType.equals(ChatType.GroupChat.toString())){
			mTvState.setVisibility(View.GONE);
			mImgBespeak.setVisibility(View.GONE);
			mImgFinishChat.setVisibility(View.GONE);
			mTvFinishChat.setVisibility(View.GONE);
			mTvBespeak.setVisibility(View.GONE);
		}else if (!mChatBody.chatId.equals(mAttribute.getListener_username())) {
			mImgHead.setVisibility(View.GONE);
			mTvComputer.setVisibility(View.VISIBLE);
			prepareListenerSession();
			// A session restored from the database that was started but not ended resumes counting
			// from its saved duration.
			if(isListening()){
				startListenTimer();
				mTvFinishChat.setText("结束");
			}else {
				mTvFinishChat.setText("开始");
			}
		}else {
			mImgFinishChat.setVisibility(View.GONE);
			mTvFinishChat.setVisibility(View.GONE);
		}
		// IMSendChatManager is a shared singleton; init rebinds it to this chat, so it must run
		// before getConversation feeds the adapter and before any send.
		IMSendChatManager.getInstance().init(getApplicationContext(), mChatBody.chatId, mChatBody.chatType);
		IMSendChatManager.getInstance().reSetCurrentUnReadCount();

		// 表情管理
		String[] emojiCodes = getResources().getStringArray(R.array.emoji_codes);
		mPagerAdapter = new ExpressionPagerAdapter(this,emojiCodes);
		// The chosen emoji is appended at the end of the text and the cursor is moved after it; a
		// null item is ignored.
		mPagerAdapter.setOnEmojiItemClickListener(new ExpressionPagerAdapter.OnEmojiItemClickListener() {
			@Override
			public void onItemClick(Emojicon emojicon) {
				if(emojicon != null){
					mEtContent.getText().append(emojicon.getEmoji());
					mEtContent.setSelection(mEtContent.getText().length());
				}
			}
		});
		mVpExpression.setAdapter(mPagerAdapter);
		// 下拉刷新加载更多内容
		mSrl_SwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 初始化展示数据
		mAdapter = new ChatAdapter(this, IMSendChatManager.getInstance().getConversation());
		mLvContents.setAdapter(mAdapter);
		// Transcript mode keeps the list scrolled to the newest item when items are added. With an
		// empty conversation the initial selection is -1.
		mLvContents.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mLvContents.setSelection(mAdapter.getCount()-1);
		mLvContents.setOnScrollListener(new ListViewScrollListener());
		//设置回调
		mLlBtnPressToSpeak.initDialogView(mRlRecordingContainer, new RecordButton.CallBack() {
			@Override
			public void onDone(String filePath, int length,boolean isResend) {
				sendVoice(filePath, length, isResend);
			}
		});
	}

	/**
	 * Keeps the largest item counts seen so far, and these never shrink. Once the list holds more
	 * items than fit on screen and the keyboard is hidden, it switches to stacking from the
	 * bottom. For example, 20 messages with 8 visible gives 20 > 8, so it stacks from the bottom;
	 * 3 messages with 3 visible stays top-aligned. The visible count must be non-zero because
	 * onScroll can report 0 before layout.
	 */
	class ListViewScrollListener implements AbsListView.OnScrollListener {

		int mTotalItemCount;
		int mVisibleItemCount;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// 记录出现过的最大总数与最大可见数
			if(mTotalItemCount < totalItemCount){mTotalItemCount = totalItemCount;}
			if(mVisibleItemCount < visibleItemCount){mVisibleItemCount = visibleItemCount;}
			/**内容超过一屏且键盘未弹出时，固定从底部开始显示**/
			if(mTotalItemCount > mVisibleItemCount && mVisibleItemCount != 0){
				if(!com.kesar.library.utils.KeyBoardUtils.isKeyBoardShow(getBaseContext(), mEtContent)){
					mLvContents.setStackFromBottom(true);
				}
			}
		}
	}

	public void initListeners(){
		// 下拉刷新监听器
		mSrl_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The adapter loads older messages from the server; the spinner is stopped at once
				// instead of waiting for that load.
				mAdapter.refreshMoreFormServer();
				mSrl_SwipeRefreshLayout.setRefreshing(false);
			}
		});
		// EditText获得焦点监听
		mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mRlEdittext.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					mRlEdittext.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
			}
		});

		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Non-empty text swaps the more button for the send button; setModeKeyboard
				// applies the same rule when it returns from voice mode.
				if (!TextUtils.isEmpty(s)) {
					mBtnMore.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
				} else {
					mBtnMore.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	//拍照返回时data为null，照片从本地缓存文件取得
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode != Activity.RESULT_OK){
        	return;
        }
        switch (requestCode) {
		// This result carries a content Uri in data; it is turned into a file path and sent as a
		// picture.
		case 581:
			if(data != null ){
				Uri selectedImage = data.getData();
				if(selectedImage != null){
					sendPicture(FileUtils.Uri2FilePath(getBaseContext(), selectedImage));
				}
			}
			break;
		// This result is used only when data is null; the picture then comes from the file
		// AddImageUtils.getPhotoFile returns. Any exception is printed and nothing is sent.
		case 324:
			try{
				if(data == null){
					if(AddImageUtils.getPhotoFile() != null){
						sendPicture(AddImageUtils.getPhotoFile().toString());
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Marks the returned message as listened, both locally and in the chat manager. The list
		// is refreshed even when data or the message id is missing.
		case Constant.REQUEST_CODE_REFRESH:
			if(data != null){
				String msgId = data.getStringExtra("EMMsgId");
				if(msgId != null){
					EMMessage msg = IMSendChatManager.getInstance().getConversation().getMessage(msgId);
					if (msg != null) {
						msg.setListened(true);
						showToast(msg.isListened()+"");
						EMChatManager.getInstance().setMessageListened(msg);
					}
				}
			}
			reFreshListView();
			break;
		// CircleIntroActivity is started with this request code from the title-bar handler, and
		// this screen closes when it returns OK.
		case Constant.REQUEST_RETURN_TO_CIRCLE:
			finishWithAnim();
			break;
		default:
			break;
		}
    }

    /**
     * All clicks go through this single handler, which routes them by view id.
     */
    @Click({
		R.id.titlebar_btn_back,R.id.chat_btn_speak_voice, R.id.chat_btn_set_mode_keyboard,
		R.id.chat_et_chatmessage,R.id.chat_img_emoticon, R.id.chat_btn_more,R.id.chat_btn_send_message,
		R.id.chat_bottom_ll_container_more_img_pic, R.id.chat_bottom_ll_container_more_img_tackphone,
		R.id.chat_bottom_ll_container_more_img_finish,R.id.titlebar_img
	})
	public void widgetClick(View view){
		switch (view.getId()) {
		case R.id.titlebar_btn_back:
			finishWithAnim();
			break;
		// Switches to voice mode by hiding the keyboard, both panels, the text field, this button
		// and send, then showing the keyboard-mode button and the record button; setModeKeyboard
		// undoes each step.
		case R.id.chat_btn_speak_voice:
			KeyBoardUtils.getInstance().hideKeyboard(this);
			toggleEmotionsButton(false);
			toggleMore(false);
			mRlEdittext.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.GONE);
			mBtnSetModeKeyboard.setVisibility(View.VISIBLE);
			mLlBtnPressToSpeak.setVisibility(View.VISIBLE);
			break;
		case R.id.chat_btn_set_mode_keyboard:
			setModeKeyboard();
			break;
		case R.id.chat_et_chatmessage:// 点击输出框
			toggleEmotionsButton(false);
			toggleMore(false);
			break;
		case R.id.chat_img_emoticon:// 显示表情图标
			KeyBoardUtils.getInstance().hideKeyboard(this);
			toggleEmotionsButton();
			break;
		case R.id.chat_btn_more: // 更多
			KeyBoardUtils.getInstance().hideKeyboard(this);
			toggleMore();
			break;
		// Sending is asynchronous. The list refreshes right away to show the outgoing message, and
		// the field is cleared only after the send has been queued.
		case R.id.chat_btn_send_message:// 发送消息
			String content = mEtContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				showToast("发送内容不能为空");
			} else {
				sendTextMessage(content);
				reFreshView();
				mEtContent.setText("");
			}
			break;
		case R.id.chat_bottom_ll_container_more_img_pic:// 照片
			AddImageUtils.fromAlbum(this);
			break;
		case R.id.chat_bottom_ll_container_more_img_tackphone:// 拍照
			AddImageUtils.takePhoto(this,"/WindBell/imageCache");
			break;
		case R.id.chat_bottom_ll_container_more_img_finish:// 开始或结束
			// The dialog is shown before branching; each path dismisses it, either on the early
			// guard return or in the request's onFinish.
			showDialog();
			if(isListening()){
				endListenerSession();
			}else {
				startListenerSession();
			}
			break;
		case R.id.titlebar_img:// 头像
			// A group fetches its details and opens the circle intro page for a result; a private
			// chat opens the peer's listener detail page.
			if (ChatType.GroupChat.toString().equals(mChatBody.chatType)) {
				HttpHelper.doGetGroupDetail(mChatBody.chatId, AppContext.getCookie(), new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Group group = getGroupDetail(t);
						// A failed or unreadable reply gives no group: getGroupDetail has shown why.
						if (group != null) {
							CircleIntroActivity.startActivityForResult(ChatActivity.this,group,true,"ChatActivity",Constant.REQUEST_RETURN_TO_CIRCLE);
						}
					}
				});
			}else {
				ListenDetailActivity.startActivity(this, mChatBody.chatId,false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 *  EventBus接受消息刷新对话界面
	 */
	public void onEventBackgroundThread(ChatMessage cm){
		// EventBus calls this on a background thread; reFreshView reaches reFreshListView, whose
		// @UiThread moves the view work to the main thread.
		reFreshView();
	}

	/*——————————————界面变化按钮变化——————————————*/
	public void toggleMore(){
		// The emoji panel is closed first because both panels share mLlBottom; the more panel then
		// flips according to its current visibility.
		toggleEmotionsButton(false);
		toggleMore(mLlMoreContainer.getVisibility() == View.GONE);
	}

	public void toggleMore(boolean isShow){
		if(isShow){
			mLlBottom.setVisibility(View.VISIBLE);
			mLlMoreContainer.setVisibility(View.VISIBLE);
		}else{
			// Hiding either panel also hides the shared mLlBottom, which is why each toggle closes
			// the other panel before showing its own.
			mLlBottom.setVisibility(View.GONE);
			mLlMoreContainer.setVisibility(View.GONE);
		}
	}

	public void toggleEmotionsButton(){
		// Mirror of toggleMore(): closes the more panel, then flips the emoji panel.
		toggleMore(false);
		toggleEmotionsButton(mLlEmotionContainer.getVisibility() == View.GONE);
	}

	public void toggleEmotionsButton(boolean isShow){
		if(isShow){
			mLlEmotionContainer.setVisibility(View.VISIBLE);
			mLlBottom.setVisibility(View.VISIBLE);
			// The emoji icon shows its checked image while the emoji panel is open and its normal
			// image otherwise.
			mImgEmoticons.setImageResource(R.drawable.chatting_rb_emotion_checked);
		}else {
			mLlBottom.setVisibility(View.GONE);
			mLlEmotionContainer.setVisibility(View.GONE);
			mImgEmoticons.setImageResource(R.drawable.chatting_rb_emotion_normal);
		}
	}

	public void setModeKeyboard(){
		// Restores text mode after voice mode and chooses more or send by the current text, as the
		// TextWatcher does, then opens the keyboard.
		mRlEdittext.setVisibility(View.VISIBLE);
		mLlBottom.setVisibility(View.GONE);
		mBtnSetModeKeyboard.setVisibility(View.GONE);
		mBtnSpeakVoice.setVisibility(View.VISIBLE);
		mEtContent.requestFocus();
		mLlBtnPressToSpeak.setVisibility(View.GONE);
		if (TextUtils.isEmpty(mEtContent.getText())) {
			mBtnMore.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
		} else {
			mBtnMore.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
		KeyBoardUtils.getInstance().showKeyboard(this);
	}

	public void reFreshView() {
		reFreshListView();
	}

	@UiThread
	protected void reFreshListView() {
		if (mAdapter != null && mLvContents != null) {
			mAdapter.reFresh();
			if (mAdapter.getCount() != 0) {
				mLvContents.setSelection(mAdapter.getCount() - 1);
			}
		}
		NotificationHelper.cancelNotification(getApplicationContext(), mChatBody.chatId.hashCode());
	}

	/*——————————————消息发送——————————————*/
	protected void sendTextMessage(final String content) {
		// Every outgoing body carries mAttribute, so the session id set by endListenerSession
		// travels with the end text.
		IMSendChatManager.getInstance().sendMessage(new ChatCallBack() {
			@Override
			public void inputMessage(ChatCallBack.MessageBody body) {
				body.content = content;
				body.type = "TXT";
				body.attribute = mAttribute;
			}

			@Override
			public void afterSuccess() {
				reFreshListView();
			}
		});
	}

	protected void sendPicture(final String filePath) {
		IMSendChatManager.getInstance().sendMessage(new ChatCallBack() {
			@Override
			public void inputMessage(ChatCallBack.MessageBody body) {
				body.filePath = filePath;
				body.type = "IMAGE";
				body.attribute = mAttribute;
			}

			@Override
			public void afterSuccess() {
				reFreshListView();
			}
		});
		// Sets RESULT_OK as soon as a picture send is queued, whatever the send later reports.
		setResult(Activity.RESULT_OK);
	}

	protected void sendVoice(final String filePath, final int length,final boolean isResend) {
		// Only new recordings are sent; a resend from the record button produces no message here.
		if (!isResend) {
			IMSendChatManager.getInstance().sendMessage(new ChatCallBack() {
				@Override
				public void inputMessage(ChatCallBack.MessageBody body) {
					body.filePath = filePath;
					body.length = length;
					body.type = "VOICE";
					body.attribute = mAttribute;
				}

				@Override
				public void afterSuccess() {
					reFreshListView();
				}
			});
		}
	}

	/**
	 * 更新用户在线状态
	 * @param user_name
	 * @param cookie
	 * @param userState
	 */
	protected void updateListenerState(String user_name,String cookie,final TextView userState){
		// The request is skipped when any argument is null, for example when there is no login
		// cookie.
		if(user_name != null && cookie != null && userState != null){
			HttpHelper.doGetUserDetail(user_name, cookie, new HttpHelper.CallBack(){
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject object = JSON.parseObject(t);
					if(object.getBoolean("success")){
						UserDetail userDetail = JSON.parseObject(object.getString("user"), UserDetail.class);
						if(userDetail != null){
							userState.setText("["+ UserStateUtils.getStateText(userDetail.getUser_state())+"]");
						}
					}
				};
			});
		}
	}

	/**
	 * Returns the parsed group when "success" is true. Otherwise it shows the server's error text,
	 * if there is any, and returns null; unparseable JSON also gives null.
	 */
	protected Group getGroupDetail(String t){
		org.json.JSONObject jsonObject;
		try {
			jsonObject = new org.json.JSONObject(t);
			if (jsonObject.getBoolean("success")) {
				return CircleParser.getGroup(jsonObject.getString("group"));
			}else{
				String error = jsonObject.getString("error");
				if(!StringUtils.isEmpty(error)){
					showToast(error);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Background
	protected void endChat(){
		IMSendChatManager.getInstance().sendEndText(AppContext.getUserInfo().getUser_name(), mAttribute);
		IMSendChatManager.getInstance().sendMessage(new ChatCallBack(){
			@Override
			public void inputMessage(ChatCallBack.MessageBody body) {
				body.type = "CMD";
				body.content = "finish_chat";
				body.attribute = mAttribute;
			}
		});
	}

	/*——————————————工具类——————————————*/
	public void prepareListenerSession(){
		// The session id joins the listener id and the chat id. For example, listener id 12 and
		// chat "alice" give "12_alice". A stored session with that id is restored; otherwise a
		// fresh one is created with zero duration, and the timer label shows whichever duration it
		// holds.
		String sessionId = mAttribute.getListener_id()+"_"+mChatBody.chatId;
		mListenSession = DbHelper.queryListenerSession(sessionId);
		if(mListenSession == null){
			mListenSession = new ListenerSession();
			mListenSession.setId(sessionId);
		}
		updateTime(mListenSession.getService_duration());
	}

	/**
	 * Zeroes the duration and both flags and deletes the database row, but keeps the object, so a
	 * later start reuses the same id.
	 */
	public void resetListenerSession(){
		if (mListenSession == null) {prepareListenerSession();}
		updateTime(0);
		mListenSession.setService_duration(0);
		mListenSession.setStart(false);
		mListenSession.setEnd(false);
		DbHelper.deleteListenerSession(mListenSession);
	}

	/**
	 * 开始服务计时：成功后标记为已开始并保存，启动计时
	 */
	public void startListenerSession(){
		// Only a session that has not started yet may be started.
		if(!canStartListenerSession()){
			dismissDialog();
			return;
		}
		HttpHelper.doStartListenerSessionTimer(mChatBody.chatId, mAttribute.getListener_id(), AppContext.getCookie(),
				new HttpHelper.CallBack(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							org.json.JSONObject object = new org.json.JSONObject(t);
							showToast(object.getString("msg"));
							// Only a session the server started is marked, saved and timed.
							if(!object.getBoolean("success")){
								return;
							}
							mTvFinishChat.setText("结束");
							mListenSession.setStart(true);
							// After setStart(true), canStartListenerSession is false, and
							// canEndListenerSession is false only when end is set. So this branch
							// runs only for a session whose end flag was still true; it stamps a
							// new start time and clears the flag.
							if(!canStartListenerSession() && !canEndListenerSession()){
								mListenSession.setStartTime(System.currentTimeMillis());
								mListenSession.setEnd(false);
								startListenTimer();
							}
							DbHelper.saveOrUpdateListenerSession(mListenSession);
							startListenTimer();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						dismissDialog();
						super.onFinish();
					}
			});
	}

	/**
	 * 结束服务计时：提交服务时长，成功后重置会话并发送结束消息
	 */
	public void endListenerSession(){
		// Only a session that has started and not ended may be ended.
		if(!canEndListenerSession()){
			dismissDialog();
			return;
		}
		//提交服务时长
		HttpHelper.doEndListenerSessionTimer(mChatBody.chatId, mAttribute.getListener_id(), mListenSession.getService_duration(),
				AppContext.getCookie(), new HttpHelper.CallBack(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					org.json.JSONObject object = new org.json.JSONObject(t);
					if(object.getBoolean("success")){
						mTvFinishChat.setText("开始");
						showToast(object.getString("msg"));
						// The session is reset and the timer stopped before the end text is sent;
						// the server's session_id goes into mAttribute so that text carries it.
						resetListenerSession();
						endListenTimer();

						String session_id = object.getString("session_id");
						String text = ListenSessionUtils.getSessionEndText(session_id);
						mAttribute.setSession_id(session_id);
						sendTextMessage(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
					dismissDialog();
					super.onFinish();
			}
		});
	}

	/**
	 * 判断是否正在咨询
	 */
	public boolean isListening(){
		// A session counts as in progress exactly when it can be ended: started and not yet ended.
		return canEndListenerSession();
	}

	/**
	 * 尚未开始时可以开始：start = false
	 */
	public boolean canStartListenerSession(){
		return (mListenSession != null && !mListenSession.isStart());
	}

	/**
	 * 可以结束时的数据为：start = true；end = false
	 */
	public boolean canEndListenerSession(){
		return (mListenSession != null &&
				mListenSession.isStart() && !mListenSession.isEnd());
	}

	/**
	 * 显示服务时长
	 * @param time
	 */
	@UiThread
	protected void updateTime(long time){
		// @UiThread is needed because CalcTimer calls this from the Timer's thread.
		mTvComputer.setText(ListenSessionUtils.getTimerStrText(time));
	}

	/**
	 * Each run adds one second to the session it was given, saves it through DbHelper and updates
	 * the label.
	 */
	class CalcTimer extends TimerTask{
		private ListenerSession mSession;
		public CalcTimer(ListenerSession mSession){
			this.mSession = mSession;
		}

		@Override
		public void run() {
			if(mSession != null){
				mSession.setService_duration(mSession.getService_duration()+1);
				DbHelper.updateListenerSession(mSession);
				updateTime(mSession.getService_duration());
			}
		}
	}

	/**
	 * 服务时长计时器，每秒累加一次
	 */
	Timer listenTimer = null;

	/**
	 * Timer(true) runs on a daemon thread. The first tick comes after 1 s and then every 1 s, and
	 * each call schedules a further CalcTimer on the same Timer.
	 */
	public void startListenTimer(){
		if(listenTimer == null){
			listenTimer = new Timer(true);
		}
		listenTimer.schedule(new CalcTimer(mListenSession), 1000, 1000);
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is nulled and startListenTimer creates
	 * a new one.
	 */
	public void endListenTimer(){
		if(listenTimer != null){
			listenTimer.cancel();
			listenTimer = null;
		}
	}

	public String getUserName(){
		// In a group chat this returns the group id, since chatId holds it there.
		return mChatBody.chatId;
	}

	public String playMsgId;

	/*——————————————加载对话框——————————————*/
	void showDialog(){
		// The dialog is created once and then reused for later operations.
		if(mLoadingDialog == null){
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setMessage("操作中...");
		}
		mLoadingDialog.show();
	}

	void dismissDialog(){
		// Guarded so a dismiss on the early-return path, with no dialog created or showing, does
		// nothing.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	public static void startActivity(Activity aty,Listener listener){
		// Clears this peer's unread count before opening, then passes the user name and a user
		// Attribute that init reads back.
		DataManager.getInstance().reSetUnReadMessage(listener.getUser().getUser_name(),ChatType.Chat.toString());
		Bundle bundle = new Bundle();
		bundle.putString("username", listener.getUser().getUser_name());
		bundle.putSerializable("attribute", Attribute.createByUser(AppContext.getUserInfo(), listener));
		Intent intent = new Intent(aty.getBaseContext(), ChatActivity_.class);
		intent.putExtras(bundle);
		aty.startActivity(intent);
		SkipActivtyAnimUtils.skip(aty);
	}

	public static void startActivity(Activity aty, UserInfo user){
		DataManager.getInstance().reSetUnReadMessage(user.getUser_name(),ChatType.Chat.toString());
		Bundle bundle = new Bundle();
		bundle.putString("username",user.getUser_name());
		bundle.putSerializable("attribute", Attribute.createByUser(AppContext.getUserInfo(), user));
		Intent intent = new Intent(aty.getBaseContext(), ChatActivity_.class);
		intent.putExtras(bundle);
		aty.startActivity(intent);
		SkipActivtyAnimUtils.skip(aty);
	}

	public static void startActivity(Activity aty, Group group){
		// Group starter: sets only "groupid" and a group Attribute, and leaves unread counts
		// unchanged.
		Bundle bundle = new Bundle();
		bundle.putString("groupid",group.getGroup_id());
		bundle.putSerializable("attribute", Attribute.createByGroup(AppContext.getUserInfo(), group));
		Intent intent = new Intent(aty.getBaseContext(), ChatActivity_.class);
		intent.putExtras(bundle);
		aty.startActivity(intent);
		SkipActivtyAnimUtils.skip(aty);
	}

	public static void startActivity(Activity aty,ChatMessage messageData){
		// The conversation's unread count is zeroed and saved before opening; when buildIntent
		// returns null, nothing opens.
		messageData.setUnReadNum(0);
		DataManager.getInstance().updateMessage(messageData);
		Intent intent = buildIntent(aty.getBaseContext(), messageData);
		if(intent != null){
			aty.startActivity(intent);
			SkipActivtyAnimUtils.skip(aty);
		}
	}

	/**
	 * Returns null for a private chat with an Admin role, so such chats never open here. For other
	 * chat types the bundle stays empty, yet an intent is still returned.
	 */
	public static Intent buildIntent(Context cxt,ChatMessage messageData){
		Bundle bundle = new Bundle();
		switch (messageData.getChatType()) {
		case Chat:
			if(messageData.getRole() == UserRole.Admin){
				return null;
			}
			bundle.putString("username", messageData.getTarget());
			bundle.putSerializable("attribute", Attribute.createByUser(AppContext.getUserInfo(), messageData));
			break;
		case GroupChat:
			bundle.putString("groupid", messageData.getTarget());
			bundle.putSerializable("attribute", Attribute.createByGroup(AppContext.getUserInfo(), messageData));
			break;
		default:
			break;
		}
		Intent intent = new Intent(cxt, ChatActivity_.class);
		intent.putExtras(bundle);
		return intent;
	}
}
