// Stands in for the kesar library's DoubleOnClickListener: onDoubleClick on a second click within 300 ms.
package com.kesar.library.listeners;

import android.os.SystemClock;
import android.view.View;

public abstract class DoubleOnClickListener implements View.OnClickListener {

    private static final long DELAY = 300;
    private long mLast;
    private boolean mPending;

    public abstract void onDoubleClick(View view);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mPending && now - mLast <= DELAY) {
            mPending = false;
            onDoubleClick(v);
        } else {
            mPending = true;
            mLast = now;
        }
    }
}
