// Stands in for the kesar library's ClipImageLayout: shows a bitmap; clipRect() returns its middle square.
package com.kesar.library.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ClipImageLayout extends FrameLayout {

    private final ImageView mImageView;
    private Bitmap mBitmap;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
    }

    /** A new bitmap: the largest square centred in the shown one. */
    public Bitmap clipRect() {
        int w = mBitmap.getWidth(), h = mBitmap.getHeight(), side = Math.min(w, h);
        return Bitmap.createBitmap(mBitmap, (w - side) / 2, (h - side) / 2, side, side);
    }
}
