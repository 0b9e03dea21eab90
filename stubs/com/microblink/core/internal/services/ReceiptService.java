/* Stand-in for the vendor's core SDK: the e-receipt service. */
package com.microblink.core.internal.services;

import android.graphics.Bitmap;

public interface ReceiptService {
    ReceiptInfo information(String id);

    Bitmap frame(String url);
}
