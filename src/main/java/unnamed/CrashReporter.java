/*
 * Stores crash information through ErrorLogUtil and uploads the stored reports from a background
 * thread. handleException writes a throwable's dump at once on the caller's thread. A ReportSender
 * thread first writes its own file log or throwable, then decides whether to upload, and if so
 * sends and deletes the stored files. Every reporter and sender shares two static locks: crashLock
 * guards writing and the shared log-directory name, and sendLock allows only one upload at a time.
 * Senders read the extraInfo map of the reporter that created them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashMap;

public class CrashReporter {


    /*
     * CrashReporter 是处理异常错误的类
     */

    private static Object crashLock= new Object();
    /**
     * Both locks are static, so they serialize work across all CrashReporter instances. A sender
     * releases crashLock before taking sendLock, so a slow upload does not hold up new crash
     * dumps.
     */
    private static Object sendLock = new Object();

    Context context;
    /**
     * Attached to every dump and upload. ReportSender is an inner class and reads this same map
     * through its enclosing reporter.
     */
    private HashMap<String, String> extraInfo;

    public CrashReporter(Context context, HashMap<String, String> extraInfo){
        this.context = context;
        this.extraInfo = extraInfo;
    }


    public ReportSender createSender(String filePath){
        return new ReportSender(context, filePath);
    }

    public ReportSender createSender(Throwable throwable){
        return new ReportSender(context, throwable);
    }


    /**
     * Writes the dump on the calling thread and never uploads. Holding crashLock keeps it from
     * interleaving with a sender's writes or with its change of the shared directory name.
     */
    public void handleException(Throwable throwable){
        synchronized (crashLock){
            ErrorLogUtil elog = new ErrorLogUtil(context);
            elog.dumpException(throwable, extraInfo);
        }
    }

    /*
     * 接受CrashReporte的变量，保存到文件，并且发送异常文件
     */

    public class ReportSender extends Thread{
        ErrorLogUtil reportStore = null;

        String filePath = null;
        Throwable throwable = null;
        Context context;
        private int retryCount = 1;

        public final String dirtyFlagTag = "DIRTY_FLAG";
        public final String threadTag = "handleThread";
        public final int timeoutSeconds = 300;

        /**
         * These switches are private and set only here, to true, so every check on them passes.
         * They gate, in order, writing the report, the send decision, the upload and the deletion.
         */
        private boolean sendEnabled = true;
        private boolean needSendEnabled = true;
        private boolean sendFlag = true;
        private boolean deleteEnabled = true;

        public ReportSender(Context context, String filePath){
            this.context = context;
            this.filePath = filePath;
            reportStore = new ErrorLogUtil(this.context);
        }

        public ReportSender(Context context, Throwable throwable){
            this.context = context;
            this.throwable = throwable;
            reportStore = new ErrorLogUtil(this.context);
        }

        /**
         * Runs in two phases. Under crashLock it writes this sender's report, asks shouldSend, and
         * on a yes prepares the files manager and renames the shared directory. Under sendLock it
         * uploads, records the send time and deletes the files after a success. needSend carries
         * the decision from the first phase to the second.
         */
        private void processReports(){

            boolean needSend =false;
            boolean isSendSuccess = false;


            synchronized (crashLock){
                if (reportStore == null){
                    Logger.warn(threadTag, "process, elog == null");
                    return;
                }

                if (filePath != null && filePath != "" && sendEnabled){
                    reportStore.dumpLog(filePath, extraInfo);
                }

                if (throwable != null && sendEnabled){
                    reportStore.dumpException(throwable, extraInfo);
                }

                needSend = needSendEnabled ? shouldSend() : false;


                //  判断是否需要发送数据
                if (needSend){

                    reportStore.initFilesManager();


                    // defaultLogDirName is static and shared, so it is reassigned only while
                    // crashLock is held. Appending the current milliseconds (for example
                    // logDirName + 1234567) gives a new name on each send pass.
                    long curTime = System.currentTimeMillis();

                    //  更新文件名
                    ErrorLogUtil.defaultLogDirName = ErrorLogUtil.logDirName + curTime;


                }

            }

            synchronized (sendLock){
                if (needSend && sendFlag){

                    // retryCount starts at 1, so this loop makes one sendFiles call; a failure
                    // drops the count to 0 and leaves isSendSuccess false.
                    while (retryCount > 0) {
                        isSendSuccess= reportStore.sendFiles(extraInfo);
                        if (isSendSuccess) {
                            break;
                        }
                        else {
                            retryCount--;
                        }
                    }

                    //  update into default
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // The send time is recorded in seconds after every attempt, successful or not;
                    // for example 12345678 ms is saved as "12345". commit() writes it
                    // synchronously.
                    editor.putString("SEND_TIME", Long.toString(System.currentTimeMillis()/1000));
                    editor.commit();


                    // Files are removed only after a confirmed upload, so a failed send leaves
                    // them for a later pass.
                    if (isSendSuccess && deleteEnabled) {
                        reportStore.deleteFiles();
                    } else {
                        Logger.warn(threadTag, "process, can not delete.");
                    }
                } else {
                    Logger.warn(threadTag, "process, not needSend.");
                }


            }

        }



        /**
         * Sending needs at least one entry in LOG_DIR, plus either a connected Wi-Fi network or an
         * elapsed interval. Wi-Fi is checked first, so isTimeout is not consulted while on Wi-Fi.
         */
        private boolean shouldSend(){
            boolean flag;

            flag = hasFiles(ErrorLogUtil.LOG_DIR);
            if ( ! flag )
                return false;

            flag = isWifiConnected(context);
            if ( flag ){
                Logger.warn(threadTag, "needSendFile, wifi need.");
                return true;
            }

            flag = isTimeout();
            if ( flag ){
                Logger.warn(threadTag, "needSendFile, timeout need.");
                return true;
            }

            return false;

        }

        private boolean hasFiles(String path){
            Logger.warn(threadTag, "checkHasFiles, path is : " + path);
            File file = new File(path);

            if ( ! file.exists()){
                Logger.warn(threadTag, "checkHasFiles, dir not exist.");
                return false;
            }

            //  枚举目录下的文件
            File[] files = file.listFiles();
            // listFiles() returns null when the path is not a directory or cannot be read, which
            // counts as having no files.
            if ( files == null ){
                Logger.warn(threadTag, "checkHasFiles, path is not dir.");
                return false;
            }

            //  目录为空
            if (files.length == 0){
                Logger.warn(threadTag, "checkHasFiles, dir has not file.");
                return false;
            }

            //  文件循环
            int size = files.length;
            for (int i = 0; i< size;i++){
                File f = files[i] ;
                Logger.warn(threadTag, "checkHasFiles, file" + i + " ' name is : "+f.getName());
            }
            Logger.warn(threadTag, "checkHasFiles, dir has files.");
            return true;
        }


        private boolean isWifiConnected(Context ctx){
            ConnectivityManager connectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED){
                return true;
            }
            else{
                return false;
            }
        }

        private boolean isTimeout(){
            int interval = 0;

            if ( reportStore!= null )
                interval = reportStore.getSendInterval();

            // Example: an interval of 300 gives false and 301 gives true. With reportStore null
            // the interval stays 0, so the result is false.
            if (interval > timeoutSeconds){
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void run(){
            // prepare gives this thread a message queue, so code run by processReports can create
            // a Handler here. loop then keeps the thread serving that queue until the looper is
            // quit.
            Looper.prepare();

            //  日志的发送流程
            processReports();

            Looper.loop();
        }
    }
}
