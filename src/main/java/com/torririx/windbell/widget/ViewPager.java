package com.torririx.windbell.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home tab's card pager (layout frag_chat): a plain support ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
