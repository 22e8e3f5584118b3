package com.telratro.magoesyllabaire.fragment;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Bitmaps kept in memory for the quiz screens, emptied when the quiz closes.
 */
public class BitmapImageCache {

    private static final HashMap<String, Bitmap> mBitmapCache = new HashMap<String, Bitmap>();

    public static void clearCache() {
        mBitmapCache.clear();
    }
}
