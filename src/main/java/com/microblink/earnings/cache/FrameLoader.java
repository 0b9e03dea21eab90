/*
 * Loads one receipt frame from a path as a Bitmap through ReceiptServiceImpl and pairs it with the
 * page index given at construction. As a Callable it can be submitted to an executor, and the
 * index in each Pair lets the caller match results to pages.
 */
package com.microblink.earnings.cache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.microblink.core.internal.services.ReceiptServiceImpl;
import com.microblink.logcat.LogcatManager;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class FrameLoader implements Callable<Pair<Integer, Bitmap>> {
    public final int pageIndex;
    @NonNull
    public final String path;
    @NonNull
    public final ReceiptServiceImpl receiptService;

    public FrameLoader(
        int pageIndex,
        @NonNull String path
    ) {
        this.path = Objects.requireNonNull(path);
        this.pageIndex = pageIndex;
        // Each loader creates its own ReceiptServiceImpl instance.
        receiptService = new ReceiptServiceImpl();
    }

    @Override
    @Nullable
    public final Pair<Integer, Bitmap> call() throws Exception {
        try {
            Bitmap image = this.receiptService.frame(this.path);
            // A null frame and a thrown exception both end in null, so callers must check for null
            // and cannot tell the two apart.
            if (image == null) {
                return null;
            }
           return new Pair<>(
                   this.pageIndex,
                   image
           );
        } catch (Exception ex) {
            LogcatManager.event().exception(() -> ex);
        }
        return null;
    }
}
