/* Stand-in for the vendor's core SDK: keeps the licence access token in SharedPreferences. */
package com.microblink.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessTokenManager {
    private static AccessTokenManager instance;

    private final SharedPreferences preferences;
    private AccessToken accessToken;

    private AccessTokenManager(Context context) {
        preferences = context.getSharedPreferences("com.microblink.core.token", Context.MODE_PRIVATE);
    }

    public static synchronized AccessTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccessTokenManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void currentAccessToken(AccessToken token) {
        accessToken = token;
        preferences.edit().putString("id", token.id).putString("token", token.token).apply();
    }

    public synchronized AccessToken loadAccessToken() {
        String token = preferences.getString("token", null);
        accessToken = token == null ? null : new AccessToken(preferences.getString("id", null), token);
        return accessToken;
    }

    public synchronized boolean hasAccessToken() {
        return accessToken != null;
    }
}
