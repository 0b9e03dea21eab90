/*
 * Looks up a receipt by id, maps it to web scan results, and saves the receipt's images under a
 * folder named after it before returning. fetch drives the work: it clears that folder, then
 * passes the image list to downloadImages. downloadImages starts one download-and-write task per
 * image on the I/O executor and returns the tasks, and fetch waits on them for up to 15 seconds.
 * Results are returned whether or not every image was written in time. Errors along the way are
 * logged and turn into null instead of propagating.
 */
package com.microblink.earnings.lookup;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.ScanResults;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TasksCompat;
import com.microblink.core.internal.WebScanResults;
import com.microblink.core.internal.WebScanResultsMapper;
import com.microblink.core.internal.services.Receipt;
import com.microblink.core.internal.services.ReceiptImage;
import com.microblink.core.internal.services.ReceiptInfo;
import com.microblink.core.internal.services.ReceiptService;
import com.microblink.logcat.LogcatManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;

public final class ReceiptResultsLoader implements ReceiptResultsSource {
    @NonNull
    public final Context context;
    @NonNull
    public final ReceiptService receiptService;

    public ReceiptResultsLoader(@NonNull final Context context,
                                @NonNull final ReceiptService receiptService) {
        // Only the application context is kept, so the loader holds no reference to a
        // shorter-lived context.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.receiptService = Objects.requireNonNull(receiptService);
    }

    /**
     * Returns one task per image with a non-empty URL, in index order. Returns null when the list
     * is null or empty, or when reading a URL throws. The list passed in is sorted in place. Each
     * task resolves to a position-and-bitmap pair, or null when no frame was fetched. The position
     * is the list index after sorting, not the image's own index value, and it ends up in the file
     * name.
     */
    @Nullable
    public List<Task<Pair<Integer, Bitmap>>> downloadImages(@NonNull final String receiptId,
                                                            @NonNull final File receiptDirectory,
                                                            @Nullable final List<ReceiptImage> receiptImages) {
        try {
            if (CollectionUtils.isNullOrEmpty(receiptImages)) return null;
            try {
                // A sort failure is only logged, and downloads then follow the list's existing
                // order.
                Collections.sort(receiptImages, new Comparator<ReceiptImage>() {
                    @Override
                    public int compare(ReceiptImage receiptImage, ReceiptImage t1) {
                        return Integer.compare(receiptImage.index(), t1.index());
                    }
                });
            } catch (Exception e) {
                LogcatManager.event().exception(() -> e);
            }
            final Executor executor = ExecutorSupplier.getInstance().io();
            final List<Task<Pair<Integer, Bitmap>>> tasks = new ArrayList<>();
            // Images with an empty URL are skipped but still use up a position, so the positions
            // in file names can have gaps.
            for (int index = 0; index < receiptImages.size(); index++) {
                final String imageURL;
                try {
                    imageURL = receiptImages.get(index).imageUrl();
                    if (StringUtils.isNullOrEmpty(imageURL)) continue;
                } catch (Exception e) {
                    LogcatManager.event().exception(() -> e);
                    // A failure reading any URL abandons the whole batch: tasks already started
                    // keep running but are not returned.
                    return null;
                }
                try {
                    // The task added ends once the image is written, so callers that wait on it
                    // find the file on disk.
                    tasks.add(TasksCompat.INSTANCE.call(executor, new ReceiptFrameTask(index, imageURL)).onSuccessTask(
                            executor,
                            pair -> {
                                // A null pair from the frame task passes through unchanged, so the
                                // chained task still succeeds.
                                if (pair == null) return Tasks.forResult(pair);
                                Bitmap bitmap = null;
                                // The bitmap is recycled after writing, on both success and
                                // failure, so it must not be used after this continuation runs.
                                try {
                                    bitmap = pair.second;
                                    if (bitmap == null) return Tasks.forResult(pair);
                                    // The mkdirs result is not checked; if the folder cannot be
                                    // made, the write below throws and the error is logged.
                                    final File imageDirectory = new File(receiptDirectory.getAbsolutePath(), ScanDirectories.imagesSubdir);
                                    imageDirectory.mkdirs();
                                    final int width = bitmap.getWidth();
                                    final int height = bitmap.getHeight();
                                    // For receipt "r1" and an 800x600 frame at position 2, the
                                    // name is "r1_web_<nanoTime>_0_800_600_2.jpg". The nanosecond
                                    // timestamp keeps repeated writes from landing in the same
                                    // file, which the appending sink would otherwise extend.
                                    final String imageName = receiptId + "_" + "web" + "_" + System.nanoTime() + "_" + "0" + "_" + width + "_" + height + "_" + pair.first + ".jpg";
                                    // The JPEG is written at quality 100, and try-with-resources
                                    // closes the sink before the bitmap is recycled.
                                    try (BufferedSink bufferedSink = Okio.buffer(Okio.appendingSink(new File(imageDirectory.getAbsolutePath(), imageName)))) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedSink.outputStream());
                                    }
                                    BitmapRecycler.recycle(bitmap);
                                } catch (Exception e) {
                                    LogcatManager.event().exception(() -> e);
                                    BitmapRecycler.recycle(bitmap);
                                }
                                // Write errors are swallowed above, so the task still succeeds
                                // with the pair; the failure listener sees only errors that escape
                                // the chain.
                                return Tasks.forResult(pair);
                            }
                    ).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LogcatManager.event().exception(() -> e);
                        }
                    }));
                } catch (Exception e) {
                    // A failure while building one image's task is logged, and only that image is
                    // skipped.
                    LogcatManager.event().exception(() -> e);
                }
            }
            return tasks;
        } catch (final Exception e) {
            LogcatManager.event().exception(() -> e);
            return null;
        }
    }

    @Nullable
    @Override
    public WebScanResults fetch(@NonNull final String blinkReceiptId) throws IOException {
        try {
            final File scansDir = ScanDirectories.scansDir(this.context);
            scansDir.mkdirs();
            WebScanResults results;
            // A missing info record or a missing receipt inside it both yield null before anything
            // is written.
            final ReceiptInfo receiptInfo = this.receiptService.information(blinkReceiptId);
            final Receipt receipt = receiptInfo != null ? receiptInfo.receipt() : null;
            if (receipt == null) return null;
            results = new WebScanResultsMapper(DateUtils.now()).transform(receipt);
            final ScanResults scanResults = results != null ? results.results() : null;
            final String receiptId = scanResults != null ? scanResults.blinkReceiptId() : null;
            // Without a mapped receipt id there is nothing to name the folder, so null is
            // returned.
            if (StringUtils.isNullOrEmpty(receiptId)) return null;
            // The File(parent, child) constructor treats the leading separator as relative, so the
            // folder still lands inside scansDir.
            final File receiptDirectory = new File(scansDir.getAbsolutePath(), File.separator + scanResults.blinkReceiptId());
            // Old contents are deleted so that images from an earlier fetch of the same receipt do
            // not sit beside the new ones.
            if (receiptDirectory.exists()) {
                IOUtils.deleteContentsWithDirectory(receiptDirectory);
            }
            receiptDirectory.mkdirs();
            final List<ReceiptImage> receiptImages = receipt.images();
            // A receipt with no images returns its results with an empty folder.
            if (CollectionUtils.isNullOrEmpty(receiptImages)) return results;
            final List<Task<Pair<Integer, Bitmap>>> tasks = this.downloadImages(receiptId, receiptDirectory, receiptImages);
            if (CollectionUtils.isNullOrEmpty(tasks)) return results;

            try {
                // whenAllComplete finishes once every task ends, whether it succeeded or failed. A
                // timeout is only logged, and results come back while writes may still be running.
                // On the main thread Tasks.await throws, so that case is likewise only logged and
                // nothing is awaited.
                Tasks.await(Tasks.whenAllComplete(tasks), 15, TimeUnit.SECONDS);
            } catch (final Exception e) {
                LogcatManager.event().exception(() -> e);
            }
            return results;
        } catch (final Exception e) {
            // Any other error, including an IOException from the service, is logged and returns
            // null, so no exception leaves this body.
            LogcatManager.event().exception(() -> e);
            return null;
        }
    }
}
