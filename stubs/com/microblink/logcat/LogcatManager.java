/* Stand-in for the vendor's core SDK: writes debug and exception events to android.util.Log. */
package com.microblink.logcat;

import android.util.Log;

import java.util.function.Supplier;

public final class LogcatManager {
    public static final String TAG = "Earnings";

    private static final LogcatManager EVENT = new LogcatManager();

    public static LogcatManager event() {
        return EVENT;
    }

    public void debug(Supplier<String> message) {
        Log.d(TAG, message.get());
    }

    public void exception(Supplier<? extends Throwable> exception) {
        Throwable throwable = exception.get();
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
