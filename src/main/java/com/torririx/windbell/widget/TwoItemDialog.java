/*
 * Two-option AlertDialog built from the dialog_twoitem layout. The constructor inflates the layout
 * and wires both rows. Tapping a row dismisses the dialog and then, if a listener is set, calls
 * onTopClick for the first row or onBottomClick for the second. setClickListener returns this, so
 * it can be chained before show().
 */
package com.torririx.windbell.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torririx.windbell.R;

/**
 * 两项选择dialog
 */
public class TwoItemDialog {
    private Context mCxt;
    private AlertDialog mDialog;
    private LinearLayout dialog_tv_item1;
    private LinearLayout dialog_tv_item2;
    private TextView tvMan;
    private TextView tvWomen;

    private ClickListener mClickListener;

    public TwoItemDialog(Context context) {
        this.mCxt = context;

        View view = View.inflate(mCxt, R.layout.dialog_twoitem, null);

        mDialog = new AlertDialog.Builder(mCxt).create();
        mDialog.setView(view);
        dialog_tv_item1 = (LinearLayout)view.findViewById(R.id.dialog_tv_item1);
        // The dialog is dismissed before the listener runs, so a handler that opens a new dialog
        // finds this one closed.
        dialog_tv_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onTopClick();
                }
            }
        });
        dialog_tv_item2 = (LinearLayout)view.findViewById(R.id.dialog_tv_item2);
        dialog_tv_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onBottomClick();
                }
            }
        });
    }
    public void show() {
        mDialog.show();
    }

    /**
     * The listener is read at click time, so setting it after show() still applies to later taps.
     */
    public TwoItemDialog setClickListener(ClickListener mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    /**
     * Each method maps to one row: onTopClick to dialog_tv_item1 and onBottomClick to
     * dialog_tv_item2.
     */
    public interface ClickListener {
        void onTopClick();
        void onBottomClick();
    }
}
