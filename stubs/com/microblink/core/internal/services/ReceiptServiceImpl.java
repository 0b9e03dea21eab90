/*
 * Stand-in for the vendor's e-receipt service: information(id) reads receipts/<id>.json, a
 * ReceiptInfo in Gson form, from the stand-ins' data folder; frame(url) opens the URL and decodes
 * the image.
 */
package com.microblink.core.internal.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.microblink.logcat.LogcatManager;

import java.io.InputStream;
import java.net.URL;

public final class ReceiptServiceImpl implements ReceiptService {

    @Override
    public ReceiptInfo information(String id) {
        try {
            return StandInData.read("receipts/" + id + ".json", ReceiptInfo.class);
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
            return null;
        }
    }

    @Override
    public Bitmap frame(String url) {
        try (InputStream stream = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
            return null;
        }
    }
}
