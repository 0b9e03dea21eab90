/* Stand-in for the vendor's core SDK: the product-intel answer for one searched line. */
package com.microblink.core.internal.services;

import java.util.List;

public final class ProductIntelResult {
    private final int productIndex;
    private final ProductIntelProduct product;
    private final List<ProductIntelProduct> possibleMatches;
    private final boolean sensitive;

    public ProductIntelResult(int productIndex, ProductIntelProduct product, List<ProductIntelProduct> possibleMatches, boolean sensitive) {
        this.productIndex = productIndex;
        this.product = product;
        this.possibleMatches = possibleMatches;
        this.sensitive = sensitive;
    }

    public int productIndex() { return productIndex; }
    public ProductIntelProduct product() { return product; }
    public List<ProductIntelProduct> possibleMatches() { return possibleMatches; }
    public boolean sensitive() { return sensitive; }
}
