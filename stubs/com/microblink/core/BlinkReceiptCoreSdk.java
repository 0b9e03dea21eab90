/* Stand-in for the vendor's core SDK: keeps the application context. */
package com.microblink.core;

import android.content.Context;

public final class BlinkReceiptCoreSdk {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context applicationContext() {
        return applicationContext;
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }
}
