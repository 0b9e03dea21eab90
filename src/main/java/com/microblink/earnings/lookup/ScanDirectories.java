/*
 * Defines where scans are cached: a fixed path under the app's internal files directory, with each
 * scan's images in a subfolder.
 */
package com.microblink.earnings.lookup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public final class ScanDirectories {

    public static final String imagesSubdir = File.separator + "images";

    @NonNull
    public static File scansDir(@NonNull final Context context) {
        return new File(context.getFilesDir(), "/microblink/internal/scans");
    }
}
