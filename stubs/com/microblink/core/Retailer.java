/* Stand-in for the vendor's core SDK: the retailer that ScanResults.retailerId() names. */
package com.microblink.core;

public final class Retailer {
    private int bannerId;

    public Retailer(int bannerId) {
        this.bannerId = bannerId;
    }

    public int bannerId() {
        return bannerId;
    }
}
