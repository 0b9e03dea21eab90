/* Stand-in for the vendor's core SDK: the shared Gson instance. */
package com.microblink.core.internal;

import com.google.gson.Gson;

public final class SerializationUtils {
    public static final Gson gson = new Gson();
}
