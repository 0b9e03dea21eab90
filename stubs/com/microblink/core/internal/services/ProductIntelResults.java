/* Stand-in for the vendor's core SDK: the list of product-intel results. */
package com.microblink.core.internal.services;

import java.util.List;

public final class ProductIntelResults {
    private final List<ProductIntelResult> results;

    public ProductIntelResults(List<ProductIntelResult> results) {
        this.results = results;
    }

    public List<ProductIntelResult> results() { return results; }
}
