/*
 * Holds the name of each scan's images subfolder, prefixed with the platform separator.
 */
package com.microblink.earnings.cache;

import java.io.File;

final public class ImagePaths {
    public static final String IMAGES_DIR = File.separator + "images";
}
