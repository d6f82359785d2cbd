// Stand-in for the same unidentified third-party downloader: it only keeps the configuration the app starts it with.
package unnamed;

import android.content.Context;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    DownloadConfig config;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DownloadConfig config) {
        this.config = config;
    }
}
