/*
 * Orders receipt images by ascending index value, so sorting with it puts them in index order;
 * equal indexes compare as equal.
 */
package com.microblink.earnings.cache;

import androidx.annotation.NonNull;

import com.microblink.core.internal.services.ReceiptImage;

import java.util.Comparator;

public final class ImageIndexComparator implements Comparator<ReceiptImage> {

    @Override
    public int compare(@NonNull ReceiptImage image1, @NonNull ReceiptImage image2) {
        return Integer.compare(image1.index(), image2.index());
    }
}
