/*
 * Lists every evaluation for the listener id passed in the fragment's bundle. A header shows the
 * average attitude and effect ratings as progress bars. The first load and each pull-to-refresh
 * call reFresh. On success, showEvaluates fills the header through showTotal and replaces the
 * adapter; failed parses are only printed.
 */
package com.torririx.windbell.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.EvaluationAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Evaluation;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的评论
 */
@EFragment(R.layout.frag_myevaluate)
public class MyEvaluateFragment extends TitleBarFragment {

	@ViewById(R.id.wall_detail_lv_comments)
	ListView mList;

	private EvaluationAdapter adapter;

	private View header_layout;

	/**
	 * Read from the bundle key "listener" and sent with every request.
	 */
	private String mListener_id;

	@ViewById(R.id.myevaluate_Swipe_layout)
	SwipeRefreshLayout mSrl_SwipeRefreshLayout;

	@AfterViews
	void initWidget() {
		mListener_id = getBundleData().getString("listener");

		setTitle(outsideAty.getResources().getString(
				R.string.myevaluate_title));
		mSrl_SwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSrl_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}
		});
		listViewPreference();
		reFresh();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		outsideAty.finishWithAnim();
	}

	/**
	 * @Description: ListView Preferences
	 */
	void listViewPreference() {
		// Inflated once and added before any adapter is set. showTotal later finds its progress
		// bars in this view.
		header_layout = LayoutInflater.from(outsideAty).inflate(
				R.layout.item_list_myevaluate_header, null);
		mList.addHeaderView(header_layout);
		// Taps on rows have no effect.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	public void reFresh() {
		HttpHelper.doGetAllListenerEvaluates(mListener_id,
				AppContext.getCookie(), new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						showEvaluates(t);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Stops the pull spinner once each request ends.
						mSrl_SwipeRefreshLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * 展示我的评论
	 */
	void showEvaluates(String t) {
		JSONObject json;
		try {
			json = new JSONObject(t);
			boolean flag = json.getBoolean("success");
			if (flag) {
				List<Evaluation> evaluations = JSONArray.parseArray(
						json.getString("evaluations"), Evaluation.class);
				// The server's "evaluationCount" string, not the list size, is the divisor for the
				// averages.
				showTotal(evaluations, json.getString("evaluationCount"));
				// Each success builds a new adapter in place of the old one.
				adapter = new EvaluationAdapter(mList, evaluations);
				mList.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void showTotal(List<Evaluation> evaluations, String count) {
		float attitude_rank = 0;
		float effect_rank = 0;
		for (Evaluation info : evaluations) {
			attitude_rank += info.getAttitude_rank();
			effect_rank += info.getEffect_rank();
		}
		ProgressBar pb_attitude = (ProgressBar) header_layout
				.findViewById(R.id.pb_attitude);
		ProgressBar pb_effect = (ProgressBar) header_layout
				.findViewById(R.id.pb_effect);
		// Percent of the maximum rank of 5 per evaluation. For example, ranks 4, 5 and 3 with
		// count "3" give 12 / 15 * 100 = 80. With a count of 0 and no entries, 0 / 0 is NaN, and
		// the int cast gives 0.
		pb_attitude.setProgress((int) (attitude_rank
				/ (5 * Integer.valueOf(count)) * 100));
		pb_effect.setProgress((int) (effect_rank
				/ (5 * Integer.valueOf(count)) * 100));
	}
}
