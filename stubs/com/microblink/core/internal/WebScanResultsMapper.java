/* Stand-in for the vendor's core SDK: maps an e-receipt from the receipt service to WebScanResults. */
package com.microblink.core.internal;

import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.internal.services.Receipt;

import java.util.Date;

public final class WebScanResultsMapper {
    private final Date now;

    public WebScanResultsMapper(Date now) {
        this.now = now;
    }

    public WebScanResults transform(Receipt receipt) {
        ScanResults results = new ScanResults()
                .blinkReceiptId(receipt.blinkReceiptId())
                .retailerId(new Retailer(receipt.bannerId()))
                .merchantName(receipt.merchantName())
                .products(receipt.products())
                .submissionDate(now);
        return new WebScanResults(results, receipt.bannerId());
    }
}
