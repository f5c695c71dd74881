/*
 * Shows a pull-to-refresh, load-more list of groups, five per page, under a search header.
 * AppContext holds the loaded groups: reFresh replaces them with page one, loadmore appends later
 * pages, and the adapter is refreshed from that shared list. Tapping a group asks the server
 * whether the current user is in it. Members then get the chat and others get the group's intro,
 * each after a group-detail request. The header takes list position 0 and shifts every group row
 * by one, which is why group lookups use position - 1.
 */
package com.torririx.windbell.android.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.kesar.library.listeners.NoDoubleOnItemClickListener;
import com.kesar.library.widget.LoadMoreListView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MainCircleAdapter;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.android.ui.CircleIntroActivity;
import com.torririx.windbell.android.ui.SearchActivity_;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.parser.CircleParser;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.model.domain.UserDetail;

import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

@EFragment(R.layout.frag_circle)
public class MainCircleFragment extends TitleBarFragment {

	@ViewById(R.id.circle_Swipe_layout)
	SwipeRefreshLayout mSrlRefreshLayout;
	@ViewById(R.id.chat_list_content)
	LoadMoreListView mLvCircles;
	
	View mView;
	Button mButton;
	
	MainCircleAdapter mCircleAdapter;
	
	/**
	 * Number of the last page merged into the list; reFresh resets it and loadmore rolls it back
	 * whenever a requested page brings nothing.
	 */
	int pageSize = 5;
	int pageNo = 1;
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The load-more footer and listener are set before initListView adds the header and before the
	 * first reFresh, so the first page fills a fully configured list.
	 */
	@AfterViews
	void initWidget(){
		//下拉刷新
		mSrlRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSrlRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}
		});
		//上拉加载
		mLvCircles.setFooterView(View.inflate(getActivity(), R.layout.item_listview_footer_loadmore, null));
		mLvCircles.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoad() {
				loadmore();
			}
		});
		
		initListView();
		//刷新
		reFresh();
		
	}

	void initListView() {
		mLvCircles.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mLvCircles.setOverscrollFooter(null);
		mLvCircles.setOverscrollHeader(null);
		mLvCircles.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		//头部view
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_circle_head, null);
		// Adding this header makes it list position 0, so group i sits at position i + 1.
		mLvCircles.addHeaderView(mView);
		mButton = (Button) mView.findViewById(R.id.circle_search);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(), SearchActivity_.class);
				startActivity(intent);
			}
		});
		
		mLvCircles.setOnItemClickListener(new NoDoubleOnItemClickListener() {
			@Override
			public void noDoubleItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Tapping the header (position 0), or a row beyond the shared groups, sends
				// nothing. Example: position 3 maps to groups index 2.
				if(position - 1 >= 0 && position - 1 < AppContext.getGroups().size()) {

					HttpHelper.doGetEnterGroup(AppContext.getGroups().get(
							position - 1).getGroup_id(), AppContext
							.getUserInfo().getUser_name(),
							AppContext.getCookie(), new HttpHelper.CallBack() {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									try {
										JSONObject jsonObject = new JSONObject(
												t);
										// A reply with success false, or one that fails to parse,
										// leaves the user on the list with no feedback.
										if (jsonObject.getBoolean("success")) {

											if (jsonObject
													.getBoolean("in_group")) {
												enterChat(position); 
											} else {
												enterCircleIntro(position);
											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFinish() {
									super.onFinish();

								}

							});

				}
			}
		});
	}
	
	void enterCircleIntro(int position ) 
	{
		// A null entry in the shared list shows the expired-group toast instead of sending a
		// request.
		if (AppContext.getGroups().get(position - 1) != null) {
			HttpHelper.doGetGroupDetail(AppContext.getGroups()
					.get(position - 1).getGroup_id(), AppContext
					.getCookie(), new HttpHelper.CallBack() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// getGroupDetail returns null for an unsuccessful or unparsable reply, and
					// that value is passed on to the intro screen as is.
					Group group = getGroupDetail(t);
					System.err.println(t);
					CircleIntroActivity.startActivity(
							getActivity(), group,
							false, "MainCircleFragment");
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});
		} else {
			showToast("圈子过期了");
		}
	}
	
	void enterChat (final int position ) 
	{
		if (AppContext.getGroups().get(position - 1) != null) {
			HttpHelper.doGetGroupDetail(AppContext.getGroups()
					.get(position - 1).getGroup_id(), AppContext
					.getCookie(), new HttpHelper.CallBack() {

				@Override
				public void onSuccess(String t) {
					// The reply body is not read. The chat opens with the group found at position
					// - 1 in AppContext when the reply arrives, so a reFresh in between can change
					// which group that is.
					ChatActivity.startActivity(getActivity(), AppContext.getGroups().get(position - 1));	
				}

			});
		} else {
			showToast("圈子过期了");
		}
	}
	
	
	@Override
	public void reFresh() {
		// Starting again from page one clears the ended state, so load-more can run again after an
		// earlier end.
		pageNo = 1;
		mLvCircles.setEnd(false);
		HttpHelper.doGetGroupsPagedList(new HttpHelper.PageBean(pageNo, pageSize), AppContext.getCookie(), new HttpHelper.CallBack() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				KJLoger.debug(t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					if(jsonObject.getBoolean("success")) {
						List<Group> groups = CircleParser.getGroups(jsonObject.getString("groups"));
						// An empty first page keeps the old groups and adapter contents; only a
						// success false reply marks the list as ended here.
						if(groups != null && !groups.isEmpty()) {
							AppContext.setGroups(groups);
							
							if(mCircleAdapter == null) {
								mCircleAdapter = new MainCircleAdapter(mLvCircles, AppContext.getGroups());
								mLvCircles.setAdapter(mCircleAdapter);
								
							} else {
								mCircleAdapter.refresh(AppContext.getGroups());
							}
		
						}
					} else {
						mLvCircles.setEnd(true);
						KJLoger.debug(jsonObject.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				mSrlRefreshLayout.setRefreshing(false);
			}
			
		});
	}
	
	
	void loadmore() {
		// The page is advanced before the request and stepped back on an empty page, a success
		// false reply or a network failure, so the next load asks for the same page. Example:
		// pageNo 2 becomes 3; if page 3 is empty it returns to 2 and the list is set to end.
		pageNo ++;
		HttpHelper.doGetGroupsPagedList(new HttpHelper.PageBean(pageNo, pageSize), AppContext.getCookie(), new HttpHelper.CallBack() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				try {
					JSONObject jsonObject = new JSONObject(t);
					KJLoger.debug(jsonObject.getString("msg"));
					if(jsonObject.getBoolean("success")) {
						List<Group> groups = CircleParser.getGroups(jsonObject.getString("groups"));
						if(groups != null && !groups.isEmpty()) {
							// With no groups stored yet, this page becomes the list; otherwise it
							// is appended to the list AppContext returns, and the adapter is
							// refreshed with it.
							if(AppContext.getGroups() == null || AppContext.getGroups().isEmpty()) {
								AppContext.setGroups(groups);
							} else {
								AppContext.getGroups().addAll(groups);
							}
							if(mCircleAdapter == null) {
								mCircleAdapter = new MainCircleAdapter(mLvCircles, AppContext.getGroups());
								mLvCircles.setAdapter(mCircleAdapter);
							} else {
								mCircleAdapter.refresh(AppContext.getGroups());
							}
						} else {
							// An empty page is the end of the list as well.
							mLvCircles.setEnd(true);
							pageNo--;
						}
					} else {
						mLvCircles.setEnd(true);
						pageNo--;
						KJLoger.debug(jsonObject.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				pageNo--;
			}
		});
	}

	@Override
	public void onMenuClick() {
		super.onMenuClick();
		// Opens the new-circle page inside the title-bar host activity.
		SkipFragmentActivity.postShowWithAnim(getActivity(), TitleBarActivity_.class, FragmentPages.New_Circle_Page);
	}
	
	/**
	 * True when any member's user name equals the current user's name; a null group gives false.
	 */
	boolean isHasAddGroup(Group group) {
		if(group != null) {
			Iterator<UserDetail> iterator = group.getUsers().iterator();
			while (iterator.hasNext()) {
				UserDetail user = iterator.next();
				if(AppContext.getUserInfo().getUser_name().equals(user.getUser_name())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * A successful reply yields the group parsed from its group field; anything else logs the
	 * error and msg fields and returns null.
	 */
	Group getGroupDetail(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getBoolean("success")) {
				return CircleParser.getGroup(jsonObject
						.getString("group"));
			} else {
				KJLoger.debug(jsonObject.getString("error"));
				KJLoger.debug(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
