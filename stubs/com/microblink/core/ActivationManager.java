/* Stand-in for the vendor's core SDK: records this install's activation once in SharedPreferences. */
package com.microblink.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.microblink.core.internal.Devices;

public final class ActivationManager {
    private final Context context;

    private ActivationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ActivationManager getInstance(Context context) {
        return new ActivationManager(context);
    }

    public void cache() {
        SharedPreferences preferences = context.getSharedPreferences("com.microblink.core.activation", Context.MODE_PRIVATE);
        if (preferences.contains("time")) {
            return;
        }
        preferences.edit()
                .putString("package", context.getPackageName())
                .putString("idfv", Devices.idfv(context))
                .putLong("time", System.currentTimeMillis())
                .apply();
    }
}
