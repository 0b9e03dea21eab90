/*
 * Base class for the Robolectric tests. Before and after each test it clears the static settings
 * of BlinkReceiptEarningSdk, and after each test it removes both system properties. The log is
 * cleared before each test, so log checks see only that test's messages. waitFor and await poll a
 * condition while idling the main looper, so work posted there can advance. logged and
 * loggedContaining read the messages logged under the LogcatManager tag.
 */
package com.microblink.earnings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;
import com.microblink.core.InitializeCallback;
import com.microblink.logcat.LogcatManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up for the Robolectric tests: a clean SDK, and waits that keep the main looper going. */
public abstract class SdkTestSupport {

    protected Context context;

    @Before
    public void resetSdk() {
        context = RuntimeEnvironment.getApplication();
        // The SDK keeps its settings in static fields, so one test's initialize or keys would
        // otherwise carry into the next.
        resetStatics();
        ShadowLog.clear();
    }

    @After
    public void clearProperties() {
        resetStatics();
        System.clearProperty("earnings.stubs.data");
        System.clearProperty("earnings.stubs.baseUrl");
    }

    private static void resetStatics() {
        BlinkReceiptEarningSdk.initialized = false;
        BlinkReceiptEarningSdk.clientUserId = null;
        BlinkReceiptEarningSdk.webApiKey = null;
        BlinkReceiptEarningSdk.productIntelligenceKey = null;
        BlinkReceiptEarningSdk.licenseKey = null;
    }

    /** Records what an initialize call reported. */
    protected static final class RecordingCallback implements InitializeCallback {
        boolean completed;
        Throwable exception;

        @Override public void onComplete() {
            completed = true;
        }

        @Override public void onException(Throwable exception) {
            this.exception = exception;
        }
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up with an AssertionError 20,000 ms after the first check.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what has been posted to the main looper, so work that finishes there can move
            // the condition forward.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle runs whatever was posted while the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T> T await(Task<T> task) throws Exception {
        waitFor(task::isComplete);
        // getResult on a Task that failed throws instead of returning, so a failed Task fails the
        // test.
        return task.getResult();
    }

    /** Messages logged by LogcatManager so far. */
    protected static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogcatManager.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static boolean loggedContaining(String text) {
        for (String message : logged()) {
            // Null messages are skipped rather than matched.
            if (message != null && message.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
