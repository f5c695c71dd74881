// Stands in for the kesar library's NoDoubleOnItemClickListener: drops item clicks within 1 s of the last one taken.
package com.kesar.library.listeners;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public abstract class NoDoubleOnItemClickListener implements AdapterView.OnItemClickListener {

    private static final long DELAY = 1000;
    private long mLast;
    private boolean mClicked;

    public abstract void noDoubleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.uptimeMillis();
        if (!mClicked || now - mLast >= DELAY) {
            mClicked = true;
            mLast = now;
            noDoubleItemClick(parent, view, position, id);
        }
    }
}
