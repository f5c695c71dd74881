// Stands in for the kesar library's LoadMoreListView: a ListView with a footer that asks its
// listener for more rows when the last row comes into view, until setEnd(true).
package com.kesar.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoad();
    }

    private OnLoadMoreListener mListener;
    private OnScrollListener mOuterListener;
    private View mFooter;
    private boolean mEnd;
    /** Row count at the last load request; a load fires again when it changes or a new drag starts. */
    private int mLoadedAt = -1;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /** Kept and called from this list's own scroll listener, so adapters that set one don't stop load-more. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOuterListener = l;
    }

    public void setFooterView(View footer) {
        if (mFooter != null) {
            removeFooterView(mFooter);
        }
        mFooter = footer;
        setEnd(mEnd);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    /** true: no more pages, the footer goes and no load fires; false: the footer and load-more come back. */
    public void setEnd(boolean end) {
        mEnd = end;
        mLoadedAt = -1;
        if (mFooter != null) {
            removeFooterView(mFooter);
            if (!end) {
                addFooterView(mFooter, null, false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOuterListener != null) {
            mOuterListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mLoadedAt = -1;
        }
        checkEnd();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOuterListener != null) {
            mOuterListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        checkEnd();
    }

    private void checkEnd() {
        int total = getCount();
        if (mListener != null && !mEnd && total > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= total - 1 && mLoadedAt != total) {
            mLoadedAt = total;
            mListener.onLoad();
        }
    }
}
