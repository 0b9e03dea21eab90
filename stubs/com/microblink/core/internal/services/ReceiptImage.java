/* Stand-in for the vendor's core SDK: one image of an e-receipt, with its page index. */
package com.microblink.core.internal.services;

public final class ReceiptImage {
    private int index;
    private String imageUrl;

    public ReceiptImage(int index, String imageUrl) {
        this.index = index;
        this.imageUrl = imageUrl;
    }

    public int index() { return index; }
    public String imageUrl() { return imageUrl; }
}
