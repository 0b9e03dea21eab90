/*
 * Stand-in for the vendor's licence state. The vendor's key format cannot be rebuilt, so check
 * only remembers the key it was given and reports a LicenseType that is not V2; it makes no key
 * valid and grants nothing.
 */
package com.microblink.security;

public final class LicenseStateManager {
    private static final LicenseStateManager LICENSE = new LicenseStateManager();

    private volatile String key;

    public static LicenseStateManager license() {
        return LICENSE;
    }

    public LicenseType check(String key) {
        this.key = key;
        return new LicenseType();
    }

    public LicenseStateManager info() {
        return this;
    }

    public String key() {
        return key;
    }
}
