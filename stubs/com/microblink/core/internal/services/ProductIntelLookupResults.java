/* Stand-in for the vendor's core SDK: the product-intel service's reply envelope. */
package com.microblink.core.internal.services;

public final class ProductIntelLookupResults {
    private final ProductIntelResults data;

    public ProductIntelLookupResults(ProductIntelResults data) {
        this.data = data;
    }

    public ProductIntelResults data() { return data; }
}
