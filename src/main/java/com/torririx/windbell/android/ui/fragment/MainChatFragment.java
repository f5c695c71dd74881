/*
 * Shows a swipeable pager of listener details for the current user and keeps it filled. Once the
 * views are bound, it sends one request with the true flag and then a plain request. Each
 * successful JSON reply goes through showListenersList, which replaces the list, stores it in
 * AppContext, and creates or refreshes the pager adapter. Swiping down starts another request, and
 * so does coming to rest on the last page after a drag that did not settle. A
 * REQUEST_CODE_REFRESHListener result swaps in the updated listener that has the same id.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MainChatPagerAdapter;
import com.torririx.windbell.android.ui.SearchListenerActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.parser.ListenerParser;
import com.torririx.windbell.common.utils.StringUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.model.domain.UserInfo;
import com.torririx.windbell.widget.ViewPager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frag_chat)
public class MainChatFragment extends CommonFragment implements ViewPager.OnPageChangeListener {

	@ViewById(R.id.pager)
	ViewPager mPager;
	/**
	 * Created on the first non-empty reply and only refreshed after that, so the adapter and the
	 * page listener are attached to the pager once.
	 */
	MainChatPagerAdapter mAdapter;
	
	@ViewById(R.id.chat_Swipe_layout)
	SwipeRefreshLayout mSrl_SwipeRefreshLayout;
	
	/**
	 * Last non-empty list received; a reply with an empty list leaves both this field and the
	 * pager unchanged.
	 */
	List<ListenerDetail> mListenerDetails;
	ProgressDialog mLoadingDialog; 
	/**
	 * Set when a drag goes on to settle, cleared when a new drag starts; read at idle to tell a
	 * completed swipe from a drag that ended in place.
	 */
	protected boolean isScrolled = false;
	
	public MainChatFragment() {	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.REQUEST_CODE_REFRESHListener:
				if (data != null) {
					ListenerDetail listenerDetail = (ListenerDetail) data
							.getSerializableExtra("listenerDetail");
					if (listenerDetail != null) {
						// Only the first entry whose listener id matches is replaced and the
						// adapter refreshed; if none matches, nothing changes.
						for (int i = 0; i < mListenerDetails.size(); i++) {
							if (listenerDetail.getListener().getListener_id().equals(mListenerDetails.get(i).getListener().getListener_id())) {
								mListenerDetails.set(i, listenerDetail);
								mAdapter.reFresh(mListenerDetails);
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs after the annotated views are injected, so both views are non-null here. The two loads
	 * start back to back and their replies may arrive in either order; the later successful one
	 * decides the list shown.
	 */
	@AfterViews
	void initWidget(){
		// 下拉刷新
		mSrl_SwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSrl_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}
		});
		// 首先缓存读取
		getDataFromCache(AppContext.getUserInfo(), AppContext.getCookie());
		// 网络读取
		reFresh();
	}
	
	
	@Override
	public void reFresh() {
		getDataFromNet(getActivity().getApplicationContext(), AppContext.getUserInfo(), AppContext.getCookie());
	}
	
	/**
	 * Does nothing unless both a user and a cookie exist. It differs from getDataFromNet only in
	 * the true flag and in passing no Context; both hand replies to showListenersList and, on
	 * finish, stop the spinner and close the loading dialog.
	 */
	protected void getDataFromCache(UserInfo user, String cookie) {
		if (user != null && cookie != null) {
			HttpHelper.doGetListenersRandomList(user.getUser_id(), cookie, true, new HttpHelper.CallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (!StringUtils.isEmpty(t)) {
						showListenersList(t);
					}
				}

				public void onFinish() {
					super.onFinish();
					if (mSrl_SwipeRefreshLayout.isRefreshing()) {
						mSrl_SwipeRefreshLayout.setRefreshing(false);
					}
					dismissDialog();
				}
			});
		}

	}
	
	protected void getDataFromNet(Context cxt, UserInfo user, String cookie) {
		if (user != null && cookie != null) {
			HttpHelper.doGetListenersRandomList(cxt, user.getUser_id(), cookie, new HttpHelper.CallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (!StringUtils.isEmpty(t)) {
						showListenersList(t);
					}
				}

				public void onFinish() {
					super.onFinish();
					if (mSrl_SwipeRefreshLayout.isRefreshing()) {
						mSrl_SwipeRefreshLayout.setRefreshing(false);
					}
					dismissDialog();
				}
			});
		}

	}
	
	void showListenersList(String json) {
		
		if(json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// A reply whose success is false is ignored without a message, while a successful
				// reply with an empty list shows the server's msg as a toast.
				if(jsonObject.getBoolean("success")) {
					System.out.println("jsonsuccess:"+json);
					List<ListenerDetail> listenerDetails = ListenerParser.getListenerDetails(jsonObject.getString("listenerDetails"));
					System.out.println("listenerDetails:"+listenerDetails);
					if(listenerDetails != null && !listenerDetails.isEmpty()) {
						mListenerDetails = listenerDetails;
						AppContext.setListenerDetails(mListenerDetails);
						if (mAdapter == null) {
							mAdapter = new MainChatPagerAdapter(getActivity(), mListenerDetails);
							mPager.setAdapter(mAdapter);
							mPager.setOnPageChangeListener(this);
						} else {
							mAdapter.reFresh(mListenerDetails);
						}
					} else {
						ToastUtils.show(getActivity(), jsonObject.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs even when parsing throws, so the spinner stops whatever the reply held.
				if (mSrl_SwipeRefreshLayout.isRefreshing()) {
					mSrl_SwipeRefreshLayout.setRefreshing(false);
				}
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			isScrolled = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			isScrolled = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			// dragged past the last page without settling: load a new batch
			int size = mListenerDetails == null ? 0 : mListenerDetails.size();
			// Example: with 5 listeners, idling on item 4 gives 4 + 1 == 5. The dialog appears,
			// the pager jumps to item 0 without animation, and a new batch is requested; onFinish
			// of that request dismisses the dialog.
			if (mListenerDetails != null && size != 0 && (mPager.getCurrentItem() + 1 == size) && !isScrolled) {
				showDialog();
				turnToTop(false);
				reFresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
	}
	
	public void onMenuClick() {
		Intent intent = new Intent(getActivity(), SearchListenerActivity_.class);
		startActivity(intent);
	}

	public void turnToTop(boolean smoothScroll) {
		mPager.setCurrentItem(0, smoothScroll);
	}
	
	/**
	 * One dialog is reused across loads; touches outside it do not dismiss it, so it stays up
	 * until dismissDialog runs.
	 */
	void showDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(getActivity());
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setMessage("有一波聆听者即将来袭...");
		} 
		mLoadingDialog.show();
	}
	
	void dismissDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

}
