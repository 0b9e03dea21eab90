/*
 * Accepts a directory entry whose name equals the given name ignoring case, so listFiles finds a
 * scan directory by id.
 */
package com.microblink.earnings.cache;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;

public final class NameFilter implements FilenameFilter {
    @NonNull
    public final String name;

    public NameFilter(
            @NonNull String name
    ) {
        this.name = name;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return this.name.equalsIgnoreCase(name);
    }
}
