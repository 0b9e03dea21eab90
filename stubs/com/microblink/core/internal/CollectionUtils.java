/* Stand-in for the vendor's core SDK: collection helpers. */
package com.microblink.core.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }
}
