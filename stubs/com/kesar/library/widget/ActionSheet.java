// Stands in for the kesar library's ActionSheet: a bottom dialog of choices plus "取消"; a tap on
// choice i closes it and calls the listener with i.
package com.kesar.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionSheet extends Dialog {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    ActionSheet(Context context, String[] items, final MenuItemClickListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i <= items.length; i++) {
            final int index = i;
            TextView tv = new TextView(context);
            tv.setText(i < items.length ? items[i] : "取消");
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setPadding(0, 30, 0, 30);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (index < items.length && listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            list.addView(tv);
        }
        setContentView(list);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public static class Builder {
        private final Context mContext;
        private String[] mItems = new String[0];
        private MenuItemClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setItems(String... items) {
            mItems = items;
            return this;
        }

        public Builder setListener(MenuItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet createDefault() {
            return new ActionSheet(mContext, mItems, mListener);
        }
    }
}
