/*
 * Binds each Group to an item_list_circle row: a rounded background image loaded with Glide, plus
 * the group name, description, member count and type.
 */
package com.torririx.windbell.android.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torririx.windbell.R;
import com.torririx.windbell.common.utils.GlideRoundTransform;
import com.torririx.windbell.model.domain.Group;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 功能描述：主页圈子适配器
 */
public class MainCircleAdapter extends KJAdapter<Group> {

    public MainCircleAdapter(AbsListView view, Collection<Group> mDatas) {
        super(view, mDatas, R.layout.item_list_circle);
    }

    @Override
    public void convert(final AdapterHolder helper, Group item, boolean isScrolling) {
        // Glide.with(mCxt) ties the load to that context, and into() on a recycled ImageView
        // replaces its earlier request. loading_h serves as both placeholder and error image, and
        // dontAnimate turns off the fade.
        Glide.with(mCxt)
                .load(item.getGroup_background())
                .transform(new GlideRoundTransform(mCxt, 10))
                .placeholder(R.drawable.loading_h)
                .error(R.drawable.loading_h)
                .dontAnimate()
                .into((ImageView)helper.getView(R.id.iv_image));

        helper.setText(R.id.wall_detail_tv_title, item.getGroup_name());
        helper.setText(R.id.item_list_wall_comment_tv_content, item.getDescription());
        // The affiliations count is turned into a string with Integer.toString before it is shown.
        helper.setText(R.id.tv_type_and_num, Integer.toString(item.getAffiliations_count()));
        helper.setText(R.id.item_list_wall_comment_tv_type, item.getGroup_type());
    }
}
