/*
 * Holds the scan results of one receipt together with its image files and the optional web scan
 * results that MissedEarningsClient caches by receipt id.
 */
package com.microblink.earnings;

import androidx.annotation.Nullable;

import com.microblink.core.ScanResults;
import com.microblink.core.internal.WebScanResults;

import java.io.File;
import java.util.List;

/**
 * Contains the main data information of a particular earning report
 */
public final class EarningResults {

    @Nullable public final ScanResults results;

    @Nullable public final List<File> images;

    @Nullable public final WebScanResults webResults;

    public EarningResults(@Nullable ScanResults results, @Nullable List<File> images) {
        // Leaves webResults null, so MissedEarningsClient records nothing for such an instance.
        this(results, images, null);
    }

    public EarningResults(@Nullable ScanResults results, @Nullable List<File> images, @Nullable WebScanResults webResults) {
        this.results = results;
        this.images = images;
        this.webResults = webResults;
    }

    /**
     * Returns the scan result data.
     */
    @Nullable
    public ScanResults results() {
        return results;
    }

    /**
     * Returns the receipt's images.
     */
    @Nullable
    public List<File> images() {
        return images;
    }

}
