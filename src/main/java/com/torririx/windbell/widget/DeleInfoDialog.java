/*
 * Shows a dialog whose only content is a plain text view labelled 删除, built in code rather than
 * from a layout; tapping the text calls the registered listener.
 */
package com.torririx.windbell.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A one-button "删除" (delete) dialog over a collected article; a tap calls the listener.
 */
public class DeleInfoDialog extends Dialog {

    private DeleteInfoInterface mListener;

    public DeleInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        TextView tv = new TextView(context);
        tv.setText("删除");
        tv.setTextSize(16);
        // Padding values are pixels, so the touch area does not scale with screen density.
        tv.setPadding(40, 20, 40, 20);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setClicklistener does nothing, and the dialog does not dismiss
                // itself, so the listener must do that.
                if (mListener != null) {
                    mListener.deleteInfo();
                }
            }
        });
        setContentView(tv);
    }

    public void setClicklistener(DeleteInfoInterface listener) {
        mListener = listener;
    }

    public interface DeleteInfoInterface {
        void deleteInfo();
    }
}
