/*
 * Single-method contract for getting web scan results for a receipt id, with null when none can be
 * produced.
 */
package com.microblink.earnings.lookup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.internal.WebScanResults;

import java.io.IOException;

public interface ReceiptResultsSource {
    @Nullable
    WebScanResults fetch(@NonNull final String blinkReceiptId) throws IOException;
}
