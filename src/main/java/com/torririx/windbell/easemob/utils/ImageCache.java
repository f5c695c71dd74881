package com.torririx.windbell.easemob.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded chat images keyed by file path, using an eighth of the heap.
 */
public class ImageCache extends LruCache<String, Bitmap> {

    private static final ImageCache INSTANCE = new ImageCache();

    private ImageCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
