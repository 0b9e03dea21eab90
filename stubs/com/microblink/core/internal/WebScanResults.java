/* Stand-in for the vendor's core SDK: scan results built from an e-receipt, with its banner id. */
package com.microblink.core.internal;

import com.microblink.core.ScanResults;

public final class WebScanResults {
    private final ScanResults results;
    private final int bannerId;

    public WebScanResults(ScanResults results, int bannerId) {
        this.results = results;
        this.bannerId = bannerId;
    }

    public ScanResults results() { return results; }
    public int bannerId() { return bannerId; }

    @Override
    public String toString() {
        return "WebScanResults{" + results.blinkReceiptId() + ", banner " + bannerId + "}";
    }
}
