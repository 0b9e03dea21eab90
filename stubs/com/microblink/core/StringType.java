/* Stand-in for the vendor's core SDK: a text value read from a receipt. */
package com.microblink.core;

public final class StringType {
    private String value;

    public StringType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
