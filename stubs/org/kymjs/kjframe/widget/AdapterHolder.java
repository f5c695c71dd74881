// Stand-in for org.kymjs.kjframe.widget.AdapterHolder: one list row's view and its looked-up children.
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.kymjs.kjframe.KJBitmap;

public class AdapterHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private AdapterHolder(ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /** The holder of a recycled row, or a new row inflated from layoutId. */
    static AdapterHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof AdapterHolder) {
            return (AdapterHolder) convertView.getTag();
        }
        return new AdapterHolder(parent, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
    }

    public void setImageByUrl(KJBitmap bitmap, int viewId, String url) {
        bitmap.display(getView(viewId), url);
    }
}
