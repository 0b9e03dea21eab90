/*
 * Fetches a shared e-receipt by id from the receipt service, maps it into web scan results, and
 * saves the receipt's images as JPEG files in a per-receipt folder under the app's internal files
 * directory. fetchWebScanResults drives the flow: it resolves the receipt, clears that receipt's
 * folder, then hands the image list to downloadImages and blocks for up to fifteen seconds while
 * the returned tasks finish. downloadImages sorts the images by index, starts one FrameLoader task
 * per image that has a URL on the shared IO executor, and writes each decoded bitmap from a
 * success continuation on the same executor. Errors are logged rather than thrown, so callers see
 * null or partial results instead of exceptions.
 */
package com.microblink.earnings.cache;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.android.gms.tasks.SuccessContinuation;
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
import com.microblink.core.internal.services.ReceiptServiceImpl;
import com.microblink.earnings.lookup.BitmapRecycler;
import com.microblink.logcat.LogcatManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;

public final class WebScanLoader {

    @NonNull
    public final Context context;

    @NonNull
    public final ReceiptService receiptService;

    public WebScanLoader(@NonNull Context context, @NonNull ReceiptServiceImpl receiptService) {
        // Only the application context is kept, so an activity or service passed in is not held
        // for the loader's lifetime.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.receiptService = receiptService;
    }

    @Nullable
    public final WebScanResults fetchWebScanResults(@NonNull String eReceiptSharingId) throws IOException {
        try {
            final File dirScans = new File(context.getFilesDir(), "/microblink/internal/scans");
            dirScans.mkdirs();

            final ReceiptInfo receiptInfo = receiptService.information(eReceiptSharingId);
            final Receipt apiReceipt = receiptInfo == null ? null : receiptInfo.receipt();
            if (apiReceipt == null) {
                return null;
            }

            final WebScanResults res = new WebScanResultsMapper(DateUtils.now()).transform(apiReceipt);
            final ScanResults scanResults = res == null ? null : res.results();
            final String receiptId = scanResults == null ? null : scanResults.blinkReceiptId();
            // The receipt id names the image folder and prefixes every file name, so without it
            // nothing can be stored and null is returned even though results were mapped.
            if (StringUtils.isNullOrEmpty(receiptId)) {
                return null;
            }

            final File currentDirScan = new File(dirScans.getAbsolutePath(), File.separator + scanResults.blinkReceiptId());
            // Any earlier download for the same receipt is wiped first, so a refetch never mixes
            // old and new image files.
            if (currentDirScan.exists()) {
                IOUtils.deleteContentsWithDirectory(currentDirScan);
            }
            currentDirScan.mkdirs();

            final List<ReceiptImage> images = apiReceipt.images();
            // With no images the mapped results are returned at once, and the freshly created
            // empty folder is left in place.
            if (CollectionUtils.isNullOrEmpty(images)) {
                return res;
            }

            final ArrayList<Task<?>> tasks = downloadImages(receiptId, currentDirScan, images);
            if (CollectionUtils.isNullOrEmpty(tasks)) {
                return res;
            }
            // A failed or timed-out wait for the images still returns the results
            try {
                // whenAllComplete finishes once every task has either succeeded or failed; await
                // throws after 15 seconds or on interruption, and unfinished work keeps running in
                // the background.
                Tasks.await(Tasks.whenAllComplete(tasks), 15, TimeUnit.SECONDS);
            } catch (Exception e) {
                LogcatManager.event().exception(() -> e);
            }

            return res;
        } catch (Exception e) {
            // Any other failure, including a service error, is logged and becomes a null result
            // rather than an IOException.
            LogcatManager.event().exception(() -> e);
        }
        return null;
    }

    @Nullable
    public static ArrayList<Task<?>> downloadImages(@NonNull String receiptId, @NonNull File dstDirectory, @Nullable List<ReceiptImage> receiptImages) {
        try {
            if (CollectionUtils.isNullOrEmpty(receiptImages)) {
                return null;
            }

            try {
                // Sorting mutates the caller's list; an unmodifiable list or a null element makes
                // it throw, which is only logged, and processing continues in whatever order the
                // list then has.
                Collections.sort(receiptImages, new ImageIndexComparator());
            } catch (Exception e) {
                LogcatManager.event().exception(() -> {
                    return e;
                });
            }

            final Executor pool = ExecutorSupplier.getInstance().io();
            final ArrayList<Task<?>> tasks = new ArrayList<>();
            // i counts positions in the sorted list, not the image's own index, and skipped images
            // still use up a position; if position 1 has no URL, loaders get 0 and 2.
            for (int i = 0; i < receiptImages.size(); i++) {
                final String url = receiptImages.get(i).imageUrl();
                if (StringUtils.isNullOrEmpty(url)) {
                    continue;
                }

                try {
                    final Task<Pair<Integer, Bitmap>> getImageTask = TasksCompat.INSTANCE.call(pool, new FrameLoader(i, url));
                    // The success continuation also runs on the IO pool, so compression and file
                    // writing stay off the calling thread.
                    final Task<Pair<Integer, Bitmap>> downloadAsFileTask = getImageTask.onSuccessTask(pool, new SuccessContinuation<Pair<Integer, Bitmap>, Pair<Integer, Bitmap>>() {
                        @NonNull
                        @Override
                        public Task<Pair<Integer, Bitmap>> then(Pair<Integer, Bitmap> pair) {
                            Bitmap bp = null;
                            try {
                                // A null pair or bitmap means there is nothing to save, so the
                                // continuation returns without writing.
                                if (pair == null) {
                                    return Tasks.forResult(pair);
                                }
                                bp = pair.second;
                                if (bp == null) {
                                    return Tasks.forResult(pair);
                                }

                                final File captureFolder = new File(dstDirectory.getAbsolutePath(), ImagePaths.IMAGES_DIR);
                                captureFolder.mkdirs();

                                final int width = bp.getWidth();
                                final int height = bp.getHeight();
                                // nanoTime keeps names distinct when two images share size and
                                // pair value; e.g. receipt r1, a 1080x1920 bitmap and nanoTime
                                // 5000 give r1_web_5000_0_1080_1920_ followed by pair.first and
                                // .jpg.
                                final String fileName = receiptId + "_" + "web" + "_" + System.nanoTime() + "_" + "0" + "_" + (width + "_" + height + "_" + pair.first) + ".jpg";
                                final File imageFile = new File(captureFolder.getAbsolutePath(), fileName);

                                // appendingSink adds to an existing file rather than truncating
                                // it, so the nanoTime in the name is what keeps each write in its
                                // own file.
                                try (BufferedSink sink = Okio.buffer(Okio.appendingSink(imageFile))) {
                                    bp.compress(Bitmap.CompressFormat.JPEG, 100, sink.outputStream());
                                }

                                BitmapRecycler.recycle(bp);
                            } catch (Exception e) {
                                LogcatManager.event().exception(() -> {
                                    return e;
                                });
                                // The bitmap goes to BitmapRecycler both after a successful write
                                // and here after a failure, so each bitmap reaching this
                                // continuation is passed on either way.
                                BitmapRecycler.recycle(bp);
                            }
                            return Tasks.forResult(pair);
                        }
                    }).addOnFailureListener(new FailureLogger());

                    // onSuccessTask's task ends once the file is written, so the caller waits on
                    // the writes, and load failures pass on to FailureLogger.
                    tasks.add(downloadAsFileTask);
                } catch (Exception e) {
                    // A failure to start one image is logged and the loop moves on, so the list
                    // can be shorter than the image count.
                    LogcatManager.event().exception(() -> {
                        return e;
                    });
                }
            }

            return tasks;
        } catch (Exception e) {
            LogcatManager.event().exception(() -> {
                return e;
            });
        }
        return null;
    }
}
