/*
 * Checks whether a newer build of the app is available, offers it in a dialog, downloads the
 * package and hands it to the system installer. A check runs on a worker thread and posts its
 * result to a Handler on the calling thread; if the server's version code is higher than the
 * installed one, the update dialog opens, and accepting it shows a progress popup and starts a
 * second worker that streams the file to disk. The download thread and the UI handler share
 * instance fields for progress, paths and the cancel flag. Either checkForUpdate or showUpdateInfo
 * must run first so that the context, the URL and the version code are set before downloading.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUpdater {
    /**
     * Message codes that the download thread posts to messageHandler, which switches on them.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_DONE = 2;
    private static final int MSG_INSTALL = 3;
    
    /**
     * Selects which message showErrorDialog shows.
     */
    private static final int ERROR_TYPE_NO_UPDATE = 0;
    private static final int ERROR_TYPE_CHECK = 1;
    
    /**
     * Single shared instance created lazily by getInstance; every flow below reuses its fields.
     */
    private static AppUpdater instance;
    
    private Context context;
    private View anchorView;
    private int appId;
    private int sourceId;
    private String sourceTag;
    /**
     * Set by the cancel button and read by the download loop after each chunk, which stops reading
     * once it is true.
     */
    private boolean cancelled;
    private String updateLog = "";
    private String downloadUrl = "";
    private String updateDir = "";
    /**
     * Final package path; empty until the download thread builds it, and installApk reads it
     * afterwards.
     */
    private String apkPath = "";
    private String tmpPath = "";
    private String currentVersionName = "";
    private int currentVersionCode;
    /**
     * Server answer from the last check; the download thread falls back to its version code when
     * latestVersionCode is still 0.
     */
    private VersionCheckResult latestVersionInfo;
    
    private Thread downloadThread;
    /**
     * Written by the download thread and read by messageHandler on MSG_PROGRESS to refresh the
     * popup.
     */
    private String downloadedSizeText;
    private String totalSizeText;
    private int progressPercent;
    
    private CommonDialog checkingDialog;
    private CommonDialog updateDialog;
    private CommonDialog errorDialog;
    
    private PopupWindow progressPopup;
    private ProgressBar progressBar;
    private TextView progressText;
    /** 点击查看时的回调 */
    private MainActivity.AdActionListener resultCallback;
    /**
     * 0 means unknown, so the download thread then takes the code from latestVersionInfo;
     * checkForUpdate resets it and showUpdateInfo sets it.
     */
    int latestVersionCode = 0;
    /**
     * When true, cancelling or declining the update calls BookDownloader.getInstance().exit().
     */
    boolean forceUpdate = false;
    
    /**
     * Resets cancelled on every call, so a download cancelled earlier does not stop the next one
     * from the same instance.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }
        instance.cancelled = false;
        return instance;
    }
    
    /**
     * Only stores the context and the view that the progress popup is centred on.
     */
    public void bindContextAndView(final Context context, final View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }
    
    
    /**
     * Stores the parameters in fields because the handler, the dialogs and the download thread
     * read them later. It returns early with a toast when there is no network, or when a checking
     * dialog or error dialog is already showing.
     */
    public void checkForUpdate(final Context context, final boolean showChecking, final int appId,
            final String sourceTag, final int sourceId, final View anchorView) {
        this.forceUpdate = false;
        this.latestVersionCode = 0;
        this.context = context;
        this.appId = appId;
        this.sourceTag = sourceTag;
        this.sourceId = sourceId;
        this.anchorView = anchorView;
        
        if (!AppConfig.getInstance().isNetworkAvailable()) {
            Toast.makeText(context, context.getString(R.string.error_07_str), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Must run before the request, because the installed version name and code are sent to the
        // server and compared with its answer.
        loadCurrentVersion();
        
        if (showChecking) {
            // The dialog is created once and set back to null after a result, so an existing one
            // that is showing means a check is already in progress.
            if (checkingDialog == null) {
                checkingDialog = new CommonDialog(this.context, R.style.readerDialog,
                        1, this.context.getResources().getString(
                                R.string.downapp_03_str));
            }
            else if (checkingDialog.isShowing() || (errorDialog != null && errorDialog.isShowing())) {
                return;
            }
            checkingDialog.show();
        }
        
        // A no-argument Handler binds to the looper of the current thread, so this method has to
        // be called from the UI thread for the dialogs to be shown.
        final Handler downloadHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // If the checking dialog was closed before the result came back, the result is
                // dropped and nothing is shown.
                if (checkingDialog != null && !checkingDialog.isShowing()) {
                    return;
                }
                
                if (showChecking && checkingDialog != null) {
                    checkingDialog.dismiss();
                    checkingDialog = null;
                }
                
                // what is 1 only when the request returned without an exception; otherwise the
                // Message keeps its default 0.
                if (msg.what == 1) {
                    latestVersionInfo = (VersionCheckResult) msg.obj;
                    if (latestVersionInfo != null) {
                        final int latestVersionCode = latestVersionInfo.getVersionCode();
                        // A newer build is found only by version code; for example, installed 41
                        // and server 42 opens the update dialog, while 42 against 42 does not.
                        if (currentVersionCode < latestVersionCode) {
                            downloadUrl = latestVersionInfo.getDownloadUrl();
                            updateLog = latestVersionInfo.getUpdateLog();
                            showUpdateDialog();
                        }
                        else if (showChecking) {
                            // A manual check tells the user there is no update, while a silent
                            // check only records the check time.
                            showErrorDialog(AppUpdater.ERROR_TYPE_NO_UPDATE);
                        }
                        else {
                            recordUpdateCheckTime();
                        }
                    }
                    else {
                        showErrorDialog(AppUpdater.ERROR_TYPE_NO_UPDATE);
                    }
                }
                else if (showChecking) {
                    // A failed request is reported only for a manual check; a silent check fails
                    // without any UI.
                    showErrorDialog(AppUpdater.ERROR_TYPE_CHECK);
                }
            }
        };
        
        new Thread() {
            @Override
            public void run() {
                final Message msg = new Message();
                try {
                    // Waits one second before sending the request, so the checking dialog stays up
                    // for at least that long.
                    Thread.sleep(1000);
                    final String specialEffect = DisplayHelper.getInstance(AppUpdater.this.context)
                            .getString("rdreadspecialeffects", "0");
                    final VersionCheckResult versionInfo = VersionCheckResult.get(AppUpdater.this.appId,
                            AppUpdater.this.sourceTag, AppUpdater.this.sourceId,
                            currentVersionName, currentVersionCode, specialEffect);
                    msg.what = 1;
                    msg.obj = versionInfo;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent in every case, so the handler always runs and clears the checking dialog
                // even after an exception.
                downloadHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Shows an update offer directly from supplied values, skipping the server check; this is the
     * only place resultCallback is set, which the 10003 button needs.
     */
    public void showUpdateInfo(final String downloadUrl, final String updateLog,
            final int latestVersionCode, final int appId, final boolean forceUpdate,
            final Drawable imgPath, final MainActivity.AdActionListener resultCallback) {
        this.downloadUrl = downloadUrl;
        this.updateLog = updateLog;
        this.forceUpdate = forceUpdate;
        this.latestVersionCode = latestVersionCode;
        this.appId = appId;
        this.resultCallback = resultCallback;
        showUpdateDialogWithImage(imgPath);
    }
    
    /**
     * Any earlier error dialog is dismissed first, so at most one is referenced by errorDialog.
     */
    private void showErrorDialog(final int errorType) {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        
        String message = "";
        if (errorType == AppUpdater.ERROR_TYPE_NO_UPDATE) {
            message = context.getString(R.string.downapp_05_str);
        }
        else if (errorType == AppUpdater.ERROR_TYPE_CHECK) {
            message = context.getString(R.string.downapp_06_str);
        }
        
        errorDialog = new CommonDialog(context, R.style.readerDialog, 2,
                context.getString(R.string.downapp_04_str), message);
        errorDialog.show();
    }
    
    /**
     * On NameNotFoundException the previous values stay, starting at "" and 0.
     */
    private void loadCurrentVersion() {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            currentVersionName = packageInfo.versionName;
            currentVersionCode = packageInfo.versionCode;
        }
        catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * The server's update log uses § as a line separator, which is turned into newlines for
     * display.
     */
    private void showUpdateDialog() {
        updateDialog = new CommonDialog(context, R.style.readerDialog, 4,
                context.getString(R.string.downapp_07_str), updateLog.replace("§", "\n"),
                context.getString(R.string.downapp_09_str), context.getString(R.string.downapp_10_str),
                dialogListener);
        updateDialog.show();
    }
    
    /**
     * Same listener as the text dialog, so its buttons are handled by the same dialog ids.
     */
    private void showUpdateDialogWithImage(final Drawable imgPath) {
        updateDialog = new CommonDialog(context, R.style.readerDialog,
                22, context.getString(R.string.downapp_07_str), imgPath,
                context.getString(R.string.downapp_09_str), context.getString(R.string.dialog_title),
                dialogListener);
        updateDialog.show();
    }
    
    /**
     * The anchor view must be attached to a window, because showAtLocation needs its window token.
     */
    private void showDownloadProgress() {
        final LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        final View progressView = mLayoutInflater.inflate(R.layout.view_down_app_progress, null);
        progressPopup = new PopupWindow(progressView, -2, -2);
        progressPopup.setContentView(progressView);
        progressPopup.setFocusable(true); // 设置PopupWindow可获得焦点
        // Focusable is set, so the popup takes key input and the UI behind it cannot be used while
        // the download runs.
        progressPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        progressPopup.setOutsideTouchable(false);
        
        progressBar = (ProgressBar) progressView.findViewById(R.id.update_progress);
        progressText = (TextView) progressView.findViewById(R.id.update_progress_text);
        
        final TextView titleTextView = (TextView) progressView.findViewById(R.id.tv_dialog_load_title);
        titleTextView.setText(context.getString(R.string.downapp_11_str));
        final Button cancelButton = (Button) progressView.findViewById(R.id.bt_dialog_down_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                progressPopup.dismiss();
                cancelled = true;
                if (forceUpdate) {
                    BookDownloader.getInstance().exit();
                }
            }
        });
        
        // Started only after progressBar and progressText are assigned, because messageHandler
        // writes to them.
        startDownload();
    }
    
    /**
     * Runs on downloadThread: builds the target paths, installs right away if the package already
     * exists, and otherwise streams the URL into a temporary file that is renamed when complete.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // On the showUpdateInfo path latestVersionInfo may never be set, so this fallback
                // is reached only when latestVersionCode is still 0.
                if (latestVersionCode == 0) {
                    latestVersionCode = latestVersionInfo.getVersionCode();
                }
                // For example, appId 7 and version code 42 give BookAPP_7v42.apk and
                // BookAPP_7v42.tmp, so each version has its own file name.
                final String tempApkName = "BookAPP_" + appId + "v" + latestVersionCode + ".apk";
                final String temPName = "BookAPP_" + appId + "v" + latestVersionCode + ".tmp";
                final String status = Environment.getExternalStorageState();
                // Without mounted external storage the paths are not assigned and keep their
                // earlier values.
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    updateDir = DisplayHelper.BASE_DIR + "Update/";
                    final File file = new File(updateDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    apkPath = updateDir + tempApkName;
                    tmpPath = updateDir + temPName;
                }
                
                if (apkPath != null && apkPath != "") {
                    final File apkFile = new File(apkPath);
                    // An earlier finished download of the same version is installed without
                    // downloading it again.
                    if (apkFile.exists()) {
                        messageHandler.sendEmptyMessage(AppUpdater.MSG_INSTALL);
                    }
                    else {
                        // Data goes to the .tmp file, so an interrupted or cancelled download
                        // never leaves a file under the .apk name that the existence check above
                        // would accept.
                        final File temFile = new File(tmpPath);
                        final FileOutputStream outputStream = new FileOutputStream(temFile);
                        final HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl)
                                .openConnection();
                        connection.connect();
                        final int contentLength = connection.getContentLength();
                        final InputStream inputStream = connection.getInputStream();
                        final byte[] buffer = new byte[1024];
                        int downloaded = 0;
                        final DecimalFormat df = new DecimalFormat("0.00");
                        // Sizes are shown in MB with two decimals; for example, 2097152 bytes
                        // gives 2.00MB.
                        totalSizeText = df.format(contentLength / 1024f / 1024f) + "MB";
                        do {
                            final int bytes = inputStream.read(buffer);
                            downloaded += bytes;
                            downloadedSizeText = df.format(downloaded / 1024f / 1024f) + "MB";
                            // For example, 1048576 of 2097152 bytes gives 50 and the text
                            // 1.00MB/2.00MB.
                            progressPercent = (int) (downloaded / (float) contentLength * 100);
                            
                            messageHandler.sendEmptyMessage(AppUpdater.MSG_PROGRESS);
                            
                            // read returns -1 at the end of the stream; only then is the temporary
                            // file renamed and the finish message sent.
                            if (bytes <= 0) {
                                final boolean success = temFile.renameTo(apkFile);
                                if (success) {
                                    messageHandler.sendEmptyMessage(AppUpdater.MSG_DOWNLOAD_DONE);
                                }
                                break;
                            }
                            
                            outputStream.write(buffer, 0, bytes);
                        } while (!cancelled);
                        
                        // Reached both after the end of the stream and after a cancel; a cancelled
                        // .tmp stays on disk and is truncated by FileOutputStream on the next
                        // attempt.
                        outputStream.close();
                        inputStream.close();
                    }
                }
                else {
                    messageHandler.sendEmptyMessage(AppUpdater.MSG_ERROR);
                }
            }
            catch (final MalformedURLException e) {
                e.printStackTrace();
            }
            catch (final IOException e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(AppUpdater.MSG_ERROR);
            }
        }
    };
    
    /**
     * Created with the instance, so it is bound to the looper of the thread that first called
     * getInstance; all popup updates run there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_ERROR:
                progressPopup.dismiss();
                Toast.makeText(context, context.getString(R.string.downapp_02_str), Toast.LENGTH_SHORT).show();
            case AppUpdater.MSG_INSTALL:
                progressPopup.dismiss();
                installApk();
                break;
            case AppUpdater.MSG_PROGRESS:
                // Reads the values the download thread wrote just before posting MSG_PROGRESS.
                progressBar.setProgress(progressPercent);
                progressText.setText(downloadedSizeText + "/" + totalSizeText);
                break;
            case AppUpdater.MSG_DOWNLOAD_DONE:
                progressPopup.dismiss();
                installApk();
                break;
            }
        }
    };
    
    /**
     * 10001 starts the download; 10002 closes the dialog, records the check time and exits on a
     * forced update; 10003 closes it and calls resultCallback with 0.
     */
    CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(final int dialogId) {
            if (10001 == dialogId) {
                updateDialog.dismiss();
                showDownloadProgress();
            }
            else if (dialogId == 10002) {
                updateDialog.dismiss();
                recordUpdateCheckTime();
                if (forceUpdate) {
                    BookDownloader.getInstance().exit();
                }
            }
            else if (dialogId == 10003) {
                updateDialog.dismiss();
                resultCallback.onAction(0);
            }
        }
    };
    
    /**
     * Does the same as the popup's cancel button: closes the popup, sets the flag that stops the
     * download loop, and exits on a forced update.
     */
    CommonDialog.OnDialogClickListener cancelListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(int dialogId) {
            progressPopup.dismiss();
            cancelled = true;
            if (forceUpdate) {
                BookDownloader.getInstance().exit();
            }
        }
    };
    
    /**
     * A new thread is created for each download, with downloadRunnable as its work.
     */
    private void startDownload() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }
    
    /**
     * Does nothing if apkPath does not exist, for example after a failed rename.
     */
    private void installApk() {
        final File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 on, file URIs passed to another app cause FileUriExposedException, so a
        // FileProvider content URI with a read grant is used instead; the authority must match the
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uriForFile = FileProvider.getUriForFile(context,"com.evrotia.bookv4.fileprovider",file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
    
    /**
     * Passes the current time, formatted as yyyy-MM-dd HH:mm:ss, to DisplayHelper under the key
     * UpdateManager.
     */
    private void recordUpdateCheckTime() {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date date = new Date();
        DisplayHelper.getInstance(context).putString("UpdateManager", formatter.format(date));
    }
}
