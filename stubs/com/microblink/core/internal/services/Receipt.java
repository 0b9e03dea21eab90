/* Stand-in for the vendor's core SDK: an e-receipt as the receipt service sends it. */
package com.microblink.core.internal.services;

import com.microblink.core.Product;
import com.microblink.core.StringType;

import java.util.List;

/**
 * Holds the five values as passed, without copies or null checks.
 */
public final class Receipt {
    private String blinkReceiptId;
    private int bannerId;
    private StringType merchantName;
    private List<Product> products;
    private List<ReceiptImage> images;

    public Receipt(String blinkReceiptId, int bannerId, StringType merchantName, List<Product> products, List<ReceiptImage> images) {
        this.blinkReceiptId = blinkReceiptId;
        this.bannerId = bannerId;
        this.merchantName = merchantName;
        this.products = products;
        this.images = images;
    }

    public String blinkReceiptId() { return blinkReceiptId; }
    public int bannerId() { return bannerId; }
    public StringType merchantName() { return merchantName; }
    public List<Product> products() { return products; }
    public List<ReceiptImage> images() { return images; }
}
