/*
 * Wraps android.util.Log with per-level switches, appends lines to a trace file on external
 * storage, and ties logging to crash reporting. init records the application context and the
 * extra-info map, then starts a ReportSender pass. After that, every error logged with a throwable
 * starts another sender that stores and may upload that throwable. The context and map are static
 * and shared by all callers, and file writes are serialized on the class lock.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class Logger {

    /**
     * All switches are compile-time true, so every level method forwards to Log.
     */
    public static final boolean logVerbose = true;
    public static final boolean logDebug = true;

    private static final boolean logInfo = true;
    private static final boolean logWarn = true;
    private static final boolean logError = true;

    private static final boolean logTrace = true;
    private static final boolean logNotice = true;
    private static final boolean logDetail = true;
    private static final boolean logSummary = true;

    private static Context appContext;
    private static HashMap<String,String> extraInfo;


    /**
     * Maps Android log priority numbers to the one-letter tags used in file lines; for example 3
     * gives "D".
     */
    private static HashMap<Integer, String> levelNames;
    /**
     * Opened lazily by writeLog. While it is null, each write first tries to open the file again.
     */
    private static FileOutputStream logStream = null;

    static
    {
        levelNames = new HashMap<Integer,String>();
        levelNames.put(2, "V");
        levelNames.put(3, "D");
        levelNames.put(4, "I");
        levelNames.put(5, "W");
        levelNames.put(6, "E");
    }

    /**
     * Rebuilds levelNames and opens the log file; the static block already fills the same map.
     */
    private Logger()
    {
        levelNames = new HashMap<Integer,String>();
        levelNames.put(2, "V");
        levelNames.put(3, "D");
        levelNames.put(4, "I");
        levelNames.put(5, "W");
        levelNames.put(6, "E");

        openLogFile();
    }

    /*
    *  AppLogger用于保存日志信息，方便调试是用，在外置SD卡上保存，名字trace.txt
     */

    public static void init(Context ctx, HashMap<String, String> extraInfo){

        Logger.appContext = ctx;
        Logger.extraInfo = extraInfo;


        // With a null context no sender starts, and error() later skips crash reporting as well.
        if(Logger.appContext != null){

            CrashReporter reporter = new CrashReporter(Logger.appContext, Logger.extraInfo);
            // The sender gets an empty path and no throwable, so its pass mainly checks whether
            // stored reports should be uploaded.
            CrashReporter.ReportSender sender = reporter.createSender("");
            sender.start();
        }

    }

    public static void updateVersion(String versionName){
        if(extraInfo != null){
            // Appends "v" and the new name to the stored value; for example "1.0" with "2" becomes
            // "1.0v2". The map is shared, so senders created later see the new value.
            String version=extraInfo.get("version=")+"v"+versionName;
            Log.d("update_version",version);
            extraInfo.remove("version=");

            extraInfo.put("version=",version);
        }

    }

    public static HashMap<String, String> getExtraInfo(){return extraInfo;}

    public static void verbose(String tag, String msg)
    {
        if (logVerbose)
            Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable t)
    {
        if (logVerbose)
        {
            Log.v(tag,  msg, t);
        }
    }

    public static void debug(String tag, String msg)
    {
        if (logDebug)
        {
            Log.d(tag,  msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t)
    {
        if (logDebug)
        {
            Log.d(tag,  msg, t);
        }
    }

    public static void log(String tag, String msg)
    {
        debug(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        debug(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        info(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        if (logInfo)
        {
            Log.i(tag,  msg);
        }
    }

    public static void info(String tag, String msg, Throwable t)
    {
        if (logInfo)
        {
            Log.i(tag,  msg, t);
        }
    }

    public static void warn(String tag, String msg)
    {
        if (logWarn)
        {
            Log.w(tag,  msg);
        }
    }

    public static void warn(String tag, String msg, Throwable t)
    {
        if (logWarn)
        {
            Log.w(tag,  msg, t);
        }
    }

    public static void warn(String tag, Throwable t)
    {
        if (logWarn)
        {
            Log.w(tag,  t);
        }
    }

    public static void error(String tag, String msg)
    {
        if (logError)
        {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t)
    {
        if (logError)
        {
            Log.e(tag,  msg, t);
            // Each call with a throwable starts a new thread, so callers that log many failures
            // start one sender per failure.
            if(appContext != null){
                //  上传崩溃日志
                CrashReporter reporterRunnable = new CrashReporter(appContext, extraInfo);
                CrashReporter.ReportSender sender = reporterRunnable.createSender(t);
                sender.start();
            }
        }
    }

    public static synchronized void logDebugToFile(String tag, String msg)
    {
        Logger.writeLog(3, tag, msg);
    }

    public static synchronized void logToFile(int s, String tag, String msg)
    {
        Logger.writeLog(s, tag, msg);
    }

    private static synchronized void writeLog(int s, String tag, String msg)
    {
        // Reopens the file if an earlier write failed or storage was not mounted at the last
        // attempt.
        if (Logger.logStream == null)
        {
            openLogFile();
        }
        if(Logger.logStream!=null) {
            try {
                Time t=new Time();
                t.setToNow();
                // Line format: a format2445 timestamp, the level letter, the tag and the message,
                // ending in CRLF. A level outside 2 to 6 has no entry and prints as "null".
                String log = t.format2445()+" "+levelNames.get(s) + "/" + tag + " " + msg + "\r\n";
                logStream.write(log.getBytes("UTF-8"));
                logStream.flush();
            } catch (Exception e) {
                // A failed write closes and drops the stream, so the next call reopens the file
                // instead of reusing a broken stream.
                e.printStackTrace();
                try {
                    logStream.close();
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
                logStream = null;
            }
        }
    }

    private static void openLogFile() {
        // 判断外挂存储卡的状态
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Appends to trace.txt at the external storage root. When storage is not mounted or
            // opening fails, logStream stays null and file logging is skipped.
            File logFile = new File(
                    Environment.getExternalStorageDirectory(), "trace.txt");
            try
            {
                logStream = new FileOutputStream(logFile, true);
            } catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Context context, String info)
    {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }
}
