/*
 * Binds each WallDetail to an item_list_mywall row showing the title, the content, a date badge
 * and a picture grid. The badge shows "今天" when the first ten characters of create_time equal
 * today's yyyy-MM-dd; otherwise it shows the day and month cut from that string. The grid gets the
 * thumbnail list and opens ShowMultiPicsActivity on a tap. Its column width is computed once in
 * the constructor and reused for every row.
 */
package com.torririx.windbell.android.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.kesar.library.utils.DateUtils;
import com.kesar.library.utils.DensityUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.ShowMultiPicsActivity;
import com.torririx.windbell.model.domain.WallDetail;
import com.torririx.windbell.widget.NineGridView;

import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MyWallAdapter extends KJAdapter<WallDetail> {
	private int columnWidth;


	public MyWallAdapter(AbsListView view, List<WallDetail> mDatas) {
		super(view, mDatas, R.layout.item_list_mywall);
		// 70 dp is converted to pixels for the screen density and later passed to the grid's
		// setAdapter as the column width.
		columnWidth = DensityUtils.dip2px(mCxt, 70);
	}

	@Override
	public void convert(AdapterHolder helper, final WallDetail item, boolean isScrolling) {
		// 显示标题和内容
		helper.setText(R.id.wall_detail_tv_title, item.getWall().getTitle());
		helper.setText(R.id.item_list_wall_comment_tv_content, item.getWall().getContent());

		TextView mTextViewData = helper.getView(R.id.tv_wall_time_data);
		TextView mTextViewMonth = helper.getView(R.id.tv_wall_time_month);

		// create_time must start with a yyyy-MM-dd date and be at least ten characters long; a
		// shorter string makes subSequence throw.
		if (DateUtils.DateToString(new Date(), "yyyy-MM-dd").equals(item.getWall().getCreate_time().subSequence(0, 10))) {
			mTextViewData.setText("  ");
			mTextViewData.setTextSize(20);
			mTextViewData.setPadding(0, 0, 5, 0);
			mTextViewMonth.setText("今天");
		} else {
			// Characters 5 to 10 are "MM-dd", so the split gives [MM, dd]: dd goes in the large
			// day view and MM plus "月" goes in the month view.
			String[] dateSplit = item.getWall().getCreate_time().substring(5, 10).split("-");
			mTextViewData.setText(dateSplit[1]);
			mTextViewData.setTextSize(20);
			mTextViewMonth.setText(dateSplit[0] + "月");
			mTextViewMonth.setTextSize(13);
		}
		NineGridView gvPics = helper.getView(R.id.item_list_wall_gv_pics);

		// The grid is hidden unless both lists are non-null and non-empty, because the click
		// handler below passes both.
		if (item.getOrginal_pictures() == null || item.getThumbnail_pictures() == null || item.getOrginal_pictures().isEmpty()
				|| item.getThumbnail_pictures().isEmpty()) {
			gvPics.setVisibility(View.GONE);
		} else {
			gvPics.setVisibility(View.VISIBLE);
			gvPics.setAdapter(new WallPicsGirdViewAdapter(mCxt, item.getThumbnail_pictures()), columnWidth);

			gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped grid position indexes the thumbnail list, and the same index is
					// used to pick the original picture.
					ShowMultiPicsActivity.startActivity(mCxt, item.getOrginal_pictures(), item.getThumbnail_pictures(), position);
				}
			});
		}
	}

}
