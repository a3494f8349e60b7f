/*
 * Reads a file's size without decoding its pixels, then decodes it once with a power-of-two sample
 * size picked so both sides fit the screen. One instance is kept for the process, and it holds the
 * application context.
 */
package com.teltario.draw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes image files for the board and the image activities.
 */
public class BitmapLoad {
    public enum LoadType {
        /**
         * Scaled down by a power of two until it fits the screen.
         */
        Sampled,
    }

    public static class LoadResult {
        public boolean successed = false;
        public Bitmap bitmap = null;
    }

    private static BitmapLoad sInstance = null;
    private final Context mContext;

    private BitmapLoad(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BitmapLoad getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BitmapLoad(context);
        }
        return sInstance;
    }

    /**
     * successed is false for a missing or undecodable file.
     */
    public LoadResult loadBitmapByPath(String path, LoadType loadType) {
        LoadResult result = new LoadResult();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds of zero or less mean nothing could be read, so the result stays unsuccessful with
        // no bitmap.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return result;
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // Example: a 4000x3000 file on a 1080x1920 screen: 4000 > 1080 at size 1 and 2000 > 1080
        // at size 2, so the size is 4, giving 1000x750; integer division rounds down.
        while (options.outWidth / sampleSize > metrics.widthPixels || options.outHeight / sampleSize > metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        result.bitmap = BitmapFactory.decodeFile(path, options);
        result.successed = result.bitmap != null;
        return result;
    }
}
