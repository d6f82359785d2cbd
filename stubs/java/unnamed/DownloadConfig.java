// Stand-in for the configuration of a third-party downloader the app starts but no code of it uses (not identified, not served).
package unnamed;

public class DownloadConfig {
    int poolSize;
    int retryCount;

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
