/*
 * Logs any task failure as an exception event through the logcat manager, without rethrowing it or
 * otherwise handling it.
 */
package com.microblink.earnings.cache;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.microblink.logcat.LogcatManager;

public final class FailureLogger implements OnFailureListener {

    @Override
    public void onFailure(@NonNull Exception e) {
        //noinspection CodeBlock2Expr
        LogcatManager.event().exception(() -> {
            return e;
        });
    }
}
