// Stands in for the kesar swipemenu SwipeMenuAttacher: a swipe to the left or a long press on a
// row of the ListView shows that row's menu items over its right end; a tap on item i calls the
// listener with (row position, menu, i).
package com.kesar.swipemenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SwipeMenuAttacher {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final ListView mListView;
    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mListener;
    private float mDownX, mDownY;

    public SwipeMenuAttacher(ListView listView) {
        mListView = listView;
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(position);
            }
        });
        final int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop() * 3;
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = e.getX();
                    mDownY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_UP && mDownX - e.getX() > slop
                        && Math.abs(e.getY() - mDownY) < slop) {
                    return showMenu(mListView.pointToPosition((int) mDownX, (int) mDownY));
                }
                return false;
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    private boolean showMenu(int listPosition) {
        View row = mListView.getChildAt(listPosition - mListView.getFirstVisiblePosition());
        if (mCreator == null || row == null) {
            return false;
        }
        final int position = listPosition - mListView.getHeaderViewsCount();
        final SwipeMenu menu = new SwipeMenu();
        mCreator.create(menu);
        LinearLayout bar = new LinearLayout(mListView.getContext());
        final PopupWindow popup = new PopupWindow(bar, LinearLayout.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        int width = 0;
        for (int i = 0; i < menu.mItems.size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.mItems.get(i);
            ImageView iv = new ImageView(item.mContext);
            iv.setImageResource(item.mIcon);
            iv.setBackgroundDrawable(item.mBackground);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (mListener != null) {
                        mListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            bar.addView(iv, new LinearLayout.LayoutParams(item.mWidth, row.getHeight()));
            width += item.mWidth;
        }
        popup.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
        return true;
    }
}
