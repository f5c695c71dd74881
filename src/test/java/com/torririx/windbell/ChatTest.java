/*
 * Drives chat, the message list, search and listener sessions through real activities against the
 * local test server and the IM client. It switches the IM login between the user and a peer to
 * make messages arrive. Each test registers a new user through signInUser, whose counter keeps
 * phone numbers distinct within a run. It then signs in and waits until the listener list has
 * loaded, because most helpers look listeners up through AppContext. Lists are measured and laid
 * out by hand before rows are read, since rows exist as children only after layout.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.torririx.windbell.android.listeners.VoicePlayClickListener;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.android.ui.ChatActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.MessageActivity_;
import com.torririx.windbell.android.ui.SearchActivity_;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.easemob.Attribute;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.PersonConfig;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue "Chat and messages": chat, the message lists and notifications over the IM stand-in. */
public class ChatTest extends AppTestCase {

    /**
     * A callback that ignores every outcome; the tests read results from app state instead.
     */
    private static final EMCallBack NONE = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String message) {
        }

        public void onProgress(int progress, String status) {
        }
    };
    /**
     * Static so it keeps counting across tests in one run, since JUnit makes a new instance for
     * each test.
     */
    private static int users;

    /**
     * Every screen that start() built, so leave() can stop them after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Leaves the screens, so none of them takes the next test's messages. */
    @After
    public void leave() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    /** Registers a plain user, signs in and opens the main screen (which logs in the IM and loads listeners). */
    private MainActivity_ signInUser() {
        // The first call makes users 1, so the phone is "1390000" + 1001 = 13900001001.
        String phone = "1390000" + (1000 + ++users);
        UserDetail user = new UserDetail();
        user.setUser_name(phone);
        user.setNick_name("小雨");
        user.setPassword(PASSWORD);
        final boolean[] done = new boolean[1];
        // Registers through the app's HTTP helper with only phone, nick name and password; waiting
        // on onFinish continues whether or not the server accepted it.
        HttpHelper.doRegister(user, new HttpHelper.CallBack() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return main(phone);
    }

    private MainActivity_ main(String phone) {
        MainActivity_ main = start(MainActivity_.class, signIn(phone, PASSWORD));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the listener list, which fromListener and chatWithListener look up
                // through AppContext.
                return AppContext.getListenerDetails() != null && !AppContext.getListenerDetails().isEmpty();
            }
        });
        return main;
    }

    /** Opens the chat with the seeded listener as the home tab's chat button does. */
    private ChatActivity_ chatWithListener(Activity from) {
        // The helper starts the chat from the given activity; the test reads that started intent
        // back and builds the chat from it.
        ChatActivity.startActivity(from, AppContext.findListener(LISTENER).getListener());
        return start(ChatActivity_.class, awaitStarted(from));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The peer sends a message to the signed-in user: log in the IM as the peer, create it, log back in, send. */
    private static EMMessage receive(String peer, Attribute attribute, EMMessage.Type type, MessageBody body) {
        UserInfo me = AppContext.getUserInfo();
        // The message is created while the peer is logged in, so the peer is its sender; it is
        // sent only after the user's login is restored, so the signed-in app is the one that
        // receives it.
        EMChatManager.getInstance().login(peer, PASSWORD, NONE);
        EMMessage message = EMMessage.createSendMessage(type);
        message.setReceipt(me.getUser_name());
        // The app reads the chat's roles from this JSON under the key attribute.
        message.setAttribute("attribute", JSON.toJSONString(attribute));
        message.addBody(body);
        EMChatManager.getInstance().login(me.getUser_name(), me.getPassword(), NONE);
        EMChatManager.getInstance().sendMessage(message, NONE);
        // Runs the delivery callbacks posted to the main looper before returning.
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** A seeded listener's side of a chat with the signed-in user. */
    private static Attribute fromListener(String name) {
        Listener listener = AppContext.findListener(name).getListener();
        Attribute attribute = Attribute.createByUser(AppContext.getUserInfo(), listener);
        // Flips the user-to-listener attribute so it reads as sent by the listener.
        attribute.exchange();
        return attribute;
    }

    private static ChatMessage row(String target) {
        // The stored message-list row for that peer with type Chat; null until a message is sent
        // or received.
        return DataManager.getInstance().getMessage(target, "Chat");
    }

    private static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.chat_list_content);
        // Lists have no parent layout here, so they are measured and laid out at 1080 by 5000 px
        // to create child rows; 5000 is tall enough for every row these tests make.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View last(ListView list) {
        // getChildAt returns null for index -1, so an empty list yields null.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getAllNotifications();
    }

    @Test
    public void userSendsATextToAListenerAndSeesItSent() {
        MainActivity_ main = signInUser();
        final ChatActivity_ chat = chatWithListener(main);
        // The title's state text stays empty until the listener's state is fetched.
        final TextView state = (TextView) chat.findViewById(R.id.titlbar_chat_state);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return state.getText().length() > 0;
            }
        });
        // 晚风 is the seeded listener's nick name, and [在线] means online.
        assertEquals("晚风", ((TextView) chat.findViewById(R.id.titlebar_text_title)).getText().toString());
        assertEquals("[在线]", state.getText().toString());

        type(chat, R.id.chat_et_chatmessage, "今晚有点睡不着");
        click(chat, R.id.chat_btn_send_message);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row(LISTENER) != null;
            }
        });
        View sent = last(list(chat));
        assertEquals("今晚有点睡不着", text(sent, R.id.item_chat_message_tv_chatcontent));
        // A hidden progress bar and a hidden failure mark mean the send succeeded; the input is
        // cleared after sending.
        assertEquals(View.GONE, sent.findViewById(R.id.item_chat_message_pb).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.msg_status).getVisibility());
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_et_chatmessage)).getText().toString());
        ChatMessage row = row(LISTENER);
        assertEquals("今晚有点睡不着", row.getContent());
        assertEquals("晚风", row.getNick_name());
        // The user's own messages never add to the unread count.
        assertEquals(0, row.getUnReadNum());
        // the listener got it
        EMChatManager.getInstance().login(LISTENER, PASSWORD, NONE);
        String me = AppContext.getUserInfo().getUser_name();
        assertEquals("今晚有点睡不着", ((TextMessageBody) EMChatManager.getInstance().getConversation(me)
                .getLastMessage().getBody()).getMessage());
    }

    @Test
    public void aMessageToMeShowsAsAnUnreadRowWithBadgeAndNotification() {
        MainActivity_ main = signInUser();
        // Opens the message tab, whose list shows the rows.
        click(main, R.id.bottombar_content_message);
        receive(LISTENER, fromListener(LISTENER), EMMessage.Type.TXT, new TextMessageBody("在吗？"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row(LISTENER) != null;
            }
        });
        ChatMessage row = row(LISTENER);
        assertEquals(1, row.getUnReadNum());
        assertEquals("在吗？", row.getContent());
        final ListView list = list(main);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Re-measures on each poll, since the row appears only after the list updates.
                return list(main).getChildCount() == 1;
            }
        });
        View view = list.getChildAt(0);
        assertEquals("晚风", text(view, R.id.item_list_wall_comment_tv_name));
        // 聆听者 is the peer's role label, listener.
        assertEquals("聆听者", text(view, R.id.item_list_wall_comment_tv_type));
        assertEquals("1", text(view, R.id.tv_message_num));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_unread)).getText().toString());
        assertEquals(1, notifications().size());
        assertEquals("晚风", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // With default settings, the notification both sounds and vibrates.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notifications().get(0).defaults);

        // tapping the row opens the chat, which shows the message, and clears the count
        list.performItemClick(view, 0, 0);
        // Opening the chat shows the message and clears both the row's unread count and the total.
        ChatActivity_ chat = start(ChatActivity_.class, awaitStarted(main));
        assertEquals("在吗？", text(last(list(chat)), R.id.item_chat_message_tv_chatcontent));
        assertEquals(0, row(LISTENER).getUnReadNum());
        assertEquals(0, DbHelper.getUnReadMessageNum());

        // while that chat is open a new message only refreshes it
        receive(LISTENER, fromListener(LISTENER), EMMessage.Type.TXT, new TextMessageBody("我在听"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "我在听".equals(row(LISTENER).getContent())
                        && "我在听".equals(text(last(list(chat)), R.id.item_chat_message_tv_chatcontent));
            }
        });
        // Zero, not one: opening the chat cleared the earlier notification, and a message to the
        // open chat adds none.
        assertEquals(0, notifications().size());

        // after leaving the chat the next message counts one, and its notification is silent when set so
        click(chat, R.id.titlebar_btn_back);
        // Removing and destroying the chat's controller ends it as the open chat.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        PersonConfig.load().setIsSound(false);
        receive(LISTENER, fromListener(LISTENER), EMMessage.Type.TXT, new TextMessageBody("晚安"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "晚安".equals(row(LISTENER).getContent());
            }
        });
        // The count restarts at 0 after reading, so one new message counts 1.
        assertEquals(1, row(LISTENER).getUnReadNum());
        // With sound off, only vibration stays in the defaults of the one notification.
        assertEquals(Notification.DEFAULT_VIBRATE, notifications().get(0).defaults);
    }

    @Test
    public void aMessageSentWhileSignedOutArrivesAtTheNextSignIn() {
        signInUser();
        String me = AppContext.getUserInfo().getUser_name();
        Attribute attribute = fromListener(LISTENER);
        // Signs the user out, so the messages below wait on the IM side until the next sign-in.
        AppApplication.getInstance().logout();
        // Clears any screen the logout started, so the next awaitStarted sees only the one that
        // the sign-in opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Sends as the listener while the user is signed out.
        EMChatManager.getInstance().login(LISTENER, PASSWORD, NONE);
        for (String text : new String[] {"在吗", "醒了吗"}) { // two wait: each is delivered in turn
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setReceipt(me);
            message.setAttribute("attribute", JSON.toJSONString(attribute));
            message.addBody(new TextMessageBody(text));
            EMChatManager.getInstance().sendMessage(message, NONE);
        }
        main(me);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row(LISTENER) != null && "醒了吗".equals(row(LISTENER).getContent());
            }
        });
        // Both messages count: unread is 2, and the later message is the row's content.
        assertEquals(2, row(LISTENER).getUnReadNum());
    }

    @Test
    public void eachNotificationOpensItsOwnChat() {
        signInUser();
        receive(LISTENER, fromListener(LISTENER), EMMessage.Type.TXT, new TextMessageBody("在吗？"));
        receive("13800000002", fromListener("13800000002"), EMMessage.Type.TXT, new TextMessageBody("你好呀"));
        // One notification per peer.
        assertEquals(2, notifications().size());
        for (Notification notification : notifications()) {
            // The saved intent is what a tap on the notification would start.
            Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
            ChatActivity_ chat = start(ChatActivity_.class, intent);
            // Each notification's title must match the chat it opens.
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE),
                    ((TextView) chat.findViewById(R.id.titlebar_text_title)).getText().toString());
        }
    }

    private static void pull(Activity chat) {
        pullDown((SwipeRefreshLayout) chat.findViewById(R.id.chat_Swipe_layout));
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static void touch(View view, int action) {
        // A touch at (10, 10) stamped with the current time, so the down and up events differ by
        // the wait between them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void tappingAnEmojiAddsItToTheText() {
        ChatActivity_ chat = chatWithListener(signInUser());
        click(chat, R.id.chat_img_emoticon);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_bottom_ll_container_emotions).getVisibility());
        // The pager is laid out by hand so that its grid of emojis is created.
        View pager = chat.findViewById(R.id.chat_bottom_ll_container_emotions_vPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        GridView grid = (GridView) pager.findViewById(R.id.gridview);
        // Position 1 picks the second emoji; the listener gets a null view, so it must work from
        // the position alone.
        grid.performItemClick(null, 1, 1);
        String code = chat.getResources().getStringArray(R.array.emoji_codes)[1];
        // Each array entry is a hex code point; toChars turns one above FFFF into a surrogate
        // pair, so the comparison holds for any entry.
        String emoji = new String(Character.toChars(Integer.parseInt(code, 16)));
        assertEquals(emoji, ((TextView) chat.findViewById(R.id.chat_et_chatmessage)).getText().toString());
        // Non-empty text shows the send button.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_btn_send_message).getVisibility());
    }

    @Test
    public void picturesAndVoicesShowAsBubblesThatOpenAndPlay() throws Exception {
        final ChatActivity_ chat = chatWithListener(signInUser());
        click(chat, R.id.chat_btn_more);
        click(chat, R.id.chat_bottom_ll_container_more_img_pic);
        // The picture button starts a picker for a result; its intent is needed to answer it.
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        File picture = file("moon.png", android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        // Answers the picker with the written file's URI, as a gallery would.
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // [图片] is the row summary for a picture.
                return row(LISTENER) != null && "[图片]".equals(row(LISTENER).getContent());
            }
        });
        final View image = last(list(chat)).findViewById(R.id.item_chat_message_img);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The bubble's click handler may be bound after the row first shows, so the test
                // waits for it before tapping.
                return image.hasOnClickListeners();
            }
        });
        image.performClick();
        TitleBarActivity_ page = start(TitleBarActivity_.class, awaitStarted(chat));
        final ImageView big = (ImageView) page.findViewById(R.id.show_big_image_img);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return big.getDrawable() != null;
            }
        });
        big.performClick();
        // A tap on the big image closes the page.
        assertTrue(page.isFinishing());

        // hold the talk button for a second (the device has an SD card)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(chat, R.id.chat_btn_speak_voice);
        View talk = chat.findViewById(R.id.chat_ll_btn_press_to_speak);
        touch(talk, MotionEvent.ACTION_DOWN);
        // Held for 1.1 s so the recording passes one full second and its length label reads 1".
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // [语音] is the row summary for a voice message.
                return "[语音]".equals(row(LISTENER).getContent());
            }
        });
        assertEquals("1\"", text(last(list(chat)), R.id.item_chat_message_tv_recorder_time));

        // a voice from the listener plays on a tap and is then listened
        File voice = file("hello.amr", new byte[] {1, 2, 3});
        // Registers the file with ShadowMediaPlayer as 2000 ms long with no preparation delay, so
        // playback can start on the tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        final EMMessage sent = receive(LISTENER, fromListener(LISTENER), EMMessage.Type.VOICE,
                new VoiceMessageBody(voice, 2));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the last row is the received voice, which has the unread dot.
                return last(list(chat)).findViewById(R.id.iv_unread_voice) != null;
            }
        });
        View row = last(list(chat));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread_voice).getVisibility());
        row.findViewById(R.id.item_chat_message_fl_recorder_length).performClick();
        // One tap starts playback, hides the dot and marks the IM message listened.
        assertTrue(VoicePlayClickListener.isPlaying);
        assertEquals(View.GONE, row.findViewById(R.id.iv_unread_voice).getVisibility());
        assertTrue(EMChatManager.getInstance().getMessage(sent.getMsgId()).isListened());

        // signed out (the account signed in elsewhere) while the chat shows: every row still binds
        AppApplication.getInstance().logout();
        ListView rows = list(chat);
        for (int i = 0; i < rows.getCount(); i++) {
            // getView with no recycled view binds each row from scratch after the signed-in user
            // is gone.
            assertTrue(rows.getAdapter().getView(i, null, rows) != null);
        }
    }

    @Test
    public void pullingDownLoadsEarlierMessages() {
        signInUser();
        String me = AppContext.getUserInfo().getUser_name();
        for (String text : new String[] {"第一条", "第二条", "第三条"}) {
            receive(LISTENER, fromListener(LISTENER), EMMessage.Type.TXT, new TextMessageBody(text));
        }
        ChatActivity_ chat = chatWithListener(main(me));
        // Opening the chat shows only the newest message; the first pull loads the two earlier
        // ones above it, and a second pull finds nothing more, so the count stays 3.
        assertEquals(1, list(chat).getCount());
        pull(chat);
        ListView list = list(chat);
        assertEquals(3, list.getCount());
        assertEquals("第一条", text(list.getChildAt(0), R.id.item_chat_message_tv_chatcontent));
        pull(chat);
        assertEquals(3, list(chat).getCount());
    }

    @Test
    public void aListenerTimesASessionAndTheSpeakerIsOfferedTheEvaluation() {
        signInUser();
        UserInfo user = AppContext.getUserInfo();
        Attribute toListener = Attribute.createByUser(user, AppContext.findListener(LISTENER).getListener());
        // Signs in as the listener; from here AppContext.getUserInfo() is the listener, so
        // receive() sends as the user to the listener.
        main(LISTENER);
        receive(user.getUser_name(), toListener, EMMessage.Type.TXT, new TextMessageBody("可以聊聊吗"));
        MessageActivity_ messages = start(MessageActivity_.class, null);
        ListView rows = list(messages);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final ChatActivity_ chat = start(ChatActivity_.class, awaitStarted(messages));
        final TextView timer = (TextView) chat.findViewById(R.id.titlebar_computer);
        final TextView button = (TextView) chat.findViewById(R.id.chat_bottom_ll_container_more_tv_finish);
        assertEquals("小雨", ((TextView) chat.findViewById(R.id.titlebar_text_title)).getText().toString());
        // A new session starts at zero and offers 开始 (start).
        assertEquals("00:00:00", timer.getText().toString());
        assertEquals("开始", button.getText().toString());

        click(chat, R.id.chat_btn_more);
        // The same listener id + "_" + chat id key that the session row is stored under.
        String id = toListener.getListener_id() + "_" + user.getUser_name();
        String cookie = AppContext.getCookie();
        AppContext.setCookie("token=0"); // a sign-in the server no longer knows: the start is refused
        click(chat, R.id.chat_bottom_ll_container_more_img_finish);
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("开始", button.getText().toString());
        // The refused start stores no session row.
        assertNull(DbHelper.queryListenerSession(id));
        AppContext.setCookie(cookie);
        click(chat, R.id.chat_bottom_ll_container_more_img_finish);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !"00:00:00".equals(timer.getText().toString());
            }
        });
        assertEquals("结束", button.getText().toString());
        // The accepted start stores the row with start set.
        assertTrue(DbHelper.queryListenerSession(id).isStart());

        click(chat, R.id.chat_bottom_ll_container_more_img_finish);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "开始".equals(button.getText().toString());
            }
        });
        // Ending the session removes the row.
        assertNull(DbHelper.queryListenerSession(id));

        // the speaker sees the end of the session and is offered the evaluation
        ChatActivity_ speaker = chatWithListener(main(user.getUser_name()));
        await(() -> last(list(speaker)) != null && last(list(speaker)).findViewById(R.id.mTvTitle) != null); // the end card delivered
        View card = last(list(speaker));
        assertEquals("聆听结束啦", text(card, R.id.mTvTitle));
        card.performClick();
        Intent evaluate = awaitStarted(speaker);
        assertEquals(TitleBarActivity_.class.getName(), evaluate.getComponent().getClassName());
        // The card opens the evaluation page inside TitleBarActivity_, chosen by the
        // yd_content_key extra.
        assertEquals(FragmentPages.Evaluation_Listener_Page.getValue(), evaluate.getIntExtra("yd_content_key", -1));
    }

    @Test
    public void messageListRowsAreDeletedOneByOneOrAllAtOnce() {
        signInUser();
        receive(LISTENER, fromListener(LISTENER), EMMessage.Type.TXT, new TextMessageBody("你好"));
        receive("13800000002", fromListener("13800000002"), EMMessage.Type.TXT, new TextMessageBody("你好呀"));
        MessageActivity_ messages = start(MessageActivity_.class, null);
        ListView rows = list(messages);
        assertEquals(2, rows.getCount());
        // Newest first: 13800000002 sent last, so its row, 青柠, is on top.
        assertEquals("青柠", text(rows.getChildAt(0), R.id.item_list_wall_comment_tv_name));
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        assertEquals(1, list(messages).getCount());
        // The first menu item deletes the row together with its stored record.
        assertNull(row("13800000002"));

        click(messages, R.id.titlebar_img_clear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // dialog_tv_right confirms clearing every row.
        dialog.findViewById(R.id.dialog_tv_right).performClick();
        // Lets posted work run before the counts are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, list(messages).getCount());
        assertTrue(DataManager.getInstance().getMessages().isEmpty());
    }

    @Test
    public void searchFindsTheMessagesWithTheKeyword() {
        signInUser();
        receive(LISTENER, fromListener(LISTENER), EMMessage.Type.TXT, new TextMessageBody("今晚的月亮很圆"));
        receive("13800000002", fromListener("13800000002"), EMMessage.Type.TXT, new TextMessageBody("早点休息"));
        final SearchActivity_ search = start(SearchActivity_.class, null);
        final ListView result = (ListView) search.findViewById(R.id.search_lv_result);
        type(search, R.id.search_et, "月");
        type(search, R.id.search_et, "月亮"); // typed on: the replies for "月" come after this search
        await(() -> result.getCount() > 0);
        final boolean[] later = new boolean[1]; // a request sent after them: its reply comes after theirs
        HttpHelper.doGetUserDetail(LISTENER, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onFinish() {
                later[0] = true;
            }
        });
        await(() -> later[0]);
        // Exactly one row once the earlier replies for 月 are in: they must not leave extra rows
        // beside the 月亮 result.
        assertEquals(1, result.getCount());
        View hit = result.getAdapter().getView(0, null, result);
        assertEquals("晚风", text(hit, R.id.item_list_wall_comment_tv_name));
        assertEquals("今晚的月亮很圆", text(hit, R.id.tv_message));
        type(search, R.id.search_et, "星星");
        // A keyword with no match hides the list and shows the empty state.
        assertEquals(View.GONE, result.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_tv_noresult).getVisibility());
        // Whitespace alone counts as no keyword and also shows the empty state.
        type(search, R.id.search_et, " ");
        assertEquals(View.GONE, result.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_tv_noresult).getVisibility());
    }
}
