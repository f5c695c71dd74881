package com.torririx.windbell.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * One page of the chat emoji grid: each entry is an emoji code point in hex, "" the delete cell
 * and null an empty cell.
 */
public class ExpressionGirdViewAdapter extends CommonAdapter<String> {

    public ExpressionGirdViewAdapter(Context cxt, List<String> datas) {
        super(cxt, datas, 0);
    }

    @Override
    public View createItemView(int type) {
        TextView tv = new TextView(mCxt);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(24);
        return tv;
    }

    @Override
    public View convert(View convertView, String data) {
        String text = "";
        if (data != null) {
            text = data.isEmpty() ? "\u232B" : new String(Character.toChars(Integer.parseInt(data, 16)));
        }
        ((TextView) convertView).setText(text);
        return convertView;
    }
}
