/*
 * Tests how BlinkReceiptEarningSdk starts up. A key can come from an argument or from the manifest
 * metadata, and each failure path is checked along with the callback it reports to. The version
 * strings, and the guard MissedEarningsClient puts on an uninitialized SDK, are tested too.
 * SdkTestSupport resets the static SDK fields before each test, so every test starts uninitialized
 * with no keys.
 */
package com.microblink.earnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlinkReceiptEarningSdkTest extends SdkTestSupport {

    /**
     * Replaces the application's metadata Bundle in Robolectric's package manager. The no-key
     * initialize overloads then read their keys from it. It has to be called before initialize.
     */
    private void putMetaData(Bundle metaData) {
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void initializeWithKeyCompletesWhileTheRefusedLicenceCallIsOnlyLogged() throws Exception {
        RecordingCallback callback = new RecordingCallback();

        // The callback has already completed when this call returns, because it is asserted on the
        // next line without waiting. The activation record and the licence request finish later,
        // so they are polled with waitFor.
        BlinkReceiptEarningSdk.initialize(context, "a-key", callback);

        assertTrue(callback.completed);
        assertNull(callback.exception);
        assertTrue(BlinkReceiptEarningSdk.initialized);
        assertEquals("a-key", BlinkReceiptEarningSdk.licenseKey());
        waitFor(() -> context.getSharedPreferences("com.microblink.core.activation", Context.MODE_PRIVATE).contains("idfv"));
        // The refused licence request shows up only as this log line. The callback above still saw
        // onComplete and no exception.
        waitFor(() -> loggedContaining("License call failed!"));
    }

    @Test
    public void anEmptyKeyFailsAndLeavesTheSdkUninitialized() {
        // Set to true first, so the later assertFalse proves that a failed initialize clears the
        // flag and does not just leave it false.
        BlinkReceiptEarningSdk.initialized = true;
        RecordingCallback callback = new RecordingCallback();

        BlinkReceiptEarningSdk.initialize(context, "", callback);

        assertFalse(callback.completed);
        // onComplete is not called, and onException gets this exact message for an empty key.
        assertEquals("license key not found!", callback.exception.getMessage());
        assertFalse(BlinkReceiptEarningSdk.initialized);
    }

    @Test
    public void initializeFromTheManifestFillsOnlyTheSettingsStillUnset() {
        Bundle metaData = new Bundle();
        metaData.putString("com.microblink.LicenseKey", "manifest-key");
        metaData.putString("com.microblink.WebApiKey", "web-key");
        metaData.putString("com.microblink.ClientUserId", "manifest-user");
        metaData.putString("com.microblink.ProductIntelligence", "intel-key");
        putMetaData(metaData);
        // Set before initialize, so the manifest's "manifest-user" must not replace it. The other
        // three keys are unset and are filled from the metadata.
        BlinkReceiptEarningSdk.clientUserId("set-user");
        RecordingCallback callback = new RecordingCallback();

        BlinkReceiptEarningSdk.initialize(context, callback);

        assertTrue(callback.completed);
        assertTrue(BlinkReceiptEarningSdk.initialized);
        assertEquals("manifest-key", BlinkReceiptEarningSdk.licenseKey());
        assertEquals("web-key", BlinkReceiptEarningSdk.webApiKey());
        assertEquals("intel-key", BlinkReceiptEarningSdk.productIntelligenceKey());
        assertEquals("set-user", BlinkReceiptEarningSdk.clientUserId());
    }

    @Test
    public void aManifestWithoutKeyFailsAndTheOneArgumentFormOnlyLogs() {
        Bundle metaData = new Bundle();
        metaData.putString("com.microblink.WebApiKey", "web-key");
        putMetaData(metaData);
        RecordingCallback callback = new RecordingCallback();

        BlinkReceiptEarningSdk.initialize(context, callback);

        // A manifest without LicenseKey gives a different message from the empty-argument case
        // above.
        assertEquals("license key not found in your manifest!", callback.exception.getMessage());
        assertFalse(BlinkReceiptEarningSdk.initialized);

        // The one-argument form takes no callback, so the same failure reaches only the log.
        BlinkReceiptEarningSdk.initialize(context);
        assertTrue(loggedContaining("license key not found in your manifest!"));
    }

    @Test
    public void versionComesFromTheStringResources() {
        // Both values are read from the string resources of the test build, and the code is
        // returned as the string "1", not a number.
        assertEquals("1.0.0", BlinkReceiptEarningSdk.versionName(context));
        assertEquals("1", BlinkReceiptEarningSdk.versionCode(context));
    }

    @Test
    public void theClientNeedsAnInitializedSdk() {
        try {
            // Building a client before initialize throws IllegalArgumentException.
            new MissedEarningsClient(context);
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            // not initialized yet
        }

        BlinkReceiptEarningSdk.initialize(context, "a-key", new RecordingCallback());

        assertNotNull(new MissedEarningsClient(context).client);
    }
}
