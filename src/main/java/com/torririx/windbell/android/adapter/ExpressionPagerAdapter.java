/*
 * Splits an array of hexadecimal emoji code strings into pages of up to pageNum entries, each
 * shown as a grid with a trailing delete cell, and reports taps to one OnEmojiItemClickListener.
 * The constructor fixes the page count from the array length. instantiateItem inflates a page,
 * fills its grid and stores it in views so destroyItem can remove that same view. The listener is
 * read at tap time, so it may be set before or after pages are built.
 */
package com.torririx.windbell.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.kesar.library.widget.ExpandGridView;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.torririx.windbell.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpressionPagerAdapter extends android.support.v4.view.PagerAdapter {

    private final int pageNum = 20;

    private String[] datas;
    private View[] views;

    private Context cxt;
    private OnEmojiItemClickListener onEmojiItemClickListener;
    public final static String DELETE_CHAR = "";
    private LayoutInflater factory;

    public ExpressionPagerAdapter(final Context cxt, String[] datas) {
        this.cxt = cxt;
        this.datas = datas;

        int pageCount = 0;
        // Ceiling division: 45 entries give 45 % 20 = 5, so 45 / 20 + 1 = 3 pages; 40 entries give
        // exactly 2; an empty array gives 0 pages. datas must not be null.
        if (datas.length % pageNum == 0) {
            pageCount = datas.length / pageNum;
        } else {

            pageCount = datas.length / pageNum + 1;
        }

        views = new View[pageCount];

        factory = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        views[position] = factory.inflate(R.layout.item_pager_expression, null);
        View view = views[position];
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);

        // On the last page the copy stops at the array end, so it holds fewer entries.
        String[] strs = Arrays.copyOfRange(datas, position * pageNum, Math.min(datas.length, position * pageNum + pageNum));
        final List<String> gvDatas = new ArrayList<>();
        for (int i =0; i < strs.length; i ++) {
            gvDatas.add(strs[i]);
        }
        // Each page gets one DELETE_CHAR cell after its emoji, so the third page of 45 entries
        // holds 5 emoji plus that cell.
        gvDatas.add(DELETE_CHAR);

        final ExpressionGirdViewAdapter adapter = new ExpressionGirdViewAdapter(cxt, gvDatas);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiItemClickListener != null) {
                    String d = gvDatas.get(position);
                    // Empty cells reach the listener as null; other cells are parsed as
                    // hexadecimal. For example, "1F600" gives 128512, which is above 65536, so
                    // fromCodePoint builds it; "263A" gives 9786 and goes through a single char.
                    if (TextUtils.isEmpty(d)) {
                        onEmojiItemClickListener.onItemClick(null);
                    } else {
                        int code = Integer.valueOf(d, 16);
                        onEmojiItemClickListener.onItemClick(code > 65536 ? Emojicon.fromCodePoint(code) : Emojicon.fromChar((char) code));
                    }
                }
            }
        });
        gv.setAdapter(adapter);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views[position]);
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener onEmojiItemClickListener) {
        this.onEmojiItemClickListener = onEmojiItemClickListener;
    }

    public interface OnEmojiItemClickListener {

        void onItemClick(Emojicon emojicon);
    }
}
