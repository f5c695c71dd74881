/*
 * Binds WallComment items to item_list_wall_comment rows through KJAdapter's convert. Each row
 * shows the portrait or a default image, the nick name, an optional "回复" target, a listener badge,
 * a relative time and the content, and its delete icon is always hidden. deleteComment sends a
 * delete request with the session cookie. On success it removes the item from the held list and
 * sends message 581 to mHandler, which calls refresh with that list.
 */
package com.torririx.windbell.android.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.UserRole;
import com.torririx.windbell.model.domain.WallComment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 贴吧评论列表适配器
 */
public class WallCommentAdapter extends KJAdapter<WallComment> {
	/**
	 * The list given to the constructor; deleteComment removes from it and mHandler passes it to
	 * refresh.
	 */
	private List<WallComment> mDatas;

	public WallCommentAdapter(AbsListView view, List<WallComment> datas) {
		super(view, datas, R.layout.item_list_wall_comment);
		setmDatas(datas);
	}

	@Override
	public void convert(AdapterHolder helper, final WallComment item, boolean isScrolling) {
		//显示用户的头像
		if (TextUtils.isEmpty(item.getUser().getPortrait())) {
			helper.setImageResource(R.id.item_list_wall_comment_iv_img, R.drawable.titlebar_person);
		} else {
			helper.setImageByUrl(DisplayImageUtils.getKjBitmap(), R.id.item_list_wall_comment_iv_img,
					item.getUser().getPortrait());
		}
		//显示用户的昵称
		helper.setText(R.id.item_list_wall_comment_tv_name, item.getUser().getNick_name() + "  ");
		//如果是回复，显示回复对象
		TextView tv_reply_name = helper.getView(R.id.item_list_wall_comment_tv_name_reply);

		// The reply label is shown only when both the reply user and its nick name are non-null;
		// otherwise it is set to GONE so a recycled row drops an old reply.
		if (item.getReply_user() != null && item.getReply_user().getNick_name() != null) {
			tv_reply_name.setVisibility(View.VISIBLE);
			tv_reply_name.setText("  回复" + item.getReply_user().getNick_name());
		} else {
			tv_reply_name.setVisibility(View.GONE);
		}
		//如果评论者是倾听者，显示倾听者标识
		TextView tv_type = helper.getView(R.id.item_list_wall_comment_tv_type);

		// The role string is compared with UserRole.Listener.toString(); a null role throws here.
		if (item.getUser().getRole().equals(UserRole.Listener.toString())) {
			tv_type.setVisibility(View.VISIBLE);
		} else {
			tv_type.setVisibility(View.GONE);
		}
		//显示信息的创建时间
		helper.setText(R.id.item_list_wall_comment_tv_time, TimeUtils.getRencentTime(item.getCreate_time()));
		//显示信息内容
		helper.setText(R.id.item_list_wall_comment_tv_content, item.getContent());
		//隐藏删除按钮
		ImageView imgDelete = helper.getView(R.id.item_list_wall_comment_iv_delete);
		// Set on every bind, so the delete icon stays hidden even on recycled rows.
		imgDelete.setVisibility(View.GONE);

	}

	/**
	 * 删除相应的评论
	 * 
	 * @param item
	 */
	public void deleteComment(final WallComment item) {
		HttpHelper.doDeleteWallComment(item.getComment_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t);
					if (object.getBoolean("success")) {
						// remove relies on WallComment equality. The server msg is toasted for
						// both success and failure, and JSON errors are only printed.
						getmDatas().remove(item);
						mHandler.sendEmptyMessage(581);
					}
					ToastUtils.show(mCxt, object.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	public List<WallComment> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<WallComment> mDatas) {
		this.mDatas = mDatas;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter;
	 * message 581 refreshes the list there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 581:
				refresh(getmDatas());
				Log.i("WallCommentAdapter", "refresh,mDatas----->" + getmDatas().toString());
				break;
			}
		}
	};

}
