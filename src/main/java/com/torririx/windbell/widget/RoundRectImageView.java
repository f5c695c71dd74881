package com.torririx.windbell.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.kymjs.kjframe.widget.RoundImageView;

/**
 * The round portrait of the side menu, the main title bar and the listener page.
 */
public class RoundRectImageView extends RoundImageView {

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
