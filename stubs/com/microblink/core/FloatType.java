/* Stand-in for the vendor's core SDK: a number read from a receipt. */
package com.microblink.core;

public final class FloatType {
    private float value;

    public FloatType(float value) {
        this.value = value;
    }

    public float value() {
        return value;
    }
}
