/* Stand-in for the vendor's core SDK: hears how an initialize call ended. */
package com.microblink.core;

import androidx.annotation.NonNull;

public interface InitializeCallback {
    void onComplete();

    void onException(@NonNull Throwable exception);
}
