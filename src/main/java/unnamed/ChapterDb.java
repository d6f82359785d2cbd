/*
 * Process-wide access point for reading-record storage: every call is passed on to one
 * ReadRecordDao. Inserts, updates and deletes are synchronized on the instance, but queries are
 * not. syncRecords merges a remote list into the local table, keeping the newer time for each
 * book/menu pair and deleting that chapter's cached content whenever the local record changes.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * 
 * 阅读记录数据库
 */
public class ChapterDb {

	private static Context appContext;

	private static ChapterDb instance;

	private ReadRecordDao dao;

	private ChapterDb(Context context) {
		dao = new ReadRecordDao(context);
	}

	public static ChapterDb getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's, because the instance lives
			// for the whole process.
			appContext = context.getApplicationContext();
			instance = new ChapterDb(appContext);
		}
		return instance;
	}

	/*-----------------------------阅读记录---------------------------------*/

	public synchronized void insert(Chapter chap) {
		dao.insert(chap);
	}

	public synchronized void updateTime(int bookId, int menuId, long time) {
		dao.updateTime(bookId, menuId, time);
	}

	public synchronized void deleteByBookId(int bookId) {
		dao.deleteByBookId(bookId);
	}

	public List<Chapter> queryByBookId(int bookId) {
		return dao.queryByBookId(bookId);
	}

	/**
	 * 
	 * 同步阅读记录
	 */
	public void syncRecords(List<Chapter> records) {
		Chapter remote;
		Chapter local;
		// records must be non-null. An empty list does nothing.
		int size = records.size();
		for (int i = 0; i < size; i++) {
			remote = records.get(i);
			local = dao.queryByBookAndMenu(remote.BookId, remote.MenuId);
			if (local == null) {
				insert(remote);
				FileUtils.deleteBookCache(remote.BookId, remote.MenuId);
			} else {
				// When the remote time is equal or older, both the local row and the cached
				// content are left as they are.
				if (local.UpdateTime < remote.UpdateTime) {
					// 有本地记录、远程记录比本地记录新
					updateTime(remote.BookId, remote.MenuId, remote.UpdateTime);
					FileUtils.deleteBookCache(remote.BookId, remote.MenuId);
				}
			}
		}
	}

	/*-----------------------------阅读记录---------------------------------*/

}
