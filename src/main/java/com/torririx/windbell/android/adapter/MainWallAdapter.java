/*
 * Binds wall posts into rows through KJAdapter's convert: title, content, relative time, like and
 * comment counts, the like state, a delete action on the signed-in user's own posts, and a
 * nine-cell picture grid. Deleting asks for confirmation in a dialog and calls the server. The
 * post is removed from mDatas and the list refreshed only on success; a failure just shows a
 * toast. Tapping a picture opens the multi-picture viewer at that index.
 */
package com.torririx.windbell.android.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.kesar.library.utils.DensityUtils;
import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.ShowMultiPicsActivity;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.WallDetail;
import com.torririx.windbell.widget.NineGridView;
import com.torririx.windbell.widget.NoTitleDialog;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 心墙适配器类
 */

public class MainWallAdapter extends KJAdapter<WallDetail> {
    /**
     * Grid column width: 90 dp converted to pixels once per adapter; field initializers run after
     * the superclass constructor returns.
     */
    private int columnWidth = DensityUtils.dip2px(mCxt, 90);
    /**
     * Reassigned on every bind, so it holds only the most recently bound row's delete view; each
     * click listener is attached directly to its own row's view.
     */
    TextView tvDelete;

    public MainWallAdapter(AbsListView view, List<WallDetail> mDatas) {
        super(view, mDatas, R.layout.item_list_wall);
    }

    @Override
    public void convert(AdapterHolder helper, final WallDetail item, boolean isScrolling) {
        helper.setText(R.id.wall_detail_tv_title, item.getWall().getTitle());
        helper.setText(R.id.item_list_wall_comment_tv_content, item.getWall().getContent());
        helper.setText(R.id.item_list_wall_comment_tv_time, TimeUtils.getRencentTime(item.getWall().getCreate_time()));
        helper.setText(R.id.wall_detail_cb_praise_count, item.getWall().getAttitudes_count() + "");
        helper.setText(R.id.wall_detail_tv_comment_count, item.getWall().getComment_count() + "");

        // The listener is cleared before setChecked so that setting a recycled row's state cannot
        // fire a listener left from an earlier binding.
        CheckBox checkBox = helper.getView(R.id.wall_detail_cb_praise_count);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isIs_attitudes());

        tvDelete = helper.getView(R.id.tv_delete);
        // The delete view is shown only when the post author's id equals the signed-in user's id.
        // It is hidden otherwise, so a recycled row does not keep it.
        if (item.getWall().getUser().getUser_id().equals(AppContext.getUserInfo().getUser_id())) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoTitleDialog d = new NoTitleDialog(mCxt);
                    d.setContent("确认删除这条心情吗？").setLeftStr("取消").setRightStr("确定").setClickListener(new NoTitleDialog.ClickListener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            // After the server confirms, the post leaves the shown list, which is
                            // the same list MainWallFragment holds and pages into.
                            HttpHelper.doDeleteWall(item.getWall().getWall_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    Toast.makeText(mCxt, "删除成功", Toast.LENGTH_SHORT).show();
                                    mDatas.remove(item);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    // On failure the post stays in the list.
                                    super.onFailure(errorNo, strMsg);
                                    Toast.makeText(mCxt, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).show();
                }
            });
        } else {
            tvDelete.setVisibility(View.GONE);
        }


        NineGridView gvPics = helper.getView(R.id.item_list_wall_gv_pics);
        // The grid appears only when both the original and thumbnail lists are non-null and
        // non-empty; thumbnails fill the cells, and a new grid adapter is created on each bind.
        if (item.getOrginal_pictures() != null && !item.getOrginal_pictures().isEmpty() &&
                item.getThumbnail_pictures() != null && !item.getThumbnail_pictures().isEmpty()) {
            gvPics.setVisibility(View.VISIBLE);

            gvPics.setAdapter(new WallPicsGirdViewAdapter(mCxt, item.getThumbnail_pictures()), columnWidth);
            gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped cell's position is passed so the viewer opens at the matching
                    // picture in the original list.
                    ShowMultiPicsActivity.startActivity(mCxt, item.getOrginal_pictures(), item.getThumbnail_pictures(), position);
                }
            });
        } else {
            gvPics.setVisibility(View.GONE);
        }
    }

}
