/*
 * Fetches stored receipt results and sends scanned results back for correction and promotion
 * qualification, each on an executor that defaults to the SDK's io executor. Fetching clears
 * resultsCache, then fills it with any web scan results keyed by receipt id. A later corrections
 * call for the same receipt id uses the cached banner id instead of the one in the scan results.
 * Corrections runs correct, then qualify, then starts upload and analytics without awaiting them,
 * and resolves with the corrected results. Construction fails unless BlinkReceiptEarningSdk has
 * been initialized, and failures inside the background work are logged and become a null task
 * result rather than a failed task.
 */
package com.microblink.earnings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Activation;
import com.microblink.core.Promotion;
import com.microblink.core.QualifyPromotionMapper;
import com.microblink.core.ScanResults;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TasksCompat;
import com.microblink.core.internal.UnQualifyPromotionsMapper;
import com.microblink.core.internal.WebScanResults;
import com.microblink.core.internal.services.Promotions;
import com.microblink.earnings.cache.ScanCache;
import com.microblink.logcat.LogcatManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * The {@code MissedEarningsClient} fetches receipt results and applies corrections and
 * promotion qualifications to scanned results.
 *
 * <p>It can be initialized the following way:
 *
 * <pre>
 *   {@code
 *
 *   MissedEarningsClient client = new MissedEarningsClient(context);
 *
 *   }
 * </pre>
 *
 * Note: In order to initialize {@code MissedEarningsClient}, you will need to initialize the earnings SDK first.
 *
 * <pre>
 *   {@code
 *
 *   new MissedEarningsClient(context)
 *       .corrections(scanResults)
 *       .addOnSuccessListener(onSuccessListener)
 *       .addOnFailureListener(onFailureListener)
 *       .addOnCompleteListener(onCompleteListener);
 *
 *   }
 * </pre>
 *
 */
public final class MissedEarningsClient {

    /**
     * Performs every fetch, correction, qualification and upload call; built from the application
     * context.
     */
    @NonNull
    public final ScanCache client;

    /**
     * Passed to correctResults on each corrections call, read when the background work runs rather
     * than when corrections is called.
     */
    public boolean filterSensitive = false;

    /**
     * Defaults to US and is sent with each correction request.
     */
    @Nullable
    public String countryCode = "US";

    /**
     * Web scan results from the most recent fetch, keyed by receipt id; synchronized because
     * success listeners write it while corrections reads it on executor threads.
     */
    public final Map<String, WebScanResults> resultsCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Receives the batch result map, where a failed fetch yields null and is ignored by the empty
     * check. Entries with a null EarningResults or null web results are skipped, and keys are the
     * map's own keys, unlike saveWebResult, which keys by the receipt id inside the results.
     */
    public void saveWebResults(Map<String, EarningResults> map) {
        if (CollectionUtils.isNullOrEmpty(map)) {
            return;
        }
        for (Map.Entry<String, EarningResults> entry : map.entrySet()) {
            EarningResults earnings = entry.getValue();
            WebScanResults results;
            if (earnings != null && (results = earnings.webResults) != null) {
                LogcatManager.event().debug(() -> "saving web scan results" + results);
                resultsCache.put(entry.getKey(), results);
            }
        }
    }

    /**
     * Skips a null result from a failed fetch, missing web results and an empty receipt id, so
     * only entries corrections can look up are stored.
     */
    public void saveWebResult(EarningResults earningResults) {
        WebScanResults results;
        if (earningResults == null || (results = earningResults.webResults) == null
                || StringUtils.isNullOrEmpty(results.results().blinkReceiptId())) {
            return;
        }

        LogcatManager.event().debug(() -> "saving web scan results" + results);
        resultsCache.put(results.results().blinkReceiptId(), results);
    }

    /**
     * Constructs the MissedEarningsClient instance.
     *
     * <p>Note: {@code BlinkReceiptEarningSdk} should be initialized first.
     *
     * @param context The context from which the {@link Context#getApplicationContext()}
     * will be retrieved.
     */
    public MissedEarningsClient(@NonNull Context context) {
        // Reads the volatile flag without taking the SDK lock, so an initialize still running on
        // another thread is not waited for.
        if (!BlinkReceiptEarningSdk.initialized) {
            throw new IllegalArgumentException("The SDK has not been initialized, make sure to call BlinkReceiptEarningSdk.initialize() first.");
        }

        client = new ScanCache(Objects.requireNonNull(context).getApplicationContext());
    }

    /**
     * Return the {@code ISO 3166-1 alpha-2} country code.
     */
    @Nullable
    public String countryCode() {
        return countryCode;
    }

    /**
     * Set the corresponding {@code ISO 3166-1 alpha-2} country code.
     *
     * @param code Retailer's country code matching {@code ISO 3166-1 alpha-2} country code.
     */
    @NonNull
    public MissedEarningsClient countryCode(@NonNull String code) {
        this.countryCode = code;
        return this;
    }

    /**
     * True if potentially sensitive data should be filtered out.
     */
    public boolean filterSensitiveData() {
        return filterSensitive;
    }

    /**
     * Set flag for filtering out sensitive products
     *
     * @param filter true if potentially sensitive data should be filtered out.
     */
    @NonNull
    public MissedEarningsClient filterSensitiveProducts(boolean filter) {
        this.filterSensitive = filter;
        return this;
    }

    /**
     * Fetch receipt results by {@code blinkReceiptId}.
     *
     * @param id Blink Receipt id
     */
    @NonNull
    public Task<EarningResults> results(@NonNull String id) {
        return results(ExecutorSupplier.getInstance().io(), id);
    }

    /**
     * Fetch receipts results by batched {@code blinkReceiptIds}.
     *
     * @param ids a list of Blink Receipt ids
     */
    @NonNull
    public Task<Map<String, EarningResults>> results(@NonNull String... ids) {
        return results(ExecutorSupplier.getInstance().io(), ids);
    }

    /**
     * Fetch receipt results by {@code blinkReceiptId}.
     *
     * @param executor executor instance used for the network call
     * @param id Blink Receipt id
     */
    @NonNull
    public Task<EarningResults> results(@NonNull Executor executor, @NonNull String id) {
        // Cleared when the call is made, before the fetch runs, so only the latest fetch can steer
        // corrections; single and batch fetches wipe each other's entries.
        resultsCache.clear();
        return TasksCompat.INSTANCE.call(
            executor,
            () -> {
                // Exceptions are logged and produce a successful task with a null result, so
                // callers must check for null rather than rely on a failure listener.
                try {
                    return client.loadEarningResults(id);
                } catch (Exception exception) {
                    LogcatManager.event().exception(() -> exception);
                    return null;
                }
            }
        ).addOnSuccessListener(this::saveWebResult);
    }

    /**
     * Fetch receipts results by batched {@code blinkReceiptIds}.
     *
     * @param executor executor instance used for the network call
     * @param ids a list of Blink Receipt ids
     */
    @NonNull
    public Task<Map<String, EarningResults>> results(@NonNull Executor executor, @NonNull String... ids) {
        // Same clearing rule as the single-id overload: the previous fetch's entries are dropped
        // before this batch runs.
        resultsCache.clear();
        return TasksCompat.INSTANCE.call(
            executor,
            () -> {
                try {
                    return client.loadAllResults(ids);
                } catch (Exception exception) {
                    LogcatManager.event().exception(() -> exception);
                    return null;
                }
            }
        ).addOnSuccessListener(this::saveWebResults);
    }

    /**
     * Upload a scanned result for any further corrections on the results.
     *
     * @param scanResults scan result which contains the common results data.
     * {@link #results}
     * @param clientIds promotion client ids for qualify promotions
     * @param activations list of registered {@code Activation} for qualify promotions
     */
    @NonNull
    public Task<ScanResults> corrections(@NonNull ScanResults scanResults, @Nullable List<String> clientIds,
            @Nullable List<Activation> activations) {
        return corrections(ExecutorSupplier.getInstance().io(), scanResults, clientIds, activations);
    }

    /**
     * Upload a scanned result for any further corrections on the results.
     *
     * @param scanResults scan result which contains the common results data.
     * {@link #results}
     * @param clientIds promotion client ids for qualify promotions
     */
    @NonNull
    public Task<ScanResults> corrections(@NonNull ScanResults scanResults, @Nullable List<String> clientIds) {
        return corrections(ExecutorSupplier.getInstance().io(), scanResults, clientIds, null);
    }

    /**
     * Upload a scanned result for any further corrections on the results.
     *
     * @param scanResults scan result which contains the common results data.
     * {@link #results}
     */
    @NonNull
    public Task<ScanResults> corrections(@NonNull ScanResults scanResults) {
        return corrections(ExecutorSupplier.getInstance().io(), scanResults, null, null);
    }

    /**
     * Upload a scanned result for any further corrections on the results.
     *
     * @param executor executor instance used for the network call
     * @param scanResults scan result which contains the common results data.
     * {@link #results}
     */
    @NonNull
    public Task<ScanResults> corrections(@NonNull Executor executor, @NonNull ScanResults scanResults) {
        return corrections(executor, scanResults, null, null);
    }

    /**
     * Upload a scanned result for any further corrections on the results.
     *
     * @param executor executor instance used for the network call
     * @param scanResults scan result which contains the common results data.
     * {@link #results}
     * @param clientIds promotion client ids for qualify promotions
     * @param activations list of registered {@code Activation} for qualify promotions
     */
    @NonNull
    public Task<ScanResults> corrections(
        @NonNull Executor executor,
        @NonNull ScanResults scanResults,
        @Nullable List<String> clientIds,
        @Nullable List<Activation> activations
    ) {
        return TasksCompat.INSTANCE.call(
                executor,
                () -> {
                    try {
                        // The scan's banner id is the default merchant id, and a cached web result
                        // for the same receipt id overrides it; for example, a scan banner of 12
                        // with a cached web banner of 40 sends 40.
                        int merchantId = scanResults.retailerId().bannerId();
                        final String blinkReceiptId = scanResults.blinkReceiptId();
                        if (resultsCache.containsKey(blinkReceiptId)) {
                            WebScanResults results = resultsCache.get(blinkReceiptId);
                            // The null check also covers an entry cleared between containsKey and
                            // get by a concurrent fetch.
                            if (results != null) {
                                merchantId = results.bannerId();
                            }
                        }
                        final ScanResults result = client.applyProductIntel(
                                executor,
                                scanResults,
                                merchantId,
                                filterSensitive,
                                countryCode
                        );

                        // Qualification works on the corrected results and their channel; a null
                        // reply returns the corrected results unchanged, with no upload or report.
                        final Promotions promotions = client.fetchPromotions(result, clientIds, activations, result.channel());
                        if (promotions == null) {
                            return result;
                        }

                        // The qualified list from correction is kept before being overwritten, so
                        // uploadCorrections receives both the new results and that earlier list.
                        final List<Promotion> previouslyQualified = result.qualified();

                        // The mapped promotions replace both lists on the same object that is
                        // returned to the caller.
                        result
                                .qualified(new QualifyPromotionMapper().transform(promotions.qualified()))
                                .unqualified(new UnQualifyPromotionsMapper().transform(promotions.unqualified()));

                        // Upload and promotion reporting run as separate tasks on the same
                        // executor; neither is awaited before the corrected results are returned.
                        final Task<?> upload = TasksCompat.INSTANCE.call(
                                executor,
                                () -> client.submitCorrections(result, previouslyQualified)
                        );

                        final Task<?> analytics = TasksCompat.INSTANCE.call(
                                executor,
                                () -> client.describePromotions(promotions)
                        );

                        // Only logs: a String returned by either task goes to debug output, while
                        // a failed task makes getResult throw, which is logged and ends the loop.
                        Tasks.whenAllComplete(upload, analytics)
                            .addOnSuccessListener(tasks -> {
                                try {
                                    for (final Task<?> task : tasks) {
                                        final Object returns = task.getResult();
                                        if (returns instanceof String) {
                                            LogcatManager.event().debug(() -> (String) returns);
                                        }
                                    }
                                } catch (Exception exception) {
                                    LogcatManager.event().exception(() -> exception);
                                }
                            })
                            .addOnFailureListener(exception -> {
                                LogcatManager.event().exception(() -> exception);
                            });

                        return result;
                    } catch (Exception exception) {
                        // Any failure in correction or qualification is logged and resolves the
                        // task with null instead of failing it.
                        LogcatManager.event().exception(() -> exception);
                        return null;
                    }
                }
        );
    }

}
