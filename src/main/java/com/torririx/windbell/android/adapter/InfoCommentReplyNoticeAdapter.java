/*
 * Binds InfoCommentReplyNotice items into the item_list_notice_wallandarticle layout. Each row
 * shows the reply block, the commenter's portrait and nickname, the article text stripped of HTML,
 * and the comment itself.
 */
package com.torririx.windbell.android.adapter;

import android.text.Html;
import android.view.View;
import android.widget.AbsListView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.model.domain.InfoCommentReplyNotice;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class InfoCommentReplyNoticeAdapter extends KJAdapter<InfoCommentReplyNotice> {

    public InfoCommentReplyNoticeAdapter(AbsListView view, Collection<InfoCommentReplyNotice> mDatas) {
        super(view, mDatas, R.layout.item_list_notice_wallandarticle);
    }

    @Override
    public void convert(AdapterHolder helper, InfoCommentReplyNotice item, boolean isScrolling) {

        // The reply block is made visible on every bind, so it shows whatever state the layout or
        // a reused row left it in.
        helper.getView(R.id.item_list_notice_ll_reply).setVisibility(View.VISIBLE);
        // An article-reply notice always answers the signed-in user.
        helper.setText(R.id.item_list_notice_tv_reply_name, "你");

        // While the list scrolls, only a cached portrait or the default image is shown; once
        // scrolling stops, the portrait is loaded by URL.
        if (isScrolling) {
            DisplayImageUtils.showCacheOrDefault(helper.getView(R.id.item_list_notice_iv_portrait), item.getComment_user().getPortrait(),
                    R.drawable.left_imag_person);
        } else {
            helper.setImageByUrl(DisplayImageUtils.getKjBitmap(), R.id.item_list_notice_iv_portrait, item.getComment_user().getPortrait());
        }

        helper.setText(R.id.item_list_notice_tv_sender_name, item.getComment_user().getNick_name());
        // Html.fromHtml parses the article's HTML, and toString drops the styling, leaving plain
        // text.
        helper.setText(R.id.item_list_notice_tv_text, Html.fromHtml(item.getInfo_content()).toString());
        helper.setText(R.id.item_list_notice_tv_comment_content, item.getComment_content());
    }
}
