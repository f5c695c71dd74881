package com.torririx.windbell.android.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A one-type MultiItemsAdapter: every item is an inflated itemLayoutId (the root view, with no
 * parent), filled by convert.
 */
public abstract class CommonAdapter<T> extends MultiItemsAdapter<T> {

    private final int itemLayoutId;

    public CommonAdapter(Context cxt, List<T> datas, int itemLayoutId) {
        super(cxt, datas);
        this.itemLayoutId = itemLayoutId;
    }

    /** Fills (or replaces) the item view for data and returns it. */
    public abstract View convert(View convertView, T data);

    @Override
    public View convert(View convertView, T data, int position, int type) {
        return convert(convertView, data);
    }

    @Override
    public View createItemView(int type) {
        return inflater.inflate(itemLayoutId, null);
    }

    @Override
    public int getItemViewType(T data) {
        return 0;
    }

    @Override
    public int getItemTypeCount() {
        return 1;
    }
}
