/* Stand-in for the vendor's core SDK: runs a callable on an executor as a Task. */
package com.microblink.core.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TasksCompat {
    public static final TasksCompat INSTANCE = new TasksCompat();

    public <T> Task<T> call(Executor executor, Callable<T> callable) {
        return Tasks.call(executor, callable);
    }
}
