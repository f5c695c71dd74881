/*
 * Shows the comments on one info item in item_list_articledetail rows. It overrides getView with
 * its own ViewHolder instead of using KJAdapter's convert. When the list comes to rest with its
 * last row visible, it requests the next page of 10 comments, appends them to its list and
 * refreshes. deleteComment asks the server to remove a comment; on success it removes the comment
 * locally and posts message 581 to mHandler, which refreshes the list with the held data.
 */
package com.torririx.windbell.android.adapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.UserCommentInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 文章详情适配器
 */
public class UserCommentAdapter extends KJAdapter<UserCommentInfo> {
	/**
	 * Index of the last visible row, recomputed on every scroll callback.
	 */
	private int lastItem;
	/**
	 * Number of the page last requested. It starts at 1, so the first rest at the bottom requests
	 * page 2.
	 */
	private int pageNo = 1;
	/**
	 * Id of the info item whose comments are paged; it is sent with every page request.
	 */
	private String info_id;
	/**
	 * The list given to the constructor; deleteComment removes from it and showCommentList appends
	 * to it before passing it to refresh.
	 */
	private List<UserCommentInfo> mDatas;

	public UserCommentAdapter(AbsListView view, List<UserCommentInfo> mDatas, String id) {
		super(view, mDatas, R.layout.item_list_articledetail);
		setmDatas(mDatas);
		this.info_id = id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final UserCommentInfo userCommentInfo = getItem(position);
		View view = null;
		// A new row is inflated when there is no recycled view, or when the recycled view's holder
		// has needInflate set; otherwise the recycled view is reused.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.item_list_articledetail, parent, false);
			setViewHolder(view);
		} else {
			// 如果被标记为需要重作,则重作.
			if (((ViewHolder) convertView.getTag()).needInflate) {
				view = mInflater.inflate(R.layout.item_list_articledetail, parent, false);
				setViewHolder(view);
			} else
				view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		holder.tv_articledetail_time.setText(TimeUtils.getRencentTime(userCommentInfo.getCreate_time()));
		holder.tv_articledetail_name.setText(userCommentInfo.getComment_user().getNick_name());
		// An empty portrait URL goes to showCacheOrDefault with titlebar_person as the default; a
		// non-empty one goes to show. A null portrait throws on isEmpty.
		if (userCommentInfo.getComment_user().getPortrait().isEmpty()) {
			DisplayImageUtils.showCacheOrDefault(holder.iv_img, userCommentInfo.getComment_user().getPortrait(),
					R.drawable.titlebar_person);
		} else {
			DisplayImageUtils.show(holder.iv_img, userCommentInfo.getComment_user().getPortrait());
		}

		// A reply comment with a null id marks a plain comment. Otherwise the replied-to comment
		// is appended: content "ok" replying to A's "hi" shows "ok  //@A:hi". getReply_comment()
		// must not be null.
		if (userCommentInfo.getReply_comment().getComment_id() == null) {
			holder.tv_articledetail_content.setText(userCommentInfo.getContent());
		} else {
			holder.tv_articledetail_content.setText(userCommentInfo.getContent() + "  //@"
					+ userCommentInfo.getReply_comment().getComment_user().getNick_name() + ":"
					+ userCommentInfo.getReply_comment().getContent());
		}

		return view;
	}

	public void deleteComment(final UserCommentInfo userCommentInfo) {
		HttpHelper.doDeleteInfoComment(userCommentInfo.getComment_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t);
					if (jsonObject.getBoolean("success")) {
						// remove relies on UserCommentInfo equality. The refresh is then requested
						// through mHandler, so it runs on the thread that created the adapter.
						getmDatas().remove(userCommentInfo);
						mHandler.sendEmptyMessage(581);
					}
					// The server's msg is toasted whether or not the delete succeeded.
					ToastUtils.show(mCxt, jsonObject.getString("msg"));
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});
	}

	/**
	 * Left empty because getView does all the binding.
	 */
	@Override
	public void convert(AdapterHolder helper, UserCommentInfo item, boolean isScrolling) {

	}

	private void setViewHolder(View view) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_img = (ImageView) view.findViewById(R.id.item_list_wall_comment_iv_img);
		viewHolder.tv_articledetail_name = (TextView) view.findViewById(R.id.tv_articledetail_name);
		viewHolder.tv_articledetail_time = (TextView) view.findViewById(R.id.tv_articledetail_time);
		viewHolder.tv_articledetail_content = (TextView) view.findViewById(R.id.tv_articledetail_content);
		viewHolder.needInflate = false;
		view.setTag(viewHolder);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// For example, with the first visible row at 3 and 5 rows visible, lastItem is 7.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// 显示到最后一项时加载下一页: once per scroll, when the list comes to rest there
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			loadPage(++pageNo);
		}
	}

	private void loadPage(int pageNo) {

		// Pages hold 10 comments. The request needs the current user's id from
		// AppContext.getUserInfo() and the session cookie.
		HttpHelper.doGetInfoCommentsPagedList(info_id, AppContext.getUserInfo().getUser_id(), new HttpHelper.PageBean(pageNo, 10),
				AppContext.getCookie(), new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						showCommentList(t);
					}
				});
	}

	/**
	 * 处理后台返回的评论信息
	 * 
	 * @param json
	 */
	private void showCommentList(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Rows are appended only when success is true and the parsed list is non-empty; an
			// empty page leaves the list and display unchanged.
			if (jsonObject.getBoolean("success")) {
				// 返回正确
				List<UserCommentInfo> comments = JSONArray.parseArray(jsonObject.getString("info_comments"),
						UserCommentInfo.class);
				if (comments != null && !comments.isEmpty()) {
					mDatas.addAll(comments);
					refresh(mDatas);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the row's views, looked up once in setViewHolder and then reused through the view tag.
	 */
	private class ViewHolder {
		public ImageView iv_img;
		public TextView tv_articledetail_time;
		public TextView tv_articledetail_name;
		public TextView tv_articledetail_content;
		public boolean needInflate;
	}

	public List<UserCommentInfo> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<UserCommentInfo> mDatas) {
		this.mDatas = mDatas;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * message 581 refreshes on that thread.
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
