/* Stand-in for the vendor's core SDK: a promotion the user has activated, named by its slug. */
package com.microblink.core;

public final class Activation {
    private String slug;

    public Activation(String slug) {
        this.slug = slug;
    }

    public String slug() {
        return slug;
    }
}
