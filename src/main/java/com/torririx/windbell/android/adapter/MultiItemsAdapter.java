package com.torririx.windbell.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Common adapter used to same adapters <br>
 * More like a kind of exist view adapter,just differ when remove data you need
 * refresh
 */
public abstract class MultiItemsAdapter<T> extends BaseAdapter {
    /**
     * Subclasses supply a view type for each item and the number of types. convert must fill or
     * replace the view it is given.
     */
    protected final Context mCxt;
    protected final LayoutInflater inflater;
    protected List<T> mDatas = null;

    public MultiItemsAdapter(Context cxt, List<T> datas) {
        this.mCxt = cxt;
        this.mDatas = datas;
        inflater = LayoutInflater.from(mCxt);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = mDatas.get(position);
        int type = getItemViewType(position);
        // A new view is made only when none is recycled. ListView passes back only views of the
        // same type, so convert can rely on the type.
        if (convertView == null) {
            convertView = createItemView(type);
        }

        return convert(convertView, data, position, type);
    }

    /**
     * get the view you want show
     * <p>position,type ,data is on ready</p><br>
     * reuse the convertView or inflate a new view as you need
     *
     * @param convertView the old view you can reuse
     * @param data        the bean of this item
     * @return create a new view as you need
     */
    public abstract View convert(View convertView, T data, int position,
                                 int type);

    /**
     * create a new view for your item as you need
     *
     * @param type the type returned by  {@link #getItemViewType(T)}
     */
    public abstract View createItemView(int type);

    /**
     * get what type the data is
     * <p>Be sure the return int value is from 0 to {@link #getItemTypeCount()}<p/>
     *
     * @param data what the deal data in the item
     * @return what type of the data
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    public abstract int getItemViewType(T data);

    /**
     * you can define how much type you need to show
     */
    public abstract int getItemTypeCount();

    @Override
    public int getItemViewType(int position) {
        // The value must lie in 0 to getItemTypeCount() - 1, or ListView's recycling fails.
        return getItemViewType(mDatas.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return getItemTypeCount();
    }

    /**
     * you should call the method to refresh when deal data changed<br>
     */
    public void reFresh(List<T> datas) {
        // Replaces the list reference; later changes to the passed list show after the next
        // notify.
        this.mDatas = datas;
        notifyDataSetChanged();
    }
}
