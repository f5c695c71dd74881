/*
 * Lists chat messages from DataManager in a ListView where each row can be swiped open to reveal a
 * delete item, tapped to open ChatActivity, or all be removed after a confirm dialog. The same
 * mChatMessages list feeds the adapter and each handler. While the activity is started, each
 * ChatMessage event reloads the list on a background thread, and reFreshView then updates the
 * adapter on the UI thread.
 */
package com.torririx.windbell.android.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kesar.library.utils.DensityUtils;
import com.kesar.swipemenu.SwipeMenu;
import com.kesar.swipemenu.SwipeMenuAttacher;
import com.kesar.swipemenu.SwipeMenuCreator;
import com.kesar.swipemenu.SwipeMenuItem;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MessageAdapter;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.widget.NoTitleDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_message)
public class MessageActivity extends CommonActivity {
    @ViewById(R.id.chat_list_content)
    ListView mLvMsgs;
    /**
     * Replaced as a whole by reFresh; the handlers below read whatever list is current when they
     * run.
     */
    private List<ChatMessage> mChatMessages;
    private MessageAdapter mAdapter;
    private SwipeMenuAttacher mAttacher;

    @AfterViews
    public void initWidget() {
        mChatMessages = DataManager.getInstance().getMessages();
        mAttacher = new SwipeMenuAttacher(mLvMsgs);
        mAttacher.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtils.dip2px(getBaseContext(), 65));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        });
        mAttacher.setOnMenuItemClickListener(new SwipeMenuAttacher.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Locks the list while a row is removed from it and from DataManager; a position
                // of -1 means no row, so nothing is removed but the adapter is still refreshed.
                synchronized (mChatMessages) {
                    if (position > -1) {
                        ChatMessage cm = mChatMessages.get(position);
                        mChatMessages.remove(position);
                        DataManager.getInstance().deleteMessage(cm);

                    }
                }
                mAdapter.refresh(mChatMessages);
            }
        });

        // The adapter is created once, with the attacher wrapping it; later passes only hand it
        // the current list.
        if (mAdapter == null) {
            mAdapter = new MessageAdapter(mLvMsgs, mChatMessages);
            mAttacher.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mChatMessages);
        }

        mLvMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mChatMessages directly, so the list and the adapter's
                // rows must stay in the same order.
                ChatMessage cm = mChatMessages.get(position);
                ChatActivity.startActivity(MessageActivity.this, cm);
                mAdapter.refresh(mChatMessages);
            }
        });
    }

    @Click({R.id.titlebar_btn_back, R.id.titlebar_img_clear})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
            case R.id.titlebar_img_clear:
                doCleanMsgs();
                break;
        }
    }

    /**
     * Called from the background event thread; the load happens there, and reFreshView moves the
     * adapter update onto the UI thread.
     */
    public void reFresh() {
        mChatMessages = DataManager.getInstance().getMessages();
        reFreshView();
    }

    @UiThread
    public void reFreshView() {
        mAdapter.refresh(mChatMessages);
    }

    @Override
    protected void onStart() {
        // EventBus throws if an already registered subscriber registers again, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * The onEventBackgroundThread name makes EventBus deliver off the main thread, which keeps the
     * reload off the UI.
     */
    public void onEventBackgroundThread(ChatMessage cm) {
        reFresh();//刷新数据
    }

    private void doCleanMsgs() {
        new NoTitleDialog(this).setContent("是否清空消息列表？").setLeftStr("否").setRightStr("是").setClickListener(
                new NoTitleDialog.ClickListener() {
                    @Override
                    public void onRightClick() {
                        // Clears the in-memory list, then the database, then reloads, so the
                        // adapter shows what storage now holds.
                        mChatMessages.clear();
                        DbHelper.removeAllMessages();
                        reFresh();
                    }

                    @Override
                    public void onLeftClick() {

                    }
                }
        ).show();
    }
}
