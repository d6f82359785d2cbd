package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

import java.util.Map;

/**
 * 书籍章节下载的管理：正在下载的线程记在 ReaderApplication 的 dataMap（书ID -> 下载线程）
 */
public class BookDownloader {

	private static BookDownloader instance;

	public static synchronized BookDownloader getInstance() {
		if (instance == null) {
			instance = new BookDownloader();
		}
		return instance;
	}

	/**
	 * 停止并清除所有章节下载
	 */
	public void clearAll() {
		Map<Integer, ChapterDownloadThread> downloads = ReaderApplication.getApplicationInstance().getDataMap();
		for (ChapterDownloadThread thread : downloads.values()) {
			thread.setStopped(true);
		}
		downloads.clear();
	}

	/**
	 * 退出应用：停止下载并结束进程（同 ExitTask）
	 */
	public void exit() {
		clearAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
