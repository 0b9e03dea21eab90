/* Stand-in for the vendor's core SDK: the receipt service's answer for one e-receipt id. */
package com.microblink.core.internal.services;

public final class ReceiptInfo {
    private Receipt receipt;

    public ReceiptInfo(Receipt receipt) {
        this.receipt = receipt;
    }

    public Receipt receipt() { return receipt; }
}
