/* Part of the service stand-ins: the data folder they read, named by the system property earnings.stubs.data. */
package com.microblink.core.internal.services;

import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.SerializationUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

final class StandInData {
    static final String PROPERTY = "earnings.stubs.data";

    /** The file's content read as the given type, or null when the file is absent. */
    static <T> T read(String name, Type type) throws IOException {
        File file = new File(System.getProperty(PROPERTY, "stub-data"), name);
        if (!file.isFile()) {
            return null;
        }
        return SerializationUtils.gson.fromJson(IOUtils.tryReadFile(file), type);
    }
}
