/*
 * Downloads a URL into a file in the SD card download folder on the background thread and drives a
 * ProgressBar with the bytes written. The parameters are URL, file name and fallback size in bytes
 * as a decimal string. Every failure path sends MSG_DOWNLOAD_FAILED at once and sets failed.
 * deliverResult reads that flag and posts MSG_DOWNLOAD_DONE with the position and file name only
 * when no failure occurred.
 */
package unnamed;

import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends BaseAsyncTask<String, Object, Object> {
    public static final int MSG_DOWNLOAD_DONE = 0x18;
    public static final int MSG_DOWNLOAD_FAILED = 0x16;
    private static final String TAG = "bff";
    private Handler handler;
    private ProgressBar progressBar;
    /**
     * Written during downloadFile and read in deliverResult, so it must be set on every failure
     * path before returning.
     */
    private boolean failed;
    /**
     * Echoed back unchanged as the first element of the done message.
     */
    private int position;
    private String fileName;
    private String filePath;

    @Override
    protected Object doInBackground(String... params) {
        return downloadFile((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Void) result);
    }

    public DownloadTask(Handler handler, int position, ProgressBar progressBar) {
        this.handler = handler;
        this.position = position;
        this.progressBar = progressBar;
        failed = false;
    }

    protected Void downloadFile(String... params) {
        HttpURLConnection urlConnection = null;
        InputStream initialInputStream = null;

        // All three params must be present and non-blank. Otherwise only the failure message is
        // sent, without touching the file system or the network.
        if ((params != null) && (params.length > 2) && (!DateTextUtils.isBlank(params[0]))
                && (!DateTextUtils.isBlank(params[1]))
                && (!DateTextUtils.isBlank(params[2]))) {
            RandomAccessFile outputStream = null;
            File saveFile = null;
            try {
                fileName = params[1];
                String path = DisplayHelper.sdCardPath + "download" + File.separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // An existing file with the same name is reused and later truncated rather than
                // replaced.
                filePath = path + fileName;
                saveFile = new File(filePath);
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                initialInputStream = urlConnection.getInputStream();
                int contentLength = urlConnection.getContentLength();
                // getContentLength gives -1 when the server sends no length. params[2] is then
                // used instead, so passing "-1" there makes the task fail and return before any
                // data is read.
                if (contentLength == -1) {
                    // fall back to the size passed in by the caller
                    contentLength = Integer.valueOf(params[2]);
                    if (contentLength == -1) {
                        handler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
                        failed = true;
                        return null;
                    }
                }
                // Max and progress are both counted in bytes; for example, a 2048-byte file
                // reaches setProgress(2048) after two full 1024-byte reads.
                progressBar.setMax(contentLength);
                byte data[] = new byte[1024];
                int offset = 0;
                // "rwd" mode writes file content to the device synchronously. setLength(0) drops
                // any bytes left over from an earlier file with the same name.
                outputStream = new RandomAccessFile(saveFile, "rwd");
                outputStream.setLength(0);
                while ((offset = initialInputStream.read(data, 0, data.length)) != -1) {
                    Logger.debug(TAG, "~~~offset:" + offset);
                    outputStream.write(data, 0, offset);
                    // The file length after each write equals the total bytes received, because
                    // the file was truncated before the loop.
                    progressBar.setProgress((int) (outputStream.length()));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
                failed = true;
            } catch (IOException e) {
                e.printStackTrace();
                handler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
                failed = true;
            } finally {
                Logger.debug(TAG, "~~~finally");
                try {
                    if (initialInputStream != null)
                        initialInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        } else {
            handler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
            failed = true;
        }
        return null;
    }

    protected void deliverResult(Void data) {
        super.onPostExecute(data);
        // No failure message is needed here, because downloadFile already sent MSG_DOWNLOAD_FAILED
        // when it set failed.
        if (!failed) {
            // The message obj is {position, fileName}, e.g. {3, name} for the item at position 3.
            Object[] objest = new Object[2];
            objest[0] = position;
            objest[1] = fileName;
            handler.obtainMessage(MSG_DOWNLOAD_DONE, objest).sendToTarget();
        }
    }
}
