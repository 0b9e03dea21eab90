/* Stand-in for the vendor's core SDK: one product line sent to the product-intel service. */
package com.microblink.core.internal.services;

import java.util.List;

public final class LookupSearch {
    private String description;
    private String productNumber;
    private float unitPrice;
    private int line;
    private float fullPrice;
    private List<String> subProductsRsd;
    private boolean hasWeight;

    public String productNumber() { return productNumber; }
    public int line() { return line; }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final LookupSearch search = new LookupSearch();

        public Builder description(String value) { search.description = value; return this; }
        public Builder productNumber(String value) { search.productNumber = value; return this; }
        public Builder unitPrice(float value) { search.unitPrice = value; return this; }
        public Builder line(int value) { search.line = value; return this; }
        public Builder fullPrice(float value) { search.fullPrice = value; return this; }
        public Builder subProductsRsd(List<String> value) { search.subProductsRsd = value; return this; }
        public Builder hasWeight(boolean value) { search.hasWeight = value; return this; }

        public LookupSearch build() {
            return search;
        }
    }
}
