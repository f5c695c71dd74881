/*
 * AlertDialog built from the dialog_common layout, with one content text and two buttons whose
 * labels the caller sets. The constructor inflates and wires everything, and the setters return
 * this for chaining before show(). Each button first dismisses the dialog and then, if a listener
 * is set, calls onLeftClick or onRightClick. dismiss() closes the dialog without calling the
 * listener.
 */
package com.torririx.windbell.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torririx.windbell.R;

/**
 * 无标题dialog
 */
public class NoTitleDialog {
    private Context mCxt;
    private AlertDialog mDialog;
    private TextView mTvContent;
    private TextView mTvLeft;
    private TextView mTvRight;

    private NoTitleDialog.ClickListener mClickListener;

    /**
     * Public, so callers construct it directly. Because the views are wired here, the setters work
     * before or after show().
     */
    public  NoTitleDialog(Context cxt) {
        mCxt = cxt;

        View view = View.inflate(mCxt, R.layout.dialog_common, null);

        mDialog = new AlertDialog.Builder(mCxt).create();
        mDialog.setView(view);

        mTvContent = (TextView) view.findViewById(R.id.dialog_tv_content);
        mTvLeft = (TextView) view.findViewById(R.id.dialog_tv_left);
        // Left and right handlers follow the same order: dismiss first, then notify a listener
        // only if it is non-null.
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onLeftClick();
                }
            }
        });
        mTvRight = (TextView) view.findViewById(R.id.dialog_tv_right);
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onRightClick();
                }
            }
        });
    }

    public NoTitleDialog setContent(String content) {
        mTvContent.setText(content);
        return this;
    }

    public NoTitleDialog setContent(int stringId) {
        mTvContent.setText(mCxt.getString(stringId));
        return this;
    }

    public NoTitleDialog setRightStr(String mRightStr) {
        mTvRight.setText(mRightStr);
        return this;
    }

    /**
     * The int overloads look up the string through the context, so an unknown id makes getString
     * throw.
     */
    public NoTitleDialog setRightStr(int stringId) {
        mTvRight.setText(mCxt.getString(stringId));
        return this;
    }

    public NoTitleDialog setLeftStr(String mLeftStr) {
        mTvLeft.setText(mLeftStr);
        return this;
    }

    public NoTitleDialog setLeftStr(int stringId) {
        mTvLeft.setText(mCxt.getString(stringId));
        return this;
    }
    /**
     * The listener is read at click time, so setting it after show() still applies to the next
     * tap.
     */
    public NoTitleDialog setClickListener(NoTitleDialog.ClickListener mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Closes the dialog from code; neither onLeftClick nor onRightClick fires in this case.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    public interface ClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
