/* Stand-in for the vendor's core SDK: a price counts when it is a number of zero or more. */
package com.microblink.core.internal;

import com.microblink.core.FloatType;

public final class PricingUtils {
    public static boolean valid(float price) {
        return price >= 0f;
    }

    public static boolean valid(FloatType price) {
        return price != null && valid(price.value());
    }

    public static float valueOrDefault(float price, float fallback) {
        return valid(price) ? price : fallback;
    }
}
