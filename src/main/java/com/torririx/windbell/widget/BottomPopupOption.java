package com.torririx.windbell.widget;

import android.content.Context;

import com.kesar.library.widget.ActionSheet;

/**
 * A list of options at the bottom of the screen (an ActionSheet); a tap reports the option's
 * position (in setItemText order) to the listener set at any time before the tap.
 */
public class BottomPopupOption {

    private final Context mCxt;
    private String[] mItems;
    private ActionSheet mSheet;
    private onPopupWindowItemClickListener mListener;

    public BottomPopupOption(Context cxt) {
        mCxt = cxt;
    }

    public void setItemText(String... items) {
        mItems = items;
    }

    public void setItemClickListener(onPopupWindowItemClickListener listener) {
        mListener = listener;
    }

    public void showPopupWindow() {
        mSheet = new ActionSheet.Builder(mCxt).setItems(mItems).setListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if (mListener != null) {
                    mListener.onItemClick(itemPosition);
                }
            }
        }).createDefault();
        mSheet.show();
    }

    public void dismiss() {
        mSheet.dismiss();
    }

    public interface onPopupWindowItemClickListener {
        void onItemClick(int position);
    }
}
