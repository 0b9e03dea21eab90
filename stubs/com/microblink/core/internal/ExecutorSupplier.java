/* Stand-in for the vendor's core SDK: the one shared background pool. */
package com.microblink.core.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorSupplier {
    private static final ExecutorSupplier INSTANCE = new ExecutorSupplier();

    private final ExecutorService io = Executors.newCachedThreadPool();

    public static ExecutorSupplier getInstance() {
        return INSTANCE;
    }

    public Executor io() {
        return io;
    }
}
