package androidx.arch.core.executor;

import java.util.concurrent.Executor;

/**
 * Runs nothing itself; every task is delegated, so ordering and threading follow the target
 * executor.
 */
public final class a implements Executor {
    // Hands the task to the executor held by the shared task executor instance.
    @Override
    public final void execute(Runnable runnable) {
        b.t().a.b_3.execute(runnable);
    }
}
