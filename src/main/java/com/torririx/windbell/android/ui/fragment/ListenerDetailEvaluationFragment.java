/*
 * Shows the evaluations of one listener in a list, with the comment count and two bars for the
 * average attitude and effect ranks. The listener comes from the hosting activity's intent extra
 * "listener"; if it is missing, nothing is set up. reFresh requests all evaluations for that
 * listener id through HttpHelper. handleJson then parses the reply, creating the adapter on the
 * first data and refreshing it afterwards.
 */
package com.torririx.windbell.android.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.EvaluationAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Evaluation;
import com.torririx.windbell.model.domain.ListenerDetail;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frag_listenerdetail_evaluation)
public class ListenerDetailEvaluationFragment extends CommonFragment {
    @ViewById(R.id.listenerdetail_lv_evaluation)
    ListView mLvContent;
    @ViewById(R.id.item_commont_count)
    TextView mTvCommentCount;
    @ViewById(R.id.progressbar_attitude)
    ProgressBar pb_attitude;
    @ViewById(R.id.progressbar_effect)
    ProgressBar pb_effect;
    /**
     * Loaded from the intent in initWidget; its comment count is overwritten by each successful
     * reply that carries evaluations.
     */
    ListenerDetail mListenerDetail;
    EvaluationAdapter adapter;
    private int attitude_rank;
    private int effect_rank;


    @AfterViews
    protected void initWidget() {
        mListenerDetail = (ListenerDetail) getActivity().getIntent().getSerializableExtra("listener");

        if (mListenerDetail != null) {
            // Shows the count from the intent at once, before the request replies.
            mTvCommentCount.setText("(" + mListenerDetail.getListener().getComments_count() + ")");
            listViewPreference();
            fillUI();
        }
    }

    void fillUI() {
        reFresh();
    }

    @Override
    public void reFresh() {
        HttpHelper.doGetAllListenerEvaluates(mListenerDetail.getListener().getListener_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                handleJson(t);
            }
        });
    }

    void listViewPreference() {
        // Transparent divider, with no overscroll header, footer or glow.
        mLvContent.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mLvContent.setOverscrollFooter(null);
        mLvContent.setOverscrollHeader(null);
        mLvContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item taps only toast the tapped evaluation's id.
                showToast("点击：" + adapter.getItem(position).getEvaluation_id());
            }
        });
    }

    /**
     * The server msg is toasted for every parsable reply. Only a success reply with a non-empty
     * evaluations array changes the screen; an empty list leaves the previous list, count and bars
     * unchanged.
     */
    void handleJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            showToast(jsonObject.getString("msg"));
            if (jsonObject.getBoolean("success")) {
                // The envelope is read with org.json and the array inside with fastjson, which
                // maps each item onto Evaluation.
                List<Evaluation> evaluations = JSONArray.parseArray(jsonObject.getString("evaluations"), Evaluation.class);
                if (evaluations != null && !evaluations.isEmpty()) {
                    if (adapter == null) {
                        adapter = new EvaluationAdapter(mLvContent, evaluations);
                        mLvContent.setAdapter(adapter);
                    } else {
                        adapter.refresh(evaluations);
                    }
                    mListenerDetail.getListener().setComments_count(jsonObject.getInt("evaluationCount"));
                    mTvCommentCount.setText("(" + mListenerDetail.getListener().getComments_count() + ")");
                    // Averages are scaled by 20 and floored, so an average of 4.25 gives progress
                    // 85. The averages come from the intent's ListenerDetail, not from this reply.
                    pb_attitude.setProgress((int) Math.floor((mListenerDetail.getAttitude_rank_average()) * 20));
                    Log.e("number", "" + (int) Math.floor((mListenerDetail.getAttitude_rank_average()) * 20));
                    pb_effect.setProgress((int) Math.floor((mListenerDetail.getEffect_rank_average()) * 20));
                }
            }
        } catch (JSONException e) {
            // Malformed replies or missing fields land here.
            showToast("网络错误");
            e.printStackTrace();
        }
    }
}
