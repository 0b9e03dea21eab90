/* Stand-in for the vendor's core SDK: string helpers. */
package com.microblink.core.internal;

public final class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
