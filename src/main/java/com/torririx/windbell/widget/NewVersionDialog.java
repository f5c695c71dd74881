/*
 * Wraps an AlertDialog around the dialog_new_version layout, which has a title, a body text and
 * cancel and update buttons. Instances come only from create(), and each setter returns this, so a
 * caller can chain create(cxt).setTitle(...).setContent(...).setClickListener(...).show(). Each
 * button first dismisses the dialog and then calls onCancel or onUpdate if a listener is set. The
 * listener is read at click time, so setting or replacing it after show() still affects later
 * taps.
 */
package com.torririx.windbell.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torririx.windbell.R;

public class NewVersionDialog {
    private Context mCxt;
    private AlertDialog mDialog;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvCancel;
    private TextView mTvUpdate;

    private ClickListener mClickListener;

    /**
     * Private, so create() is the single entry point. All views are inflated and wired here, which
     * lets every setter run before show().
     */
    private NewVersionDialog(Context cxt) {
        mCxt = cxt;

        View view = View.inflate(mCxt, R.layout.dialog_new_version, null);

        mDialog = new AlertDialog.Builder(mCxt).create();
        mDialog.setView(view);

        mTvTitle = (TextView) view.findViewById(R.id.dialog_tv_title);
        mTvContent = (TextView) view.findViewById(R.id.dialog_tv_content);
        mTvCancel = (TextView) view.findViewById(R.id.dialog_tv_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so a listener that opens another dialog
                // finds this one already closed.
                mDialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onCancel();
                }
            }
        });
        mTvUpdate = (TextView) view.findViewById(R.id.dialog_tv_update);
        mTvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onUpdate();
                }
            }
        });
    }

    public static NewVersionDialog create(Context cxt) {
        return new NewVersionDialog(cxt);
    }

    public NewVersionDialog setTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    /**
     * Resolves the id through the context; an id that does not exist makes getString throw
     * Resources.NotFoundException.
     */
    public NewVersionDialog setTitle(int stringId) {
        mTvTitle.setText(mCxt.getString(stringId));
        return this;
    }

    public NewVersionDialog setContent(String content) {
        mTvContent.setText(content);
        return this;
    }

    public NewVersionDialog setContent(int stringId) {
        mTvContent.setText(mCxt.getString(stringId));
        return this;
    }

    public NewVersionDialog setClickListener(ClickListener mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Callback for the two buttons. With no listener set, a tap only closes the dialog.
     */
    public interface ClickListener {
        void onCancel();

        void onUpdate();
    }
}
