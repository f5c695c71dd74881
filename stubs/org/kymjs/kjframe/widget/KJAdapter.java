// Stand-in for org.kymjs.kjframe.widget.KJAdapter: a one-layout list adapter that binds rows through convert.
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class KJAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

    protected Collection<T> mDatas;
    protected final int mItemLayoutId;
    protected boolean isScrolling;
    protected Context mCxt;
    protected LayoutInflater mInflater;

    /** Also becomes the list's scroll listener, so rows are bound again once scrolling stops. */
    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        mCxt = view.getContext();
        mInflater = LayoutInflater.from(mCxt);
        this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
        mItemLayoutId = itemLayoutId;
        view.setOnScrollListener(this);
    }

    public void refresh(Collection<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        Iterator<T> it = mDatas.iterator();
        for (int i = 0; i < position; i++) {
            it.next();
        }
        return it.next();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.get(convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), isScrolling);
        return holder.getConvertView();
    }

    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = scrollState != SCROLL_STATE_IDLE;
        if (!isScrolling) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
