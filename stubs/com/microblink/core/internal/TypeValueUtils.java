/* Stand-in for the vendor's core SDK: the plain value of a typed receipt field; a missing number is -1. */
package com.microblink.core.internal;

import com.microblink.core.FloatType;
import com.microblink.core.StringType;

public final class TypeValueUtils {
    public static String value(StringType type) {
        return type == null ? null : type.value();
    }

    public static float value(FloatType type) {
        return type == null ? -1f : type.value();
    }
}
