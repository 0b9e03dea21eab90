/* Stand-in for the vendor's core SDK: the licence server's answer. */
package com.microblink.core.internal;

public final class LicenseResponse {
    private final boolean success;
    private final String token;
    private final String id;

    public LicenseResponse(boolean success, String token, String id) {
        this.success = success;
        this.token = token;
        this.id = id;
    }

    public boolean success() { return success; }
    public String token() { return token; }
    public String id() { return id; }
}
