/*
 * Shows, for each AttentMeInfo, the follower's nickname, the follow time and the follow type in
 * the rows of item_list_attentme.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;

import com.torririx.windbell.R;
import com.torririx.windbell.model.domain.AttentMeInfo;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class AttentMeAdapter extends KJAdapter<AttentMeInfo> {

    public AttentMeAdapter(AbsListView view, Collection<AttentMeInfo> mDatas) {
        super(view, mDatas, R.layout.item_list_attentme);
    }

    @Override
    public void convert(AdapterHolder helper, AttentMeInfo item, boolean isScrolling) {

        helper.setText(R.id.tv_nickname, item.getAttentme_nickname());
        // The time string is shown exactly as received, with none of the date formatting the
        // notice adapters apply.
        helper.setText(R.id.tv_time, item.getAttentme_time());
        helper.setText(R.id.item_list_wall_comment_tv_type, item.getAttentme_type());
    }
}
