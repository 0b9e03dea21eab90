/* Stand-in for the vendor's core SDK: date helpers. */
package com.microblink.core.internal;

import java.util.Date;

public final class DateUtils {
    public static Date now() {
        return new Date();
    }
}
