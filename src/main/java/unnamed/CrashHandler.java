/*
 * Catches exceptions no thread handled. After init, it replaces the process-wide default handler,
 * logs the thread and trace, and passes the throwable to CrashReporter. It then forwards it to the
 * earlier handler or kills the process.
 */
package unnamed;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    private UncaughtExceptionHandler defaultHandler;
    private Context context;

    private static CrashHandler INSTANCE = new CrashHandler();

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;

        // The previous default is saved before replacing it so the crash can still be forwarded to
        // it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    /**
     * 在未捕获异常出现时，会引发该方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        System.out.println("current thread "+thread.getName());
        System.out.println("current thread "+thread.getId());
        System.out.println("uncaughtException");
        Log.e(TAG, "uncaughtException", ex);
        // Reporting failures are swallowed so the forward-or-kill step below still runs.
        try {
            CrashReporter crashReporter = new CrashReporter(context, Logger.getExtraInfo());
            crashReporter.handleException(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thread with id 1, or any thread when no earlier handler was saved, ends in killing
        // the process instead of forwarding.
        if (defaultHandler != null&&(thread.getId()!=1)) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

}
