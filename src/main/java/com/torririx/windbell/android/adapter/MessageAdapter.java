/*
 * Binds conversation summaries for the message list. getViewHelper turns each ChatMessage into
 * display fields: a label and badge drawable chosen by chat type and, for one-to-one chats, by the
 * sender's role. Group chats show the group name as the title and prefix the content with the
 * sender's nickname. convert then fills the row, chooses how to load the portrait from isScrolling
 * and the chat type, and shows the unread count only when it is nonzero.
 */
package com.torririx.windbell.android.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.ChatType;

import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MessageAdapter extends KJAdapter<ChatMessage> {

    public MessageAdapter(AbsListView view, List<ChatMessage> mDatas) {
        super(view, mDatas, R.layout.item_list_message);
        System.out.println("ChatMessage:mDatas:" + mDatas);
    }

    @Override
    public void convert(AdapterHolder helper, ChatMessage item, boolean isScrolling) {
        ViewHelper viewHelper = getViewHelper(item);

        // While scrolling, one-to-one chats use only a cached portrait or the default, and group
        // chats get a fixed icon. Once scrolling stops, one-to-one portraits are loaded fully with
        // a placeholder and an error image.
        if (isScrolling) {

            if (item.getChatType() == ChatType.Chat) {
                ImageView imgPortrait = helper.getView(R.id.wall_detail_img_portrait);
                // Reset to the default first so a recycled row does not keep another chat's
                // portrait.
                imgPortrait.setImageResource(R.drawable.titlebar_person);
                // 显示
                DisplayImageUtils.showCacheOrDefault(imgPortrait, viewHelper.portrait, R.drawable.titlebar_person);
            } else {
                ImageView imgPortrait = helper.getView(R.id.wall_detail_img_portrait);
                imgPortrait.setImageResource(R.drawable.bottombar_relative_nor);
            }
        } else {
            if (item.getChatType() == ChatType.Chat) {
                DisplayImageUtils.show(helper.getView(R.id.wall_detail_img_portrait),
                        viewHelper.portrait, R.drawable.left_imag_person,
                        R.drawable.left_imag_person);
            } else {
                ImageView imgPortrait = helper.getView(R.id.wall_detail_img_portrait);
                imgPortrait.setImageResource(R.drawable.bottombar_relative_nor);
            }
        }

        helper.setText(R.id.item_list_wall_comment_tv_name, viewHelper.nick_name);
        helper.setText(R.id.item_list_wall_comment_tv_type, viewHelper.type);
        helper.getView(R.id.item_list_wall_comment_tv_type).setBackgroundResource(viewHelper.drawable_type);
        TextView tvMessageNum = helper.getView(R.id.tv_message_num);
        // 是否显示未读数字
        if (viewHelper.unReadNum == 0) {
            tvMessageNum.setVisibility(View.GONE);
        } else {
            tvMessageNum.setVisibility(View.VISIBLE);
            tvMessageNum.setText(viewHelper.unReadNum + "");
        }
        helper.setText(R.id.tv_message, viewHelper.content);
        helper.setText(R.id.item_list_wall_comment_tv_time, viewHelper.time);
    }

    private ViewHelper getViewHelper(ChatMessage item) {

        System.out.println("ChatMessage:item:" + item);
        ViewHelper helper = new ViewHelper();

        // If the role matches no case, drawable_type stays 0 and type stays null. If the chat type
        // matches no case, nick_name and content stay null as well.
        switch (item.getChatType()) {
            case Chat:
                switch (item.getRole()) {
                    case Admin:
                        helper.drawable_type = R.drawable.shape_text_message_type_orange;
                        helper.type = "系统消息";
                        break;
                    case Listener:
                        helper.drawable_type = R.drawable.shape_text_message_type_green;
                        helper.type = "聆听者";
                        break;
                    case User:
                        helper.drawable_type = R.drawable.shape_text_message_type_green;
                        helper.type = "普通用户";
                        break;
                }
                helper.nick_name = item.getNick_name();
                helper.content = item.getContent();
                break;
            case GroupChat:
                helper.drawable_type = R.drawable.shape_text_message_type_blue;
                helper.type = "圈子";
                helper.nick_name = item.getGroup_name();
                // Example: a sender nicknamed A who writes hi shows as "A:hi" under the group
                // name.
                helper.content = item.getNick_name() + ":" + item.getContent();
                break;
        }
        helper.portrait = item.getPortrait();

        // The message time is read by Date as epoch milliseconds and then formatted for display.
        helper.time = TimeUtils.getShowTime(new Date(item.getTime()));
        helper.unReadNum = item.getUnReadNum();

        return helper;
    }

    /**
     * Per-bind display values built by getViewHelper; a new one is created for every convert call.
     */
    class ViewHelper {
        int unReadNum;
        int drawable_type;
        String portrait;
        String nick_name;
        String type;
        String content;
        String time;
    }
}
