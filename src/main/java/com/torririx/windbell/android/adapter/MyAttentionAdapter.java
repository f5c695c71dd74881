/*
 * Binds the listeners the user follows: a portrait with an error fallback, the nickname, a sex
 * icon, a bracketed state label and the listener's field text.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.model.domain.Listener;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MyAttentionAdapter extends KJAdapter<Listener> {
    public MyAttentionAdapter(AbsListView view, Collection<Listener> mDatas) {
        super(view, mDatas, R.layout.item_list_myattention);
    }

    @Override
    public void convert(AdapterHolder helper, Listener item, boolean isScrolling) {
        DisplayImageUtils.showWithError(helper.getView(R.id.wall_detail_img_portrait), item.getUser().getPortrait(), R.drawable.titlebar_person);

        helper.setText(R.id.item_list_wall_comment_tv_name, item.getUser().getNick_name());
        // Only the exact value 男 selects the male icon; any other value gets the female one.
        if (item.getUserDetail().getSex().equals("男")) {
            helper.setImageResource(R.id.iv_listener_sex,R.drawable.main_chat_man);
        } else {
            helper.setImageResource(R.id.iv_listener_sex,R.drawable.main_chat_female);
        }

        // States 1, 2 and 3 map to online, offline and busy; any other value is shown as online.
        if (item.getUserDetail().getUser_state() == 1) {
            helper.setText(R.id.titlbar_chat_state, "[在线]");
        } else if (item.getUserDetail().getUser_state() == 2) {
            helper.setText(R.id.titlbar_chat_state, "[离线]");
        } else if (item.getUserDetail().getUser_state() == 3) {
            helper.setText(R.id.titlbar_chat_state, "[忙碌]");
        } else {
            helper.setText(R.id.titlbar_chat_state, "[在线]");
        }
        // When the field is null, tv_message is cleared, so a reused row drops its previous text.
        if (item.getListener_field() !=null) {
            helper.setText(R.id.tv_message, item.getListener_field());
        } else {
            helper.setText(R.id.tv_message, "");
        }
    }

}
