/*
 * Contract for loading earning results by receipt id, looking up and debugging promotions for a
 * result, submitting receipt corrections, and enriching a result's products with
 * product-intelligence data. Loaders return null when nothing can be produced, while the debug,
 * correction and enrichment calls always return a value.
 */
package com.microblink.earnings.lookup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.Activation;
import com.microblink.core.Promotion;
import com.microblink.core.ScanResults;
import com.microblink.core.StringType;
import com.microblink.core.internal.services.Promotions;
import com.microblink.earnings.EarningResults;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Source of scan results with images.
 */
public interface EarningsSource {

  @Nullable
  EarningResults loadResults(@NonNull final String blinkReceiptId);

  @Nullable
  Map<String, EarningResults> loadResultsFor(@NonNull final String... blinkReceiptIds);

  @Nullable
  Promotions findPromotions(@NonNull final ScanResults results, @Nullable final List<String> listOfOptInPromotions, @Nullable final List<Activation> pvpActivations, @Nullable final StringType channel);

  @NonNull
  String debugPromotions(@NonNull final Promotions promotions);

  @NonNull
  String submitCorrections(@NonNull final ScanResults results, @Nullable final List<Promotion> receiptCorrections);

  /**
   * The executor is the one the product-intelligence lookup runs on; the call itself waits for
   * that lookup to finish.
   */
  @NonNull
  ScanResults enrichWithProductIntel(@NonNull final Executor executor, @NonNull final ScanResults results, final int merchantId, final boolean tagSensitiveItems, @Nullable final String countryCode);
}
