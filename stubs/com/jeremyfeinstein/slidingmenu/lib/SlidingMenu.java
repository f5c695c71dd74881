// Stands in for the SlidingMenu library's SlidingMenu: a FrameLayout with the menu (behind) view
// under the content (above) view. showMenu()/toggle() slide the content right, leaving
// behindOffset of it in view, and reveal the menu; showContent() or a tap on the content
// hides it. With sliding enabled in TOUCHMODE_FULLSCREEN a swipe right opens it and a swipe left
// closes it, except on ignored views. The canvas transformers draw the two views open or shut.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final List<View> mIgnoredViews = new ArrayList<>();
    private CanvasTransformer mBehindTransformer, mAboveTransformer;
    private boolean mShowing, mSlidingEnabled = true, mIgnoreGesture, mSwiped;
    private int mTouchMode = TOUCHMODE_FULLSCREEN, mBehindOffset;
    private float mBehindScrollScale, mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind.setVisibility(INVISIBLE);
    }

    /** Used by SlidingFragmentActivity. */
    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public View getMenu() {
        return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
    }

    public void showMenu() {
        setShowing(true);
    }

    public void showContent() {
        setShowing(false);
    }

    public void toggle() {
        setShowing(!mShowing);
    }

    private void setShowing(boolean showing) {
        mShowing = showing;
        mBehind.setVisibility(showing ? VISIBLE : INVISIBLE);
        mAbove.setTranslationX(showing ? Math.max(0, getWidth() - mBehindOffset) : 0);
        invalidate();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    /** The menu spans the width less this much, which stays showing of the content. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
        mBehind.requestLayout();
        if (mShowing) {
            setShowing(true);
        }
    }

    /** Kept; the menu is shown at rest (open or shut), where the scale has no effect. */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        mBehindTransformer = t;
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        mAboveTransformer = t;
    }

    /** Touches that start on this view never slide the menu. */
    public void addIgnoredView(View v) {
        mIgnoredViews.add(v);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setShowing(mShowing);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer t = child == mBehind ? mBehindTransformer : mAboveTransformer;
        if (t == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int save = canvas.save();
        t.transformCanvas(canvas, mShowing ? 1 : 0);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mIgnoreGesture = onIgnoredView(e);
            mSwiped = false;
            // a touch on the strip of content beside the open menu is this view's: a tap closes it
            return mShowing && mDownX >= mAbove.getTranslationX();
        }
        return e.getAction() == MotionEvent.ACTION_MOVE && swipe(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            swipe(e);
        } else if (e.getAction() == MotionEvent.ACTION_UP && !mSwiped && mShowing
                && mDownX >= mAbove.getTranslationX()) {
            showContent();
        }
        return true;
    }

    /** Once a gesture: a swipe right opens the menu, a swipe left shuts it. */
    private boolean swipe(MotionEvent e) {
        float dx = e.getX() - mDownX;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
        if (mSwiped || !mSlidingEnabled || mIgnoreGesture || mTouchMode != TOUCHMODE_FULLSCREEN
                || (mShowing ? dx > -slop : dx < slop)) {
            return false;
        }
        mSwiped = true;
        toggle();
        return true;
    }

    private boolean onIgnoredView(MotionEvent e) {
        Rect r = new Rect();
        for (View v : mIgnoredViews) {
            if (v.isShown() && v.getGlobalVisibleRect(r) && r.contains((int) e.getRawX(), (int) e.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
