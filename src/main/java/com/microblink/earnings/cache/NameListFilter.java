/*
 * Accepts a directory entry only when its name exactly equals one of the given names, case
 * included, so one listFiles call can select several scan directories.
 */
package com.microblink.earnings.cache;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public final class NameListFilter implements FilenameFilter {
    @NonNull
    public final List<String> names;

    public NameListFilter(
            @NonNull String... names
    ) {
        this.names = Arrays.asList(names);
    }

    @Override
    public final boolean accept(File dir, String name) {
        return this.names.contains(name);
    }
}
