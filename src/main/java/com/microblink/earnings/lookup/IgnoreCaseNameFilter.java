/*
 * Accepts a file only when its bare name equals the stored name, ignoring case; the directory
 * argument plays no part.
 */
package com.microblink.earnings.lookup;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;

public final class IgnoreCaseNameFilter implements FilenameFilter {
    @NonNull
    public final String name;
    public IgnoreCaseNameFilter(@NonNull final String name) {
        this.name = name;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        return this.name.equalsIgnoreCase(name);
    }
}
