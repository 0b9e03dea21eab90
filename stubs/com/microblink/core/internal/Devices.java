/* Stand-in for the vendor's core SDK: an identifier for this install, kept in SharedPreferences. */
package com.microblink.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Devices {
    public static synchronized String idfv(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.microblink.core.device", Context.MODE_PRIVATE);
        String idfv = preferences.getString("idfv", null);
        if (idfv == null) {
            idfv = UUID.randomUUID().toString();
            preferences.edit().putString("idfv", idfv).apply();
        }
        return idfv;
    }
}
