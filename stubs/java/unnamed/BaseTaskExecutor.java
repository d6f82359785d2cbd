// Stand-in for androidx.arch.core.executor.TaskExecutor (androidx arch core-common, served only from Google's repository).
package unnamed;

public abstract class BaseTaskExecutor {

    public abstract void execute(Runnable runnable);

    public abstract void postToMain(Runnable runnable);

    public abstract boolean isMainThread();
}
