/*
 * Stand-in for Umeng's share image (com.umeng.socialize.media.UMImage): an image given by its
 * address or as a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String mUrl;
    private final Bitmap mBitmap;

    public UMImage(Context context, String url) {
        mUrl = url;
        mBitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mUrl = null;
        mBitmap = bitmap;
    }

    @Override
    public String toString() {
        return mBitmap != null ? "bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() : "url " + mUrl;
    }
}
