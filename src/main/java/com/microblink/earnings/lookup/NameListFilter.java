/*
 * Accepts a file whose bare name exactly matches one of the names given at construction, case
 * included; the directory is ignored.
 */
package com.microblink.earnings.lookup;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public final class NameListFilter implements FilenameFilter {
    @NonNull
    public final List<String> names;

    public NameListFilter(@NonNull final String... names) {
        this.names = Arrays.asList(names);
    }

    @Override
    public boolean accept(final File dir, final String name) {
        return this.names.contains(name);
    }
}
