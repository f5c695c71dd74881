// Stand-in for org.kymjs.kjframe.KJBitmap: shows network images through Glide.
package org.kymjs.kjframe;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Hands each display call to Glide, with a zero resource id meaning no placeholder or error image;
 * a view that is not an ImageView gets the placeholder, error or loaded drawable set as its
 * background.
 */
public class KJBitmap {

    public void display(View view, String url) {
        show(view, url, 0, 0);
    }

    public void displayWithLoadBitmap(View view, String url, int loadBitmap) {
        show(view, url, loadBitmap, 0);
    }

    public void displayWithErrorBitmap(View view, String url, int errorBitmap) {
        show(view, url, 0, errorBitmap);
    }

    public void displayLoadAndErrorBitmap(View view, String url, int loadBitmap, int errorBitmap) {
        show(view, url, loadBitmap, errorBitmap);
    }

    /** The default shows while loading and when the image cannot be had. */
    public void displayCacheOrDefult(View view, String url, int defaultBitmap) {
        show(view, url, defaultBitmap, defaultBitmap);
    }

    /** Into an ImageView's image, else into the view's background. */
    private static void show(final View view, String url, int loadBitmap, int errorBitmap) {
        DrawableRequestBuilder<String> request = Glide.with(view.getContext()).load(url);
        if (loadBitmap != 0) {
            request = request.placeholder(loadBitmap);
        }
        if (errorBitmap != 0) {
            request = request.error(errorBitmap);
        }
        if (view instanceof ImageView) {
            request.into((ImageView) view);
            return;
        }
        request.into(new ViewTarget<View, GlideDrawable>(view) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                view.setBackground(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                view.setBackground(errorDrawable);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                view.setBackground(resource);
            }
        });
    }
}
