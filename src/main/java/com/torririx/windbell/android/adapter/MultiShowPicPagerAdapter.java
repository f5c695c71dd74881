/*
 * Pages full-size pictures in a ViewPager, one PhotoView per page, each loaded with Glide from the
 * original URL. Pages are inflated in instantiateItem and stored in mViews at their position, so
 * destroyItem removes the same view. The page count comes from the views array, so picUrls needs
 * an entry for each index. A tap on a page or on its image finishes the hosting activity with its
 * exit animation.
 */
package com.torririx.windbell.android.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.CommonActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MultiShowPicPagerAdapter extends PagerAdapter {

    private final LayoutInflater mFactory;

    private Activity mAty;
    private NetPic[] mPicUrls;
    private View[] mViews;

    /**
     * mAty must be a CommonActivity, because both tap paths cast it to call finishWithAnim.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((CommonActivity) mAty).finishWithAnim();
        }
    };
    final PhotoViewAttacher.OnViewTapListener viewTapListener = new PhotoViewAttacher.OnViewTapListener() {

        @Override
        public void onViewTap(View view, float x, float y) {
            ((CommonActivity) mAty).finishWithAnim();
        }
    };

    public MultiShowPicPagerAdapter(Activity aty, View[] views, NetPic[] picUrls) {
        this.mAty = aty;
        this.mViews = views;
        this.mPicUrls = picUrls;
        mFactory = LayoutInflater.from(aty);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh page is inflated every time, replacing whatever view was stored at this index.
        mViews[position] = mFactory.inflate(R.layout.aty_multi_show_pic_pager, null);
        mViews[position].setOnClickListener(clickListener);

        PhotoView photoView = (PhotoView) mViews[position].findViewById(R.id.multi_show_pic_photoview);
        photoView.setOnViewTapListener(viewTapListener);

        Glide.with(mAty).load(mPicUrls[position].orginal_picture).into(photoView);

        // Index 0 puts the page first among the container's children.
        container.addView(mViews[position], 0);

        return mViews[position];
    }

    @Override
    public int getCount() {
        return mViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a page matches its key by identity.
        return view == object;
    }

    public static class NetPic {
        public String thumbnail_picture;
        public String orginal_picture;

        public NetPic(String orginal_picture, String thumbnail_picture) {
            this.orginal_picture = orginal_picture;
            this.thumbnail_picture = thumbnail_picture;
        }
    }
}
