/*
 * Binds WallNotice items to a notice row. Each row shows the commenter's portrait and either the
 * first thumbnail of the wall post or its text. Below that come the commenter's name and comment,
 * and the reply target, shown as "你" when AppContext.isMe matches. The isScrolling flag picks how
 * images are loaded. During a scroll they go through showCacheOrDefault with left_imag_person as
 * the fallback; when idle they use showWithError and setImageByUrl.
 */
package com.torririx.windbell.android.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.model.domain.UserInfo;
import com.torririx.windbell.model.domain.WallNotice;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class WallNoticeAdapter extends KJAdapter<WallNotice> {

	public WallNoticeAdapter(AbsListView view, Collection<WallNotice> mDatas) {
		super(view, mDatas, R.layout.item_list_notice_wallandarticle);
	}

	@Override
	public void convert(AdapterHolder helper, WallNotice item, boolean isScrolling) {
		// True only when the thumbnail list is non-null and non-empty; it decides both the image
		// branch and the text branch below.
		boolean isHasPic = false;

		if (item.getWallDetail().getThumbnail_pictures() == null || item.getWallDetail().getThumbnail_pictures().isEmpty()) {
			// 没有图片
		} else {
			isHasPic = true;
		}
		// 显示发布者头像
		if(isScrolling)
		{
			// While scrolling, the portrait and, if present, the first thumbnail go through
			// showCacheOrDefault with left_imag_person as the default.
			DisplayImageUtils.showCacheOrDefault(helper.getView(R.id.item_list_notice_iv_portrait), item.getWallComment().getUser().getPortrait(), R.drawable.left_imag_person);
			if (isHasPic) {
				helper.getView(R.id.item_list_notice_iv_pic).setVisibility(View.VISIBLE);
				helper.getView(R.id.item_list_notice_tv_text).setVisibility(View.GONE);
				DisplayImageUtils.showCacheOrDefault(helper.getView(R.id.item_list_notice_iv_pic), item.getWallDetail().getThumbnail_pictures().get(0),R.drawable.left_imag_person);
			}
		}
		else
		{
			// When idle, the portrait uses showWithError and the thumbnail loads by URL through
			// the shared KJBitmap.
			DisplayImageUtils.showWithError(helper.getView(R.id.item_list_notice_iv_portrait), item.getWallComment().getUser().getPortrait(), R.drawable.left_imag_person);
			if (isHasPic) {
				helper.getView(R.id.item_list_notice_iv_pic).setVisibility(View.VISIBLE);
				helper.getView(R.id.item_list_notice_tv_text).setVisibility(View.GONE);
				helper.setImageByUrl(DisplayImageUtils.getKjBitmap(), R.id.item_list_notice_iv_pic,
						item.getWallDetail().getThumbnail_pictures().get(0));
			}
		}
		
		// 显示贴吧内容,如果有图片，显示第一张，没有，显示内容
		if (!isHasPic) {
			// Rows are recycled, so the text branch sets both visibilities to undo a previous
			// picture row.
			helper.getView(R.id.item_list_notice_iv_pic).setVisibility(View.GONE);
			helper.getView(R.id.item_list_notice_tv_text).setVisibility(View.VISIBLE);
			helper.setText(R.id.item_list_notice_tv_text, item.getWallDetail().getWall().getContent());
		}
		// 用户
		helper.setText(R.id.item_list_notice_tv_sender_name, item.getWallComment().getUser().getNick_name());
		// 评论内容
		helper.setText(R.id.item_list_notice_tv_comment_content, item.getWallComment().getContent());

		// 如果有回复对象 需要显示出来
		if (item.getWallComment().getReply_user() == null || item.getWallComment().getReply_user().getNick_name() == null) {
			// 不需要显示
			helper.getView(R.id.item_list_notice_ll_reply).setVisibility(View.GONE);
		} else {
			// The reply block shows only when the reply user and its nick name are both non-null;
			// otherwise it is hidden.
			helper.getView(R.id.item_list_notice_ll_reply).setVisibility(View.VISIBLE);
			UserInfo replyUser = item.getWallComment().getReply_user();
			// The reply target shows as "你" when it is the current user, and by nick name
			// otherwise.
			helper.setText(R.id.item_list_notice_tv_reply_name, AppContext.isMe(replyUser) ? "你" : replyUser.getNick_name());
		}
	}
}
