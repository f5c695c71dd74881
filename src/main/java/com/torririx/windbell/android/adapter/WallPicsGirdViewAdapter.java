/*
 * Feeds a list of thumbnail URLs to a grid of item_gv_pic views. Glide loads each one
 * center-cropped, with the loading drawable as both placeholder and error image.
 */
package com.torririx.windbell.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.torririx.windbell.R;

import java.util.List;

public class WallPicsGirdViewAdapter extends CommonAdapter<String> {

	/**
	 * Glide的请求管理器
	 */
	private final RequestManager requestManager = Glide.with(mCxt);

	/**
	 * The requestManager initializer runs after super(...) returns, so Glide.with gets mCxt as the
	 * superclass constructor left it.
	 */
	public WallPicsGirdViewAdapter(Context cxt, List<String> datas) {
		super(cxt, datas, R.layout.item_gv_pic);
	}

	@Override
	public View convert(View convertView, String data) {

		// The cast requires the root of item_gv_pic to be an ImageView.
		ImageView iv = (ImageView) convertView;

		requestManager.load(data).placeholder(R.drawable.loading).error(R.drawable.loading).centerCrop().into(iv);

		return iv;
	}

}
