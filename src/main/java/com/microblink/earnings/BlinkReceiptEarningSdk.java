/*
 * Holds the process-wide earnings SDK configuration in static fields and runs its startup
 * sequence. Every initialize overload ends in the key-taking overload, under the shared lock. That
 * overload starts the core SDK with the application context and resolves the license key. The key
 * comes from the manifest through readMetaData when none is given, and is swapped for the stored
 * key for V2 licenses. It then loads the stored access token, caches activation data on the first
 * successful run, and starts a background license call. The callback hears of completion before
 * that call finishes, so a failed license call only shows up in the log, and the initialized flag
 * set here gates construction of MissedEarningsClient.
 */
package com.microblink.earnings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.microblink.core.AccessToken;
import com.microblink.core.AccessTokenManager;
import com.microblink.core.ActivationManager;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.InitializeCallback;
import com.microblink.core.License;
import com.microblink.core.internal.Devices;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.LicenseResponse;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TasksCompat;
import com.microblink.core.internal.services.LicenseServiceImpl;
import com.microblink.logcat.LogcatManager;
import com.microblink.security.LicenseStateManager;
import com.microblink.security.LicenseType;

import java.util.Objects;

/**
 * Blink Receipt SDK used to initialize the whole mechanism.
 */
@SuppressWarnings("WeakerAccess")
public final class BlinkReceiptEarningSdk {

    /**
     * Monitor held by every initialize overload; Java monitors are reentrant, so the nested calls
     * from one overload into the next take it again without blocking.
     */
    public static final Object lock = new Object();

    /**
     * Set true only at the end of a first successful initialize and reset to false whenever a key
     * is missing; volatile because it is read outside the lock, for example by
     * MissedEarningsClient's constructor.
     */
    public static volatile boolean initialized = false;

    @Nullable
    public static String clientUserId;

    /**
     * Like clientUserId and productIntelligenceKey, this is filled from the manifest only while
     * still null, so a value set through the setter before initialize takes precedence over the
     * manifest entry.
     */
    @Nullable
    public static String webApiKey;

    @Nullable
    public static String productIntelligenceKey;

    /**
     * Read by callLicenseService on a background thread when it builds the license request, so the
     * value that counts is the one stored when that runnable executes; for V2 licenses initialize
     * replaces the given key with the one LicenseStateManager reports.
     */
    @Nullable
    public static String licenseKey;

    @SuppressWarnings("all")
    public BlinkReceiptEarningSdk() {
        // All members are static; any attempt to construct the class throws.
        throw new InstantiationError("BlinkReceiptEarningSdk constructor can't be called!");
    }

    /**
     * Initializes the Blink Receipt Earning SDK
     *
     * <p>Note: To authorize the SDK, a valid license must be provided.
     * <p>This can be done by setting the key using {@code <meta-data>}.
     *
     * <p>In your {@code AndroidManifest.xml}, place this inside the {@code <application>} tag:
     * <pre>
     *      &lt;meta-data
     *          android:name=&quot;com.microblink.LicenseKey&quot;
     *          android:value=&quot;PASTE_YOUR_SDK_KEY_HERE&quot; /&gt;
     *  </pre>
     *
     * <p>If no license key is found in the manifest, the callback is notified with an exception.
     * Otherwise initialization continues with {@link #initialize(Context, String, InitializeCallback)}.
     *
     * <p>Initialization should look like so:
     * <pre>
     *      {@code
     *
     *
     *     BlinkReceiptEarningSdk.initialize(
     *          this,
     *          new InitializeCallback() {
     *             public void onComplete() {
     *                 // use BlinkReceiptEarningSdk
     *             }
     *         }
     *     )
     *
     *     }
     * </pre>
     *
     * @param context Context for fetching the app and SDK state.
     * @param callback callback notified on completion.
     */
    public static void initialize(@NonNull Context context, @NonNull InitializeCallback callback) {
        synchronized (lock) {
            BlinkReceiptCoreSdk.initialize(Objects.requireNonNull(context).getApplicationContext());
            // readMetaData only fills fields that are still null, so a license key stored by an
            // earlier initialize call is kept and the manifest value is ignored.
            readMetaData(BlinkReceiptCoreSdk.applicationContext());

            // An absent or empty com.microblink.LicenseKey entry ends here with onException, and
            // initialized is cleared even if an earlier call had set it.
            if (StringUtils.isNullOrEmpty(licenseKey)) {
                initialized = false;
                callback.onException(
                    new Exception("license key not found in your manifest!")
                );
                return;
            }

            // Passes the resolved static field on; the nested call re-enters the same lock.
            initialize(context, licenseKey, callback);
        }
    }

    /**
     * Initializes the Blink Receipt Earning SDK
     *
     * <p>To authorize the SDK, a valid license key must be provided.
     *
     * <p>If the license key is empty, the callback is notified with an exception. Otherwise the
     * callback is notified of completion while the license service is called in the background.
     *
     * <p>Initialization should look like so:
     * <pre>
     *      {@code
     *
     *
     *     BlinkReceiptEarningSdk.initialize(
     *          this,
     *          YOUR_LICENSE_KEY,
     *          new InitializeCallback() {
     *             public void onComplete() {
     *                 // use BlinkReceiptEarningSdk
     *             }
     *         }
     *     )
     *
     *     }
     * </pre>
     *
     * @param context Context for fetching the app and SDK state.
     * @param licenseKey license key used to initiate the SDK.
     * @param callback callback notified on completion.
     */
    public static void initialize(@NonNull Context context, @NonNull String licenseKey, @NonNull InitializeCallback callback) {
        synchronized (lock) {
            BlinkReceiptCoreSdk.initialize(Objects.requireNonNull(context).getApplicationContext());
            // Stored before the empty check, so licenseKey() reflects the last argument even when
            // it is rejected.
            BlinkReceiptEarningSdk.licenseKey = licenseKey;

            if (StringUtils.isNullOrEmpty(licenseKey)) {
                // The stored access token is still loaded on this failure path before initialized
                // is cleared and the callback receives the exception.
                AccessTokenManager.getInstance(Objects.requireNonNull(BlinkReceiptCoreSdk.applicationContext()))
                    .loadAccessToken();
                initialized = false;
                callback.onException(
                    new Exception("license key not found!")
                );
                return;
            }

            final LicenseType license = LicenseStateManager.license().check(licenseKey);

            if (license instanceof LicenseType.V2) {
                // For V2 licenses, the key kept and later sent to the license service is the one
                // LicenseStateManager reports, not the string passed in; an empty reported key
                // fails the same way as an empty argument.
                BlinkReceiptEarningSdk.licenseKey = LicenseStateManager.license().info().key();

                if (StringUtils.isNullOrEmpty(BlinkReceiptEarningSdk.licenseKey)) {
                    AccessTokenManager.getInstance(Objects.requireNonNull(BlinkReceiptCoreSdk.applicationContext()))
                        .loadAccessToken();
                    BlinkReceiptEarningSdk.initialized = false;
                    callback.onException(
                        new Exception("license key not found!")
                    );
                    return;
                }
            }

            // A repeat call after a successful one skips activation caching; it reloads the token,
            // retries the license call and completes.
            if (initialized) {
                AccessTokenManager.getInstance(Objects.requireNonNull(BlinkReceiptCoreSdk.applicationContext()))
                    .loadAccessToken();

                // The license result is only logged; the callback below does not wait for it.
                callLicenseService().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        LogcatManager.event().debug(() -> "license call success!");
                    } else {
                        final Exception exception = task.getException();
                        LogcatManager.event().exception(() ->
                            null != exception ? exception : new Exception("sdk not initialized!")
                        );
                    }
                });

                callback.onComplete();
                return;
            }

            // Scheduled on the io executor and not awaited, so initialization continues even if
            // caching fails.
            cacheActivation(context);

            AccessTokenManager.getInstance(BlinkReceiptCoreSdk.applicationContext())
                .loadAccessToken();

            // Set before the license call starts, so clients can be constructed even when that
            // call later fails.
            initialized = true;

            callLicenseService().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    LogcatManager.event().debug(() -> "license call success!");
                } else {
                    final Exception exception = task.getException();
                    LogcatManager.event().exception(() ->
                        null != exception ? exception : new Exception("sdk not initialized!")
                    );
                }
            });

            // Fires as soon as the license call is queued; when no access token was stored, the
            // request is still in flight at this point.
            callback.onComplete();
        }
    }

    /**
     * Initializes Blink Receipt Earning SDK
     *
     * <p>Note: To authorize the SDK, a valid license must be provided.
     * <p>Read {@link #initialize(Context, InitializeCallback)} for more info.
     */
    public static void initialize(@NonNull Context context) {
        synchronized (lock) {
            // This default callback only logs, so a missing manifest key surfaces solely as a
            // logged exception.
            initialize(context, new InitializeCallback() {

                @Override public void onComplete() {
                    LogcatManager.event().debug(() -> "sdk initialized from context!");
                }

                @Override public void onException(@NonNull Throwable exception) {
                    LogcatManager.event().exception(() -> exception);
                }

            });
        }
    }

    /**
     * Caches activation data on a background thread
     * without waiting for the result.
     */
    public static void cacheActivation(@NonNull Context context) {
        // A failure while scheduling and a failure of the task itself are both logged and
        // swallowed; the caller gets nothing to wait on.
        try {
            TasksCompat.INSTANCE.call(ExecutorSupplier.getInstance().io(), () -> {
                ActivationManager.getInstance(context).cache();
                return null;
            }).addOnFailureListener(throwable ->
                LogcatManager.event().exception(() -> throwable)
            );
        } catch (Exception exception) {
            LogcatManager.event().exception(() -> exception);
        }
    }

    /**
     * Return the versionName of this SDK release
     */
    @NonNull
    public static String versionName(@NonNull Context context) {
        try {
            // Falls back to an empty string, not null, when the resource cannot be read.
            return context.getString(R.string.earnings_app_version_name);
        } catch (Exception exception) {
            LogcatManager.event().exception(() -> exception);
            return "";
        }
    }

    /**
     * Return the versionCode of this SDK release
     */
    @Nullable
    @SuppressWarnings("SameReturnValue")
    public static String versionCode(@NonNull Context context) {
        try {
            // Unlike versionName, this returns null when the resource cannot be read.
            return context.getString(R.string.earnings_app_version_code);
        } catch (Exception exception) {
            LogcatManager.event().exception(() -> exception);
            return null;
        }
    }

    /**
     * Sets user identifier
     */
    @SuppressWarnings("SameParameterValue")
    public static void clientUserId(@NonNull String newClientUserId) {
        clientUserId = newClientUserId;
    }

    /**
     * Returns user identifier.
     * @return user identifier
     */
    @Nullable
    public static String clientUserId() {
        return clientUserId;
    }

    /**
     * Sets web services key ID
     */
    public static void webApiKey(@NonNull String newWebApiKey) {
        BlinkReceiptEarningSdk.webApiKey = newWebApiKey;
    }

    /**
     * Returns web services key ID.
     * @return web services key ID
     */
    @Nullable
    public static String webApiKey() {
        return webApiKey;
    }

    /**
     * Sets product intelligence API key
     */
    public static void productIntelligenceKey(@NonNull String newProductIntelligenceKey) {
        BlinkReceiptEarningSdk.productIntelligenceKey = newProductIntelligenceKey;
    }

    /**
     * Returns product intelligence API key
     */
    @Nullable
    public static String productIntelligenceKey() {
        return BlinkReceiptEarningSdk.productIntelligenceKey;
    }

    /**
     * Returns the license key used to initialize the SDK
     */
    @Nullable
    public static String licenseKey() {
        return licenseKey;
    }

    /**
     * Read meta data for values such as Web Api and Product Intelligence Keys.
     */
    public static void readMetaData(@NonNull Context context) {
        ApplicationInfo info;
        try {
            // Any lookup failure is logged and leaves every field untouched.
            info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_META_DATA
            );
        } catch (Exception exception) {
            LogcatManager.event().exception(() -> exception);
            return;
        }

        // An application with no meta-data block changes nothing.
        if ((null == info) || (null == info.metaData)) {
            return;
        }

        // Each entry is copied only when its field is still null and the manifest value is a
        // String; a value Android parsed as another type, such as a number, is skipped.
        if ((null == BlinkReceiptEarningSdk.webApiKey) &&
            (info.metaData.get("com.microblink.WebApiKey") instanceof String)) {
            BlinkReceiptEarningSdk.webApiKey =
                (String) info.metaData.get("com.microblink.WebApiKey");
        }

        if ((null == BlinkReceiptEarningSdk.clientUserId) &&
            (info.metaData.get("com.microblink.ClientUserId") instanceof String)) {
            BlinkReceiptEarningSdk.clientUserId =
                (String) info.metaData.get("com.microblink.ClientUserId");
        }

        if ((null == BlinkReceiptEarningSdk.productIntelligenceKey) &&
            (info.metaData.get("com.microblink.ProductIntelligence") instanceof String)) {
            BlinkReceiptEarningSdk.productIntelligenceKey =
                (String) info.metaData.get("com.microblink.ProductIntelligence");
        }

        if ((null == BlinkReceiptEarningSdk.licenseKey) &&
            (info.metaData.get("com.microblink.LicenseKey") instanceof String)) {
            BlinkReceiptEarningSdk.licenseKey =
                (String) info.metaData.get("com.microblink.LicenseKey");
        }
    }

    /**
     * Calls license service
     *
     * @return Task that is resolved with a true value if license call is successful
     */
    public static Task<Boolean> callLicenseService() {
        // The source is completed on every path: immediately when a token exists, otherwise from
        // the background runnable.
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();

        final AccessTokenManager manager = AccessTokenManager.getInstance(
            Objects.requireNonNull(BlinkReceiptCoreSdk.applicationContext()));

        // A stored access token counts as licensed, so no network request is made and the task
        // resolves true straight away.
        if (manager.hasAccessToken()) {
            completionSource.setResult(true);
            return completionSource.getTask();
        }

        ExecutorSupplier.getInstance().io().execute(() -> {
            try {
                final Context context = BlinkReceiptCoreSdk.applicationContext();

                final LicenseServiceImpl licenseService = new LicenseServiceImpl();

                // The request describes this app and device, with location always null; token is
                // the static licenseKey as it stands when the runnable executes.
                final License input = License.newBuilder()
                    .token(licenseKey)
                    .name(BlinkReceiptCoreSdk.packageName(context))
                    .type(Build.MODEL)
                    .idfv(Devices.idfv(context))
                    .location(null)
                    .os("Android " + Build.VERSION.RELEASE)
                    .sdkVersion(versionName(context))
                    .deviceModel(Build.MODEL)
                    .deviceName(Build.DEVICE)
                    .manufacturer(Build.MANUFACTURER)
                    .androidRelease(Build.VERSION.RELEASE)
                    .apiLevel(Build.VERSION.SDK_INT)
                    .build();

                final LicenseResponse output = licenseService.checkLicense(input);

                final boolean success = output.success();
                final String token = output.token();

                // Success needs both the success flag and a non-empty token; the token and its id
                // then become the current access token, which makes later calls take the early
                // return.
                if (success && !StringUtils.isNullOrEmpty(token)) {
                    final AccessToken accessToken = new AccessToken(output.id(), token);
                    AccessTokenManager.getInstance(context).currentAccessToken(accessToken);
                    completionSource.setResult(true);
                } else {
                    completionSource.setException(new Exception("License call failed!"));
                }
            } catch (Exception exception) {
                // Any exception, including one from building the request, fails the task instead
                // of escaping on the executor thread.
                completionSource.setException(exception);
            }
        });

        return completionSource.getTask();
    }

}
