/*
 * Lists the chat messages held by DataManager, with a swipe-out delete action on each row and a
 * tap that opens that chat. initWidget builds the swipe menu and the adapter once the views are
 * injected. onStart registers with EventBus and reloads, and onStop unregisters. Each ChatMessage
 * event reloads the list from DataManager on a background thread, and reFreshView posts the
 * adapter update to the main thread. The menu action opens the search screen.
 */
package com.torririx.windbell.android.ui.fragment;

import android.content.Intent;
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
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.android.ui.SearchActivity_;
import com.torririx.windbell.manager.DataManager;
import com.torririx.windbell.model.domain.ChatMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_message)
public class MainMessageFragment extends CommonFragment {

    @ViewById(R.id.chat_list_content)
    ListView mLvMsgs;

    private MessageAdapter mAdapter;
    private List<ChatMessage> mChatMessages;
    private SwipeMenuAttacher mAttacher;

    @AfterViews
    public void initWidget() {
        mChatMessages = DataManager.getInstance().getMessages();

        // create a MenuAttacher
        mAttacher = new SwipeMenuAttacher(mLvMsgs);
        // Each row's swipe menu gets a single delete item with a red background and a width of 65
        // dp converted to pixels.
        mAttacher.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                deleteItem.setWidth(DensityUtils.dip2px(getActivity().getBaseContext(), 65));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        });

        // listen to menu item click event
        mAttacher.setOnMenuItemClickListener(new SwipeMenuAttacher.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // A position of -1 means no row was hit. Otherwise the message leaves the
                // in-memory list first and is then deleted through DataManager.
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

        // The adapter is given to the swipe attacher rather than set on the ListView directly.
        if (mAdapter == null) {
            mAdapter = new MessageAdapter(mLvMsgs, mChatMessages);
            mAttacher.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mChatMessages);
        }

        mLvMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessage cm = mChatMessages.get(position);

                ChatActivity.startActivity(getActivity(), cm);
                mAdapter.refresh(mChatMessages);
            }
        });
    }

    @Override
    public void reFresh() {
        mChatMessages = DataManager.getInstance().getMessages();

        reFreshView();

    }

    @UiThread
    public void reFreshView() {
        mAdapter.refresh(mChatMessages);
    }

    @Override
    public void onStart() {
        // The check matters because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        reFresh();
        super.onStart();
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * By EventBus naming, this method runs on a background thread, where reFresh reads DataManager
     * before reFreshView posts to the main thread.
     */
    public void onEventBackgroundThread(ChatMessage cm) {
        reFresh();
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // SearchActivity_ is the AndroidAnnotations-generated form of the search activity.
        Intent intent = new Intent(getActivity(), SearchActivity_.class);
        startActivity(intent);
    }
}
