/*
 * Polls the server for new notices while a user is logged in and shows each notice as a system
 * notification. onHandleIntent loops on the IntentService worker thread. Each pass requests all
 * new notices and then sleeps ten seconds. The loop ends when onDestroy sets the volatile quit
 * flag or when no user info is present. A successful reply with a non-empty list is saved through
 * DataManager before any notice is posted. The notification id comes from the content type, so a
 * newer notice in the same group replaces the one already shown.
 */
package com.torririx.windbell.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.MessageActivity_;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.api.service.NoticeAPiService;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.helper.NotificationHelper;
import com.torririx.windbell.helper.SharedPreferenceHelper;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Notice;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;

@EService
public class NoticeReceiveService extends IntentService {
	
	@SystemService
	NotificationManager manager;
	
	@Bean(NoticeAPiService.class) NoticeAPiService noticeAPiService;

	private static final String name = "NoticeService";
	/**
	 * This is volatile because onDestroy writes it on the main thread while the worker loop reads
	 * it.
	 */
	private volatile boolean quit = false;
	private boolean isRunning = false;
	/**
	 * Pause between polls in seconds, passed to TimeUnit.SECONDS.sleep.
	 */
	private final long waitTime = 10;
	/**
	 * There is one notification id per group (wall, article reply, system), so each group shows at
	 * most one notification at a time.
	 */
	private final int NOTICE_ID_WALL = 1;	//心墙消息
	private final int NOTICE_ID_INFO = 2;	//文章回复
	private final int NOTICE_ID_SYSTEM = 3;	//系统消息
	
	private String new_notice_time;
	
	/**
	 * 默认构造函数
	 */
	public NoticeReceiveService() {
		super(name);
		new_notice_time = SharedPreferenceHelper.getInstance().getNewNoticeTime();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		while(!quit){
			if(isRunning){
				continue;
			}
			if(AppContext.getUserInfo() == null){
				break;
			}
			
			// Only a reply whose "success" field is true and whose "dataList" parses to a
			// non-empty list leads to notifications.
			HttpHelper.doGetAllNewNotices(AppContext.getUserInfo().getUser_id(), null, AppContext.getCookie(), new HttpHelper.CallBack() {
				public void onSuccess(String t){
					super.onSuccess(t);
					JSONObject object = JSONObject.parseObject(t);
					if(object.getBoolean("success")){
						List<Notice> notices = JSON.parseArray(object.getString("dataList"), Notice.class);
						if(notices != null && !notices.isEmpty()){
							showNotification(notices);
						}
					}
				}
			});
			
			// An interrupt only prints its trace. The loop goes on and checks quit again.
			try {
				TimeUnit.SECONDS.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示全部消息
	 * @param notices
	 */
	private void showNotification(List<Notice> notices){
		// The whole batch is stored before the first notification is posted.
		DataManager.getInstance().saveNotice2NewNotice(notices);
		for(Notice notice : notices){
			showNotification(manager, notice);
		}
	}
	
	/**
	 * 显示一条消息
	 * @param manager
	 * @param notice
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(NotificationManager manager, Notice notice){
		Intent intent = new Intent(NoticeReceiveService.this, MessageActivity_.class);

		String content;
		int id;
		// Every case opens the notice page, so the cases differ only in id and text. Unknown types
		// fall to default and count as system notices. For example, "心墙评论" from a sender whose
		// nick is A gives id 1 and the text "A评论了你心墙".
		switch(notice.getContent_type()){
		case "心墙动态":
			id = NOTICE_ID_WALL;
			content = notice.getSummary();
			intent = SkipFragmentActivity.createIntentFromFragment(this, TitleBarActivity_.class,
					FragmentPages.Notice_Page);
			break;
		case "心墙评论":
			id = NOTICE_ID_WALL;
			content = notice.getSender().getNick_name() + "评论了你心墙";
			intent = SkipFragmentActivity.createIntentFromFragment(this, TitleBarActivity_.class,
					FragmentPages.Notice_Page);
			break;
		case "心墙回复":
			id = NOTICE_ID_WALL;
			content = notice.getSender().getNick_name() + "回复了你的评论";
			intent = SkipFragmentActivity.createIntentFromFragment(this, TitleBarActivity_.class,
					FragmentPages.Notice_Page);
			break;
		case "文章回复":
			id = NOTICE_ID_INFO;
			content = notice.getSender().getNick_name() + "回复了你的评论";
			intent = SkipFragmentActivity.createIntentFromFragment(this, TitleBarActivity_.class,
					FragmentPages.Notice_Page);
			break;
		case "官方公告":
		case "聆听者申请进度":
		case "用户反馈进度":
		case "圈子通知":
		default:
			id = NOTICE_ID_SYSTEM;
			content = notice.getSummary();
			intent = SkipFragmentActivity.createIntentFromFragment(this, TitleBarActivity_.class,
					FragmentPages.Notice_Page);
			break;
		}
		// Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
		// PendingIntent, and each call refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// getNotification is the deprecated builder call, which is why this method suppresses
		// deprecation warnings.
		Notification notify = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notice.getTitle())
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .getNotification();
		
		NotificationHelper.configSoundAndVibrate(notify);
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, notify);
	}
	
	@Override
	public void onDestroy() {
		// The flag is set before super so the polling loop stops at its next check.
		quit = true;
		super.onDestroy();
	}
}
