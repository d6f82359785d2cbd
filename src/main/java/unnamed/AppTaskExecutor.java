/*
 * Runs background work on a fixed pool of two threads. It posts work to the Android main thread
 * through a Handler made on first use, and reports whether the caller is on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AppTaskExecutor extends BaseTaskExecutor {

    /**
     * Volatile so that a thread skipping the lock still sees a fully built handler.
     */
    @Nullable
    private volatile Handler mainHandler;
    private final Object lock = new Object();

    /**
     * With two threads, a third task submitted at once waits in the pool's queue until one of the
     * running tasks finishes.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void postToMain(Runnable runnable) {
        // lazily create the main-thread handler with double-checked locking
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        // Compares thread identity with the main Looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
