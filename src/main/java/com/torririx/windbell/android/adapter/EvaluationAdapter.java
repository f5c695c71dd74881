/*
 * Renders each Evaluation in item_list_evaluations with its title, content, author nickname, a
 * time from TimeUtils.getRencentTime and a star rating.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;
import android.widget.RatingBar;

import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.model.domain.Evaluation;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class EvaluationAdapter extends KJAdapter<Evaluation> {

    public EvaluationAdapter(AbsListView view, List<Evaluation> mDatas) {
        super(view, mDatas, R.layout.item_list_evaluations);
    }

    @Override
    public void convert(AdapterHolder helper, Evaluation item, boolean isScrolling) {

        helper.setText(R.id.listenerdetail_lv_item_title, item.getEvaluation_title());
        helper.setText(R.id.listenerdetail_lv_item_content, item.getEvaluation_content());
        helper.setText(R.id.listenerdetail_lv_item_time, TimeUtils.getRencentTime(item.getTime()));
        helper.setText(R.id.listenerdetail_lv_item_author, item.getNick_name());
        RatingBar ratingBar = helper.getView(R.id.listenerdetail_lv_item_ratingbar_rank);
        // The rating is the mean of the attitude and effect ranks. Dividing by 2.0f keeps halves,
        // so ranks 4 and 5 give 4.5 stars rather than a truncated 4.
        ratingBar.setRating((item.getAttitude_rank() + item.getEffect_rank()) / 2.0f);
    }
}
