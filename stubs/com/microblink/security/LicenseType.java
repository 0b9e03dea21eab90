/* Stand-in for the vendor's core SDK: the kind of a licence key. */
package com.microblink.security;

public class LicenseType {

    /** Keys of the second format; the stand-in never reports one. */
    public static final class V2 extends LicenseType {
    }
}
