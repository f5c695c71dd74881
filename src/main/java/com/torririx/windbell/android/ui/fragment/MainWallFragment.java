/*
 * Shows the wall feed as a paged list with pull-to-refresh and load-more. reFresh fetches page 1
 * and replaces the whole list, creating the adapter the first time. loadMoreData fetches the next
 * page and appends it. reFresh(WallDetail) swaps a single entry in place. The three share
 * mWallDetails, mMainWallAdapter and the static page counter, and onActivityResult picks between a
 * full reload and a single swap depending on which screen returns.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.listeners.NoDoubleOnItemClickListener;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MainWallAdapter;
import com.torririx.windbell.android.ui.EditWallActivity_;
import com.torririx.windbell.android.ui.WallDetailActivity;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.WallDetail;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 首页板块话题帖主页面
 */
@EFragment(R.layout.frag_wall)
public class MainWallFragment extends CommonFragment {

	@ViewById(R.id.wall_Swipe_layout_list)
	SwipeRefreshLayout mSRefreshViewList;
	@ViewById(R.id.wall_list_content)
	LoadMoreListView mLvWalls;
	@ViewById(R.id.ll_lv_empty_data)
	View mLoadData;
	@ViewById(R.id.pb_load_data)
	ProgressBar mPbLoadData;
	@ViewById(R.id.tv_load_msg)
	TextView mTvLoadMsg;

	/**
	 * Sent as the page size with every page request from reFresh and loadMoreData.
	 */
	final int mPageSize = 10;
	/**
	 * Static, so every instance of this fragment shares one counter. reFresh sets it to 1, and
	 * loadMoreData moves it forward before each request and back again when the page is not added.
	 */
	public static int mPageNo = 1;
	MainWallAdapter mMainWallAdapter;
	/**
	 * The same list object the adapter shows. It stays null until a request succeeds, and the
	 * item-click bounds check reads its size.
	 */
	List<WallDetail> mWallDetails;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// This is the code onMenuClick uses for the editor, so a new post reloads from the
			// first page.
			case Constant.REQUEST_CODE_REFRESH:
				reFresh();
				break;
			// 584 comes from an item click; only that item is replaced, using the wall returned by
			// the detail screen, or the list reloads when none comes back.
			case Constant.REQUEST_CODE_REFRESHWALL:
				if (data != null) {
					WallDetail wall = (WallDetail) data
							.getSerializableExtra("wall");
					reFresh(wall);
				} else {
					// A deleted post comes back without a wall.
					reFresh();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onMenuClick() {
		super.onMenuClick();
		Intent intent = new Intent(getActivity(), EditWallActivity_.class);
		// Started for a result so the editor's return goes through onActivityResult.
		startActivityWithAnim(intent, Constant.REQUEST_CODE_REFRESH);
	}

	@AfterViews
	protected void initWidget() {
		// The empty view holds the progress bar and message that reFresh's failure branch updates.
		mLvWalls.setEmptyView(mLoadData);
		mLvWalls.setFooterView(View.inflate(getActivity(),
				R.layout.item_listview_footer_loadmore, null));
		initRefreshLayout();
		listViewPreference();
		// The list asks for the next page through onLoad. reFresh clears the end flag and
		// loadMoreData sets it.
		mLvWalls.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoad() {
				loadMoreData();
			}
		});
		// The first page loads as soon as the views are bound.
		reFresh();
	}

	void initRefreshLayout() {

		mSRefreshViewList.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSRefreshViewList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}
		});

	}

	/**
	 * ListView Preferences
	 */
	void listViewPreference() {
		mLvWalls.setOnItemClickListener(new NoDoubleOnItemClickListener() {

			@Override
			public void noDoubleItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position counts header rows, so subtract them to index mWallDetails.
				// For example, with one header, row position 3 maps to entry 2.
				position -= mLvWalls.getHeaderViewsCount();
				// Positions outside the loaded data are ignored.
				if (position > -1 && position < mWallDetails.size()) {
					WallDetailActivity.startActivity(getActivity(),
							mWallDetails.get(position), Constant.REQUEST_CODE_REFRESHWALL);
				}
			}
		});
	}

	/**
	 * 数据刷新
	 */
	@Override
	public void reFresh() {
		// Reset first, so the next loadMoreData asks for page 2.
		mPageNo = 1;
		// Before views are bound mLvWalls is null, and only the page counter changes.
		if (null != mLvWalls) {
			mLvWalls.setEnd(false);
			HttpHelper.doGetWallsPagedList(new HttpHelper.PageBean(mPageNo, mPageSize),
					AppContext.getUserInfo().getUser_id(),
					AppContext.getCookie(), new HttpHelper.CallBack() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject json = new JSONObject(t);
								// The reply needs a "success" flag and a "wallDetails" array. A
								// false flag changes nothing, and a missing key throws a
								// JSONException that is only printed.
								boolean flag = json.getBoolean("success");
								if (flag) {
									mWallDetails = JSONArray.parseArray(
											json.getString("wallDetails"),
											WallDetail.class);
									// The adapter is built once, on the first success; later
									// refreshes hand it the new list.
									if (mMainWallAdapter == null) {
										mMainWallAdapter = new MainWallAdapter(
												mLvWalls, mWallDetails);
										mLvWalls.setAdapter(mMainWallAdapter);
									} else {
										mMainWallAdapter.refresh(mWallDetails);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							// Failure keeps the current list and replaces the spinner with the
							// failure text.
							mTvLoadMsg.setText("网络连接失败");
							mPbLoadData.setVisibility(View.GONE);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Only stops a spinner that a pull started.
							if (mSRefreshViewList.isRefreshing()) {
								mSRefreshViewList.setRefreshing(false);
							}
						}
					});
		}
	}

	void loadMoreData() {
		// Incremented before sending so the request names the next page. For example, after a
		// refresh it asks for page 2.
		mPageNo++;
		HttpHelper.doGetWallsPagedList(new HttpHelper.PageBean(mPageNo, mPageSize),
				AppContext.getUserInfo().getUser_id(), AppContext.getCookie(),
				new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							boolean flag = json.getBoolean("success");
							if (flag) {
								List<WallDetail> wallDetails = JSONArray
										.parseArray(
												json.getString("wallDetails"),
												WallDetail.class);
								// With no list yet, the page becomes the list, and the adapter is
								// not touched.
								if (mWallDetails == null) {
									mWallDetails = wallDetails;
								} else {
									mWallDetails.addAll(wallDetails);
									mMainWallAdapter.refresh(mWallDetails);
								}
							} else {
								// An unsuccessful reply is treated as the last page. The list
								// stops asking, and the counter goes back so it matches the pages
								// actually loaded.
								mLvWalls.setEnd(true);
								mPageNo--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						// A failed request rolls the counter back, so the next scroll retries the
						// same page: 3 becomes 2 again.
						mPageNo--;
					}
				});
	}

	/**
	 * 刷新单个数据
	 * 
	 * @param wall
	 *            要刷新的数据
	 */
	protected void reFresh(WallDetail wall) {
		// Nothing to update before the first load, or when no wall is given.
		if (mWallDetails == null || wall == null) {
			return;
		}
		// Linear search by wall id; only the first match is replaced. If no id matches, neither
		// the list nor the adapter changes.
		for (int i = 0; i < mWallDetails.size(); i++) {
			if (mWallDetails.get(i).getWall().getWall_id()
					.equals(wall.getWall().getWall_id())) {
				mWallDetails.set(i, wall);
				mMainWallAdapter.refresh(mWallDetails);
				break;
			}
		}

	}
}
