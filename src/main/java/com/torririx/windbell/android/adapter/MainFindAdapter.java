/*
 * Binds discovery items into list rows through its own getView and ViewHolder, and lets the user
 * remove an item from their collection. Tapping a row's image opens the large-image page with the
 * original picture. Tapping the type icon pops a dialog placed relative to that row. Confirming
 * the dialog sends the removal to the server and collapses the row with a height animation; only
 * when the animation ends is the item dropped from the collection and the list refreshed. A
 * collapsed row is flagged so that getView inflates a new view instead of reusing the shrunken
 * one.
 */
package com.torririx.windbell.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Favor;
import com.torririx.windbell.model.domain.FindInfo;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.widget.DeleInfoDialog;

import java.util.ArrayList;
import java.util.Collection;

import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 主界面发现适配器
 */
public class MainFindAdapter extends KJAdapter<FindInfo> {
	private ArrayList<FindInfo> mFindInfos;
	private DeleInfoDialog myDialog;
	private ArrayList<FindInfo> scrollFindInfos;
	/**
	 * Collection given to the constructor; the delete path removes the item from it and then
	 * passes it back to refresh.
	 */
	private Collection<FindInfo> mDatas;
	/**
	 * Collapse duration in milliseconds, passed to setDuration.
	 */
	static final int ANIMATION_DURATION = 200;
	private int pageNo = 2;

	// 要加载数据的页（pageNo）和size（pageSize）
	private int pageSize = 5;
	private int lastItem;

	public MainFindAdapter(AbsListView view, Collection<FindInfo> mDatas) {
		super(view, mDatas, R.layout.item_list_find);
		this.mDatas = mDatas;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FindInfo findInfo = getItem(position);
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.item_list_find, parent, false);// 创建新的
			setViewHolder(view);
		} else {
			// A recycled view always carries a ViewHolder, because setViewHolder tags every
			// inflated row. A view collapsed by a delete has needInflate set, so it is replaced by
			// a fresh inflation rather than reused with its shrunken height and GONE visibility.
			if (((ViewHolder) convertView.getTag()).needInflate) {
				view = mInflater.inflate(R.layout.item_list_find, parent,
						false);// 创建新的
				setViewHolder(view);
			} else {
				view = convertView;// 复用
			}
		}
		ViewHolder holder = (ViewHolder) view.getTag();

		// 标题
		holder.wall_detail_tv_title.setText(findInfo.getTitle());

		// 评论+赞
		holder.tv_comment_num.setText("用户投稿  "
				+ findInfo.getLast_modify_time().substring(0, 10) + "  "
				+ findInfo.getComment_count() + "评论");

		// A thumbnail equal to this fixed literal goes through the cached-or-default path with the
		// loading drawable; every other URL is loaded normally.
		if (findInfo.getThumbnail_pic().equals("http://203.0.113.10null")) {
			// 图片
			DisplayImageUtils.showCacheOrDefault(holder.iv_image_find,
					findInfo.getThumbnail_pic(), R.drawable.loading_horizontal);
		} else {
			DisplayImageUtils
					.show(holder.iv_image_find, findInfo.getThumbnail_pic());
		}
		holder.iv_image_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到显示大图界面
				Bundle data = new Bundle();
				data.putString("remotepath", findInfo.getOriginal_pic());
				// mCxt is cast to Activity, so the adapter must be built with an Activity context
				// for this tap to work.
				SkipFragmentActivity.postShowWith((Activity) mCxt,
						TitleBarActivity_.class, FragmentPages.Show_Big_Image,
						data);
			}
		});
		// Captures the view actually returned, which may be newly inflated rather than
		// convertView, so the dialog and the collapse act on the row on screen.
		final View view1 = view;
		holder.tv_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position from this binding is kept by the dialog and later used to pick
				// which element to remove.
				showDeleteDialog(view1, findInfo, position);

			}
		});
		return view;
	}

	private void setViewHolder(View view) {
		ViewHolder vh = new ViewHolder();

		vh.wall_detail_tv_title = (TextView) view
				.findViewById(R.id.wall_detail_tv_title);
		vh.tv_comment_num = (TextView) view.findViewById(R.id.tv_comment_num);
		vh.tv_type = (ImageView) view
				.findViewById(R.id.item_list_wall_comment_tv_type);

		vh.iv_image_find = (ImageView) view.findViewById(R.id.iv_image_find);
		vh.needInflate = false;

		view.setTag(vh);
	}

	/**
	 * Left empty: rows are bound in the overridden getView instead of through this holder
	 * callback.
	 */
	@Override
	public void convert(AdapterHolder helper, FindInfo item, boolean isScrolling) {
	}

	/**
	 * 在条目上方弹出删除对话框
	 * 
	 * @param view
	 * @param item
	 * @param position
	 */
	private void showDeleteDialog(final View view, final FindInfo item,
			final int position) {
		myDialog = new DeleInfoDialog(mCxt, R.style.MyDialogStyle);
		int[] location = new int[2];
		// Fills in the row's screen coordinates; location[1] is the row's top edge.
		view.getLocationOnScreen(location);
		DisplayMetrics dm = new DisplayMetrics();
		Display defaultDisplay = ((Activity) mCxt).getWindowManager()
				.getDefaultDisplay();
		defaultDisplay.getMetrics(dm);
		WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		// With BOTTOM gravity, y is measured up from the screen bottom. Example: a screen height
		// of 1920, a row top of 600 and a row height of 300 give y = 1920 - 600 - 300 - 14 = 1006.
		// The dialog's bottom edge then sits 914 px from the top, 14 px below the row's bottom at
		// 900.
		params.y = defaultDisplay.getHeight() - location[1]
				- view.getMeasuredHeight() - 14;
		Log.e("bottom", view.getBottom() + "");
		Log.e("location", location[1] + "");
		Log.e("height", defaultDisplay.getHeight() + "");
		Log.e("tag", view.getMeasuredHeight() + "");
		Log.e("ad", dm.heightPixels * 5 / 20 + "");
		Log.e("orad", dm.heightPixels + "");

		myDialog.getWindow().setAttributes(params);

		myDialog.setCanceledOnTouchOutside(true);
		myDialog.show();

		myDialog.setClicklistener(new DeleInfoDialog.DeleteInfoInterface() {

			@Override
			public void deleteInfo() {
				myDialog.dismiss();
				// The server request is sent and the row starts collapsing right away; local
				// removal does not wait for the reply.
				deleteInfoCollection(item);

				Animation.AnimationListener al = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Collection has no index access, so it is copied into a list to fetch the
						// element at the captured position; that element is then removed from the
						// collection itself.
						scrollFindInfos = new ArrayList<FindInfo>(mDatas);
						mDatas.remove(scrollFindInfos.get(position));
						((ViewHolder) view.getTag()).needInflate = true;
						refresh(mDatas);
					}

				};
				// Starts the collapse; the listener above completes the removal only after the
				// animation ends.
				collapse(view, al);
			}
		});

	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// Height at the start. Each frame sets height = initialHeight - initialHeight * t, so 300
		// px at t = 0.5 gives 150; at t = 1 the view is hidden with GONE instead.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the animation framework that this animation changes layout bounds.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}

		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}

	/**
	 * 删除发现收藏
	 */
	private void deleteInfoCollection(FindInfo item) {
		// The request marks the item as neither attended nor liked for the signed-in user, keyed
		// by the item's info id; only success is handled, with a toast.
		Favor favor = new Favor();
		favor.setIs_attention(false);
		favor.setIs_attitudes(false);
		favor.setObject_id(item.getInfo_id());
		favor.setUser_id(AppContext.getUserInfo().getUser_id());

		HttpHelper.doUpdateInfoCollection(favor, AppContext.getCookie(),
				new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ViewInject.toast("成功删去");
					}

				});
	}

	/**
	 * Row views looked up once per inflation; needInflate marks a row that was collapsed and must
	 * not be recycled.
	 */
	private class ViewHolder {
		public boolean needInflate;// 标记是否要加载布局
		public TextView wall_detail_tv_title;
		public TextView tv_comment_num;
		public ImageView tv_type;
		public ImageView iv_image_find;
	}

}
