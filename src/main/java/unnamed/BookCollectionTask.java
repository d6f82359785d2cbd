/*
 * Keeps per-user JSON files that map a book id string to a BookDetail, and mirrors additions and
 * removals to the server. runAction takes an action code as the first execute parameter and runs
 * one of four paths: sync, delete, delete one, or update. Each path rewrites the local file first
 * and then sends the server request. loadCollectionMap and markOrRemoveBooks choose their file
 * from the userId and storeMode fields, so both fields must be set before these are called. The
 * static userGgid is shared by all instances and is re-read from preferences by the methods that
 * write files.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架收藏书籍的本地存储及与服务器的同步
 */
public class BookCollectionTask extends BaseAsyncTask<Integer, Object, Object> {
	private static final String TAG = "bdq";
	/**
	 * Sent by syncBooksToServer after the local save and before the server request.
	 */
	public static final int MSG_SYNC_DONE = 1013;
	public static final int MSG_ORDER = 1004;
	/**
	 * Sent by mergeAndSave once the merged file is written.
	 */
	public static final int MSG_REFRESH = 1005;
	public static final int MSG_DOWN = 1006;
	public static final int MSG_DELETE_DONE = 1007;

	/**
	 * Matched against params[0] in runAction; ACTION_DELETE_ONE is also reused as the Handler
	 * message after a single-book delete.
	 */
	public static final int ACTION_SYNC = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_DELETE_ONE = 3;
	public static final int ACTION_UPDATE = 4;

	/**
	 * Replaces the original extension when backup file names are rebuilt in deleteCachedFiles.
	 */
	private final String fileSuffix = ".dat";

	private Context context;
	/**
	 * 0 selects collectFileName and 1 selects BookRackLoader.transcodeFile; any other value makes
	 * loadCollectionMap return an empty map and markOrRemoveBooks write nothing.
	 */
	private int storeMode = 0;
	private String userId;
	private static String userGgid;
	private Handler handler;

	private List<BookDetail> books;
	private List<BookDetail> booksToDelete;
	private List<BookDetail> touristBooks;

	public static String userDir = DisplayHelper.basePath + "/user/";
	public static String collectFileName = BookRackLoader.bookCollectFile;
	private static CacheStore cache = CacheStore.getInstance();
	private BookDetail currentBook;

	private boolean forceSync;

	public void setForceSync(boolean forceSync) {
		this.forceSync = forceSync;
	}

	private boolean showToast;

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	/**
	 * Puts the books of the list first, in list order, followed by the stored entries not in the
	 * list. Books with a blank BookName are skipped, so their stored entries stay where they were.
	 * The file is written under the stored ggid, or "tourist" when that is empty, while the read
	 * goes through the userId field.
	 */
	public void mergeAndSave(List<BookDetail> list) {
		userGgid = SharedPrefsHelper.getString2(context, "ggid");
		LinkedHashMap<String, BookDetail> collectionMap = loadCollectionMap();

		// A read or parse failure comes back as null, so the file is then rewritten from the list
		// alone.
		if (collectionMap == null) {
			collectionMap = new LinkedHashMap<String, BookDetail>();
		}
		LinkedHashMap<String, BookDetail> temp = new LinkedHashMap<String, BookDetail>();

		Gson jsonParser = new GsonBuilder().create();

		LinkedHashMap<String, ReadRecord> readRecordList = BookHistory.loadHistoryMap();

		for (BookDetail book : list) {
			if (StringUtils.isBlank(book.BookName))
				continue;
			String key = Integer.toString(book.BookId);
			ReadRecord currentRecord = null;

			if (collectionMap.containsKey(key)) {
				// Removing the stored copy keeps putAll below from adding the same book a second
				// time.
				collectionMap.remove(key);
			}
			book.isDelete = false;

			if (readRecordList != null && readRecordList.containsKey(key)) {
				currentRecord = readRecordList.get(key);
			}

			if (currentRecord != null) {
				book.currentMenu = context.getResources().getString(R.string.label) + currentRecord.menu_name;
				// For example, MaxMenuId 120 with a record at menu_id 100 gives 20 followed by the
				// unread label; 0 or a negative count gives the no-unread label.
				int unReadCount = book.MaxMenuId - currentRecord.menu_id;

				if (unReadCount <= 0) {
					book.unReadInfo = context.getResources().getString(R.string.no_unread);
				} else {
					book.unReadInfo = unReadCount + context.getResources().getString(R.string.unread);
				}
			} else {
				// Without a reading record, every chapter counts as unread.
				book.unReadInfo = book.MaxMenuId + context.getResources().getString(R.string.unread);
			}
			// Only a blank addTime is filled, so re-merging a book keeps its first add time.
			if (StringUtils.isBlank(book.addTime)) {
				book.addTime = DateUtils.formatDate(new Date());
			}
			Logger.info(TAG, "addTime4  " + book.BookName);
			temp.put(key, book);
		}

		// Stored entries that were not in the list go after the new ones, keeping their previous
		// relative order.
		temp.putAll(collectionMap);

		Type typeBookMap = new TypeToken<LinkedHashMap<String, BookDetail>>() {
		}.getType();

		String json = jsonParser.toJson(temp, typeBookMap);
		if (userGgid != null && !userGgid.equals("")) {
			FileUtils.writeFile(userDir, userGgid + "_" + collectFileName, json, false);
		} else {
			FileUtils.writeFile(userDir, "tourist" + "_" + collectFileName, json, false);
		}

		if (handler != null) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}
		// 改变刷新书架
		boolean isTrue = SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		Logger.info(TAG, "isTrue:" + isTrue);
	}

	/**
	 * Returns an empty map when the file is blank or missing, and null on any read or Gson
	 * failure; callers treat null as "could not load".
	 */
	private LinkedHashMap<String, BookDetail> loadCollectionMap() {
		LinkedHashMap<String, BookDetail> collectionMap;
		try {
			collectionMap = new LinkedHashMap<String, BookDetail>();
			String collectionJSON = "";
			if (storeMode == 0) {
				collectionJSON = FileUtils.readFileLines(userDir + userId + "_" + collectFileName);
			} else if (storeMode == 1) {
				collectionJSON = FileUtils.readFileLines(userDir + userId + "_" + BookRackLoader.transcodeFile);
			}
			Log.i("collection", collectionJSON);
			if (!StringUtils.isBlank(collectionJSON)) {
				Type type = new TypeToken<LinkedHashMap<String, BookDetail>>() {
				}.getType();

				collectionMap = (LinkedHashMap<String, BookDetail>) new Gson().fromJson(collectionJSON, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			collectionMap = null;
		}
		return collectionMap;
	}

	/**
	 * Each constructor fills only some fields. ACTION_SYNC and ACTION_DELETE_ONE read books,
	 * ACTION_UPDATE reads books and currentBook, and ACTION_DELETE reads books, touristBooks and
	 * booksToDelete. The handler may be absent, since every send checks it for null.
	 */
	public BookCollectionTask(Context context, List<BookDetail> books, String userId, Handler handler) {
		super();
		this.context = context;
		this.books = books;
		this.userId = userId;
		this.handler = handler;
	}

	public BookCollectionTask(Context context, List<BookDetail> books, List<BookDetail> booksToDelete, List<BookDetail> touristBooks, String userId) {
		super();
		this.context = context;
		this.books = books;
		this.booksToDelete = booksToDelete;
		this.touristBooks = touristBooks;
		this.userId = userId;
	}

	public BookCollectionTask(Context context, String userId) {
		super();
		this.context = context;
		this.userId = userId;
	}

	public BookCollectionTask(Context context, String userId, Handler handler) {
		super();
		this.context = context;
		this.userId = userId;
		this.handler = handler;
	}

	public BookCollectionTask(Context context, String userId, BookDetail book, List<BookDetail> booksTemp) {
		super();
		this.context = context;
		this.userId = userId;
		this.currentBook = book;
		this.books = booksTemp;
	}

	public BookCollectionTask(Context context, List<BookDetail> list, String userId) {
		super();
		this.context = context;
		this.books = list;
		this.userId = userId;
	}

	@Override
	protected Object doInBackground(Integer... params) {
		return runAction((Integer[]) params);
	}

	public BookCollectionTask(Context context, List<BookDetail> books, List<BookDetail> booksToDelete, List<BookDetail> touristBooks, String userId, Handler handler) {
		super();
		this.context = context;
		this.books = books;
		this.booksToDelete = booksToDelete;
		this.touristBooks = touristBooks;
		this.userId = userId;
		this.handler = handler;
	}

	/**
	 * Only params[0] is read; an unknown code does nothing, and the method returns null in every
	 * case.
	 */
	protected Boolean runAction(Integer... params) {
		if (params[0] == ACTION_SYNC) {
			Log.i("collection", "选择了同步");
			syncBooksToServer(books);
		} else if (params[0] == ACTION_DELETE) {
			Log.i("collection", "选择了删除");
			deleteBooks();
		} else if (params[0] == ACTION_DELETE_ONE) {
			Logger.debug("collection", "删除单本书");
			deleteOneBook();
		} else if (params[0] == ACTION_UPDATE) {
			Logger.verbose("collection", "3g----更新单本书");
			clearBookCache();
		}
		return null;
	}

	/**
	 * Merges books into the local file, then sends updateCollectPath with delcache 1 for
	 * currentBook; the response's Success is read but not acted on.
	 */
	private void clearBookCache() {
		mergeAndSave(books);// 添加到本地
		Map<String, Object> map = ApiUtil.buildCommonParams();
		map.put("delcache", 1);
		// Uses the userId given to the constructor, not the stored ggid.
		map.put("ggid", userId);
		map.put("book_id", currentBook.BookId);
		try {
			ApiResponse res = ApiClient.request(ApiPaths.updateCollectPath, map, true, false);
			if (res!=null && !res.equals("")) {
				boolean result = res.Success;
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes books from the collection file of the signed-in user, or of "tourist", notifies the
	 * Handler and sets the refresh flag. It then sends one cancelCollectPath request per book. All
	 * requests share one map whose book_id is replaced each pass, so an AppException stops the
	 * remaining requests.
	 */
	private void deleteOneBook() {
		try {
			userGgid = SharedPrefsHelper.getString2(context, "ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (userGgid != null && !userGgid.equals("")) {
			userId = userGgid;
		} else {
			userId = "tourist";
		}
		Log.i("collection", "用户类别" + userId);
		// Must be set before markOrRemoveBooks, because both its read and its write depend on
		// storeMode.
		storeMode = 0;
		markOrRemoveBooks(userId, books, true);

		// 删除后刷新书架
		if (handler != null) {
			handler.sendEmptyMessage(ACTION_DELETE_ONE);
		}
		boolean isTrue = SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		Logger.info("collection", "isTrue:" + isTrue);
		// 将服务器里的收藏书籍删除
		Map<String, Object> map = ApiUtil.buildCommonParams();
		map.put("delcache", 1);
		map.put("ggid", userId);
		try {
			for (BookDetail bookInfo : books) {
				map.put("book_id", bookInfo.BookId);
				ApiResponse res = ApiClient.request(ApiPaths.cancelCollectPath, map, true, false);
				Logger.info(TAG, "删除收藏到服务器--->" + res.Content);
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除以前的缓存文件
	 */
	private void deleteCachedFiles() {
		if (booksToDelete == null || booksToDelete.isEmpty())
			return;
		for (BookDetail book : booksToDelete) {
			String path = book.nativeFilePath;
			// nativeFilePath must contain a dot; for example, "books/a/b.txt" becomes "books/a/b",
			// then "books/a/b.dat", then "books_a_b.dat" under the backup path.
			String name = path.substring(0, path.lastIndexOf("."));
			String noDotNameSuffix = name + fileSuffix;
			String newName = noDotNameSuffix.replace("/", "_");
			File cachedFile = new File(BookRackLoader.getBackupPath(context) + newName);
			// The result of delete() is ignored, so a missing file is not an error.
			cachedFile.delete();
		}
	}

	/**
	 * 删除收藏及书架中的书籍
	 */
	private boolean deleteBooks() {
		// Backups go first, then the transcode file (with touristBooks, storeMode 1), then the
		// collection file (with books, storeMode 0), then the server.
		deleteCachedFiles();// 服务器删除的同时，缓存里相应的删除掉

		try {
			userGgid = SharedPrefsHelper.getString2(context, "ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (userGgid != null && !userGgid.equals("")) {
			userId = userGgid;
		} else {
			userId = "tourist";
		}
		Log.i("collection", "用户类别" + userId);
		storeMode = 1;
		markOrRemoveBooks(userId, touristBooks, true);

		storeMode = 0;
		markOrRemoveBooks(userId, books, true);

		// 将服务器里的收藏书籍删除
		boolean run = false;
		Map<String, Object> map = ApiUtil.buildCommonParams();
		map.put("delcache", 1);
		map.put("ggid", userId);
		// Ids 3, 8 and 15 become "3,8,15", sent in a single request.
		StringBuffer buffer = new StringBuffer();
		try {
			for (int i = 0; i < books.size(); i++) {
				if (i == books.size() - 1) {
					buffer.append(books.get(i).BookId);
				} else {
					buffer.append(books.get(i).BookId + ",");
				}
			}
			map.put("book_id", buffer.toString());
			ApiResponse res = ApiUtil.fetchWithFiles(ApiPaths.cancelCollectPath, map, null, false, null);
			Logger.info(TAG, "删除收藏到服务器--->" + res.Content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return run;
	}

	/**
	 * 标识要删除的书籍，服务器的数据未删除
	 */
	public boolean markOrRemoveBooks(String userId, List<BookDetail> markList, boolean countLeft) {
		boolean run = false;
		try {
			LinkedHashMap<String, BookDetail> collectionMap = loadCollectionMap();
			if (collectionMap == null) {
				return run;
			}
			for (BookDetail book : markList) {
				String key = Integer.toString(book.BookId);

				if (collectionMap.containsKey(key)) {
					Log.i("collection", "包含-->" + key);
					if (countLeft) {
						collectionMap.remove(key);
					} else {
						collectionMap.get(key).isDelete = true;
						Log.i("collection", "修改状态-->");
					}
				}
			}

			Gson jsonParser = new GsonBuilder().create();
			Type typeBookMap = new TypeToken<LinkedHashMap<String, BookDetail>>() {
			}.getType();
			String json = jsonParser.toJson(collectionMap, typeBookMap);

			if (storeMode == 0) {
				FileUtils.writeFile(userDir, userId + "_" + collectFileName, json, false);
			} else if (storeMode == 1) {
				FileUtils.writeFile(userDir, userId + "_" + BookRackLoader.transcodeFile, json, false);
			}
			run = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return run;

	}

	/**
	 * Collection entries with an empty CollectTime come first, then the rest from the latest time
	 * to the earliest; returns null if the file cannot be loaded.
	 */
	public ArrayList<BookDetail> getSortedBooks() {
		try {
			LinkedHashMap<String, BookDetail> collectionMap = loadCollectionMap();
			if (collectionMap == null) {
				return null;
			}
			ArrayList<BookDetail> resultBooks = new ArrayList<BookDetail>();
			for (Map.Entry<String, BookDetail> entry : collectionMap.entrySet()) {
				BookDetail book = collectionMap.get(entry.getKey());
				resultBooks.add(book);
			}

			Collections.sort(resultBooks, new CollectTimeComparator());
			return resultBooks;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same list as getSortedBooks, ordered by OrderComparator instead.
	 */
	public ArrayList<BookDetail> getSortedBooksByOrder() {
		try {
			LinkedHashMap<String, BookDetail> collectionMap = loadCollectionMap();
			if (collectionMap == null) {
				return null;
			}
			ArrayList<BookDetail> resultBooks = new ArrayList<BookDetail>();
			for (Map.Entry<String, BookDetail> entry : collectionMap.entrySet()) {
				BookDetail book = collectionMap.get(entry.getKey());
				resultBooks.add(book);
			}

			Collections.sort(resultBooks, new OrderComparator());
			return resultBooks;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将书籍保存到本地并同步到服务器
	 */
	public boolean syncBooksToServer(List<BookDetail> list) {
		// 若本地没有存有书籍，则不执行同步
		if (list == null || list.size() <= 0)
			return false;
		// 将数据同步到本地
		mergeAndSave(list);
		// Sent before the server call, so it signals only that the local save is done.
		if (handler != null) {
			handler.sendEmptyMessage(MSG_SYNC_DONE);
		}
		// 添加收藏的
		Map<String, Object> map = ApiUtil.buildCommonParams();
		// mergeAndSave has already cleared isDelete on every book with a name, so in practice the
		// filter is type == 1; for example, ids 4 and 9 give "4,9," with a trailing comma.
		String bookIds = "";
		for (BookDetail book : list) {
			if(!book.isDelete && book.type==1)
				bookIds += String.valueOf(book.BookId) + ",";
		}

		if (StringUtils.isBlank(bookIds))
			return false;

		map.put("book_id", bookIds);
		map.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
		// The response is only checked for null, and every path returns false.
		ApiResponse res = ApiUtil.getCachedOrFetch(ApiPaths.addCollectPath, map, false, null);
		if (res == null)
			return false;

		return false;
	}

	public class CollectTimeComparator implements Comparator<Object> {
		@SuppressLint("SimpleDateFormat")
		private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public int compare(Object o1, Object o2) {
			BookDetail book1 = (BookDetail) o1;
			BookDetail book2 = (BookDetail) o2;
			if (book1.CollectTime == null || TextUtils.isEmpty(book1.CollectTime)) {
				return (book2.CollectTime == null || TextUtils.isEmpty(book2.CollectTime)) ? 0 : -1;
			}
			if (book2.CollectTime == null || TextUtils.isEmpty(book2.CollectTime)) {
				return 1;
			}

			java.util.Date date1 = DateTextUtils.parseDateTime(book1.CollectTime);
			java.util.Date date2 = DateTextUtils.parseDateTime(book2.CollectTime);

			if (date1.getTime() > date2.getTime()) {
				return -1;
			} else if (date1.getTime() == date2.getTime()) {
				return 0;
			} else {
				return 1;
			}
		}
	}

}
