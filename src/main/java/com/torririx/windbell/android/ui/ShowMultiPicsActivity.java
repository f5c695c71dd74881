/*
 * Full-screen pager over a set of network pictures, opened through startActivity with original and
 * thumbnail URL lists and a start index. initWidget pairs the two lists by index into NetPic
 * entries and hands them, with a view array of the same size, to the pager adapter. It then jumps
 * to the start page and keeps a "current/total" label in step as pages change.
 */
package com.torririx.windbell.android.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.MultiShowPicPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 查看多张图片
 */
@EActivity(R.layout.aty_show_multi_pics)
public class ShowMultiPicsActivity extends CommonActivity {

    @ViewById(R.id.show_multi_pics_tv_pageno)
    TextView mTvPageNo;
    @ViewById(R.id.show_multi_pics_viewpager)
    ViewPager mViewPager;

    private int mPosition;
    private int mTotal;

    private View[] mViews;
    private MultiShowPicPagerAdapter.NetPic[] mPicUrls;

    @AfterViews
    public void initWidget() {
        List<String> orginal_pictures = getIntent().getStringArrayListExtra("orginal_pictures");
        List<String> thumbnail_pictures = getIntent().getStringArrayListExtra("thumbnail_pictures");
        mPosition = getIntent().getIntExtra("position", 0);

        // The original list sets the page count; the thumbnail list is read at the same indices,
        // so it must be at least as long.
        mTotal = orginal_pictures.size();
        mPicUrls = new MultiShowPicPagerAdapter.NetPic[mTotal];
        // One empty slot per page, handed to the adapter with the URL pairs.
        mViews = new View[mTotal];

        for(int i = 0; i < mTotal; i++){
            mPicUrls[i] = new MultiShowPicPagerAdapter.NetPic(orginal_pictures.get(i), thumbnail_pictures.get(i));
        }

        mViewPager.setAdapter(new MultiShowPicPagerAdapter(this, mViews, mPicUrls));
        // false jumps straight to the start page without a scroll animation.
        mViewPager.setCurrentItem(mPosition,false);
        // Integer addition happens before string joining: start index 2 of 5 gives 2 + 1 = 3, then
        // "3/5".
        mTvPageNo.setText(mPosition + 1 + "/" + mTotal);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same one-based label as the start page, now for the page just selected.
                mTvPageNo.setText(position + 1 + "/" + mTotal);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static void startActivity(Context context, List<String> orginal_pictures, List<String> thumbnail_pictures, int position) {
        Intent intent = new Intent(context, ShowMultiPicsActivity_.class);
        // The casts need callers to pass ArrayList instances; any other List implementation throws
        // ClassCastException here.
        intent.putStringArrayListExtra("orginal_pictures", (ArrayList<String>) orginal_pictures);
        intent.putStringArrayListExtra("thumbnail_pictures", (ArrayList<String>) thumbnail_pictures);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
