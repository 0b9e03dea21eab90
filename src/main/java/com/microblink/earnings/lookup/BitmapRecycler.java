/*
 * Recycles the given bitmap, returns quietly on null, and logs rather than propagates any
 * exception thrown by recycle.
 */
package com.microblink.earnings.lookup;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.microblink.logcat.LogcatManager;

public final class BitmapRecycler {

    public static void recycle(@Nullable final Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        try {
            bitmap.recycle();
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
        }
    }
}
