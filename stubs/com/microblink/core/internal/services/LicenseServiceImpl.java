/* Stand-in for the vendor's licence server: it always refuses, and calls no network. */
package com.microblink.core.internal.services;

import com.microblink.core.License;
import com.microblink.core.internal.LicenseResponse;

public final class LicenseServiceImpl {
    public LicenseResponse checkLicense(License license) {
        return new LicenseResponse(false, null, null);
    }
}
