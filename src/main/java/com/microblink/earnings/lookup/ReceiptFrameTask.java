/*
 * Fetches one receipt image as a bitmap through a receipt service and pairs it with its position,
 * so it can run on an executor. Any failure is logged and becomes a null result instead of an
 * exception. Callers therefore see null both for a missing frame and for an error.
 */
package com.microblink.earnings.lookup;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.microblink.core.internal.services.ReceiptService;
import com.microblink.core.internal.services.ReceiptServiceImpl;
import com.microblink.logcat.LogcatManager;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class ReceiptFrameTask implements Callable<Pair<Integer, Bitmap>> {
    public final int index;
    @NonNull
    public final String imageUrl;
    @NonNull
    public final ReceiptService service;

    public ReceiptFrameTask(final int index, @NonNull final String imageUrl) {
        this.imageUrl = Objects.requireNonNull(imageUrl);
        this.index = index;
        // Each task creates its own service instance instead of sharing one.
        this.service = new ReceiptServiceImpl();
    }

    @Nullable
    @Override
    public Pair<Integer, Bitmap> call() throws Exception {
        try {
            final Bitmap frame = this.service.frame(this.imageUrl);
            if (frame == null) return null;
            return new Pair<>(this.index, frame);
        } catch (final Exception e) {
            LogcatManager.event().exception(() -> e);
            return null;
        }
    }
}
