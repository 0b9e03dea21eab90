/* Stand-in for the vendor's core SDK: the token the licence server hands out, with its id. */
package com.microblink.core;

public final class AccessToken {
    public final String id;
    public final String token;

    public AccessToken(String id, String token) {
        this.id = id;
        this.token = token;
    }
}
