/*
 * Keeps a per-book reading history in one JSON file under the user folder and syncs it with a
 * server. The file holds a LinkedHashMap from book id string to ReadRecord. Every read, save and
 * removal loads the whole map, changes it and rewrites the file. Static helpers serve other
 * classes directly. The task path runs one action chosen by the first doInBackground argument, and
 * onPostExecute hands the result to the Activity's Handler with the action code as the message
 * what. Saving and uploading need the record and book set by the constructors that take a
 * BookDetail.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 检查本地阅读历史
 */
public class BookHistory extends BaseAsyncTask<Object, Void, Object> {
	//行为，保存
	public static final int ACTION_SAVE = 4;
	//行为，获取最新的记录
	public static final int ACTION_GET_LATEST = 5;
	//行为，根据书ID获取历史记录
	public static final int ACTION_GET_BY_ID = 6;
	//行为，获取所有历史
	public static final int ACTION_GET_ALL = 7;
	//行为，上传所有阅读记录
	public static final int ACTION_UPLOAD_ALL = 8;
	//行为，同步本地阅读记录
	public static final int ACTION_SYNC= 9;
	//行为，只上传当前的阅读记录
	public static final int ACTION_UPLOAD_CURRENT = 16;
	/**
	 * Set from params[0] in doInBackground and read again in onPostExecute to choose the reply; 0
	 * means no action ran.
	 */
	private int action = 0;
	private Handler handler;	//定义Activity的Handler
	//历史记录文件名
	private static String historyFileName = "book_history.dat";
	private static String historyDir = DisplayHelper.basePath+"/user/";
	/**
	 * Filled only by the two BookDetail constructors; saveCurrent, ACTION_SAVE and uploadCurrent
	 * depend on these two fields being set.
	 */
	private ReadRecord currentRecord;
	private BookDetail currentBook;
	/**
	 * Only sendHistoryByBookId reads this; ACTION_GET_BY_ID in doInBackground takes its id from
	 * params[1] instead.
	 */
	private int bookId;

	public BookHistory() {
		super();
	}

	public BookHistory(Handler handler) {
		this.handler = handler;
	}

	public BookHistory(Handler handler, int bookId) {
		this.bookId = bookId;
		this.handler = handler;
	}

	/**
	 * 默认构造函数，传阅读的书，回，章节，阅读位置
	 * 
	 * @param book
	 * @param menuId
	 * @param menuName
	 * @param bufBegin
	 * @param bufEnd
	 * @param percent
	 * @param readContent
	 */
	public BookHistory(BookDetail book, int menuId, String menuName,
			int bufBegin, int bufEnd, String percent,
			String readContent) {
		// read_time is stamped in this fixed pattern, which RecentFirstComparator and syncHistory
		// parse back to order records by time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		currentRecord = new ReadRecord();
		currentBook = book;
		currentRecord.author_name = book.Author;
		currentRecord.book_id = book.BookId;
		currentRecord.book_name = book.BookName;
		currentRecord.image_url = book.Webface;
		currentRecord.menu_id = menuId;
		currentRecord.menu_name = menuName;
		currentRecord.read_time = formatter.format(new Date());
		currentRecord.buf_begin = bufBegin;
		currentRecord.buf_end = bufEnd;
		currentRecord.percent = percent;
		currentRecord.read_content = readContent;
		currentRecord.nativeFilePath = book.nativeFilePath;
		currentRecord.dependType = book.dependType;
	}
	
	public BookHistory(BookDetail book, ReadRecord record) {
		this.currentBook = book;
		// A null record becomes a minimal one carrying just the book identity and file fields, so
		// saving still produces an entry for the book.
		if(record==null){
			record = new ReadRecord();
			record.book_id = book.BookId;
			record.book_name = book.BookName;
			record.nativeFilePath = book.nativeFilePath;
			record.dependType = book.dependType;
		}
		currentRecord = record;
	}

	public ReadRecord getRecord() {
		return currentRecord;
	}

	public void saveCurrent() {
		saveRecord(currentBook, currentRecord);
	}

	/**
	 * Stamps the record with the current time and writes it into the history map, replacing any
	 * earlier entry for the same book.
	 */
	private static void saveRecord(BookDetail bookInfo, ReadRecord r) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		String date = formatter.format(new Date());
		r.read_time = date;
		LinkedHashMap<String, ReadRecord> rm = loadHistoryMap();
		if(rm==null || rm.size()<=0){
			rm = new LinkedHashMap<String, ReadRecord>();
		}
		String bookIdStr = Integer.toString(r.book_id);
		// Removing before putting moves the book to the end of the LinkedHashMap; put alone on an
		// existing key would keep its old position in the file.
		if (rm.containsKey(bookIdStr)) {
			rm.remove(bookIdStr);
		}
		rm.put(bookIdStr, r);

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(rm, new TypeToken<LinkedHashMap<String, ReadRecord>>() {}.getType());
		FileUtils.writeFile(historyDir, historyFileName, json, false);
		if (bookInfo != null) {
			String innerCacheKey = "BookInfo_" + bookInfo.BookId;
			CacheStore cm = CacheStore.getInstance();
			String cachedJson = cm.loadCache(innerCacheKey);
			if (!StringUtils.isBlank(cachedJson)) {
				try {
					BookDetail cachedBookInfo = gson.fromJson(cachedJson, new TypeToken<BookDetail>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The first_current_3_2 flag makes refresh_current_tips get set only on the first save;
		// later saves leave both flags as they are.
		if(!SharedPrefsHelper.getBoolean2(ReaderApplication.getInstance(), "bookrack", "first_current_3_2")){
			SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "first_current_3_2", true);
			SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips", true);
		}

		// Set on every save, unlike the one-time flags above.
		SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "CURRENT_READ", "CURRENT_READ", true);
	}

	/**
	 * 从缓存文件中获取阅读历史列表
	 * 
	 * @return
	 */
	public static LinkedHashMap<String, ReadRecord> loadHistoryMap() {
		// Starts empty, so a missing, blank or unreadable file yields an empty map to callers.
		LinkedHashMap<String, ReadRecord> rmap = new LinkedHashMap<String, ReadRecord>();
		String json = FileUtils.readFileLines(historyDir + historyFileName);
		//该方法屏蔽清空读章的问题，方法是当解析到json的时候如果出错，就把文件删除不再解析
		try{
			if(!StringUtils.isBlank(json)){
				Type type = new TypeToken<LinkedHashMap<String, ReadRecord>>(){}.getType(); 
				Gson gson = new Gson();
				rmap = gson.fromJson(json,type);
			}
		}catch(Exception e){
			// On a parse failure the file is deleted so the next load starts fresh; the returned
			// map is still the empty one from the start, since the assignment never completed.
			File file = new File(historyDir + historyFileName);
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
		}
		return rmap;
	}

	/**
	 * 根据书ID，获取在书本地阅读历史记录
	 * 
	 * @param bookId
	 * @return 没有阅读过，返回null
	 */
	public static ReadRecord getHistoryById(int bookId) {
		// Reads the whole file on each call; no copy is kept in memory between calls.
		LinkedHashMap<String, ReadRecord> historyMap = loadHistoryMap();

		if (historyMap != null && historyMap.size() > 0) {
			String bookIdStr = Integer.toString(bookId);
			if (historyMap.containsKey(bookIdStr)) {
				return historyMap.get(bookIdStr);
			}
		}
		return null;
	}

	public void sendHistoryByBookId() {
		// Runs the file read off the caller's thread; the Handler then delivers the record, or
		// null when the book has no history, with what ACTION_GET_BY_ID.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				ReadRecord historyRecord = BookHistory.getHistoryById(bookId);
				handler.obtainMessage(ACTION_GET_BY_ID, historyRecord)
						.sendToTarget();
			}
		});
		t.start();
	}

	/**
	 * 移除阅读历史记录
	 * 
	 * @param bookId
	 * @return
	 */
	public boolean removeHistory(int bookId) {
		// Returns true only when an entry existed and the file was rewritten without it; an empty
		// or missing history returns false without touching the file.
		LinkedHashMap<String, ReadRecord> rmap = loadHistoryMap();

		if(rmap==null || rmap.size()<=0){
			return false;
		}
		
		//是否存在该阅读历史记录
		String bookIdStr = Integer.toString(bookId);
		if (rmap.containsKey(bookIdStr)) {
			rmap.remove(bookIdStr);
			//保存到缓存文件中
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(rmap,
					new TypeToken<LinkedHashMap<String, ReadRecord>>() {}.getType());
			FileUtils.writeFile(historyDir, historyFileName, json, false);
			return true;
		}
		return false;
	}
	

	/**
	 * 获取历史记录列表，最近的放到第一条
	 * 
	 * @return
	 */
	public ArrayList<ReadRecord> getAllHistory() {
		// Stays null, not an empty list, when there is no history; getLatestHistory and
		// syncHistory test for that.
		ArrayList<ReadRecord> history = null;
		LinkedHashMap<String, ReadRecord> rm = loadHistoryMap();
		if (rm != null && rm.size() > 0) {
			history = new ArrayList<ReadRecord>();
			for(Map.Entry<String, ReadRecord> en : rm.entrySet()){
				history.add(rm.get(en.getKey()));
			}
			// Sorted newest read_time first, so index 0 is the most recently read book.
			Collections.sort(history, new RecentFirstComparator());
		}
		return history;
	}

	/**
	 * 获取最近的阅读历史
	 * 
	 * @return
	 */
	public ReadRecord getLatestHistory(String ggid) {
		// The ggid argument is not used; the result comes only from the local file.
		ArrayList<ReadRecord> history = getAllHistory();
		if (history != null && history.size() > 0) {
			return history.get(0);
		}
		return null;
	}



	/**
	 * 保存阅读历史记录到本地文件
	 * 
	 * @param list
	 */
	private void saveHistoryList(List<ReadRecord> list) {
		// Rebuilds the map in list order and overwrites the whole file; a later record with the
		// same book_id replaces the earlier value but keeps the first one's position.
		LinkedHashMap<String, ReadRecord> map = new LinkedHashMap<String,ReadRecord>();
		ReadRecord r;
		for (int i = 0; i < list.size(); i++) {
			r = list.get(i);
			map.put(String.valueOf(r.book_id), r);
		}
		// 保存到缓存文件中
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(map, new TypeToken<LinkedHashMap<String, ReadRecord>>() {}.getType());
		FileUtils.writeFile(historyDir, historyFileName, json, false);
	}
	
	/**
	 * 上传当前阅读记录
	 */
	private void uploadCurrent(String ggid) {
		// Sends just the current book as one comma-joined entry, e.g. book 12 "Name" at menu 3
		// "Ch3", buffer 0 to 500, "5%" becomes "12,Name,3,Ch3,0,500,5%", then URL-encoded as
		// UTF-8.
		StringBuffer res = new StringBuffer();
		Map<String,Object> params = ApiUtil.buildCommonParams();
		params.put("ggid", ggid);
			res.append(currentBook.BookId+","+currentBook.BookName+","+currentRecord.menu_id+","+
			currentRecord.menu_name+","+currentRecord.buf_begin+","+currentRecord.buf_end+","+currentRecord.percent);
			try {
				params.put("book_list", URLEncoder.encode(res.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		ApiUtil.getCachedOrFetch(ApiPaths.syncBookHistoryPath, params,false,null);
	}
	/**
	 * 上传阅读历史记录
	 */
	private void uploadHistory(String ggid) {
		// Entries come newest first from getAllHistory and are joined with "|", each as
		// book_id,book_name,menu_id,menu_name,buf_begin,buf_end,percent; with no history nothing
		// is sent.
		ArrayList<ReadRecord> list = getAllHistory();
		StringBuffer res = new StringBuffer();
		if (list != null) {
			Map<String,Object> params = ApiUtil.buildCommonParams();
			params.put("ggid", ggid);
			ReadRecord r;
			for (int i = 0; i < list.size(); i++) {
				r = list.get(i);
				res.append(r.book_id+","+r.book_name+","+r.menu_id+","+
						r.menu_name+","+r.buf_begin+","+r.buf_end+","+r.percent);
				if (i != list.size() - 1) {
					res.append("|");
				}
			}
			String bookList = res.toString();
			Log.e("BookHistory", "res:"+bookList);
			params.put("book_list", bookList);
			ApiUtil.fetchWithFiles(ApiPaths.syncBookHistoryPath, params,null,false,null);
		}
	}

	/**
	 * 同步阅读历史记录
	 */
	private ReadRecord syncHistory(String ggid) {
		// Compares the newest server record with the newest local one by read_time and keeps
		// whichever side is newer.
		Gson gson = new GsonBuilder().create();
		Map<String, Object> params = ApiUtil.buildCommonParams();
		params.put("ggid", ggid);
		ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.userHistoryPath,params,false, null);
		if (response != null) {
			try {
				List<ReadRecord> serviceList = gson.fromJson(response.Content, new TypeToken<List<ReadRecord>>() {}.getType());
				List<ReadRecord> localList = getAllHistory();
				// With no local history the server list replaces the file; an empty or null server
				// list makes the get(0) calls throw, which is caught below so the method returns
				// null.
				if (localList == null) {
					saveHistoryList(serviceList);
					return serviceList.get(0);
				}
				Date localDate = DateTextUtils.parseDateTime(localList.get(0).read_time);
				Date serviceDate = DateTextUtils.parseDateTime(serviceList.get(0).read_time);
				//服务记录阅读位置的时间，大于 本地记录阅读位置的时间
				if (serviceDate.getTime() > localDate.getTime()) {
					//清空
					File file = new File(historyDir + historyFileName);
					// Server side is newer: the local file is deleted and replaced by the server
					// list, so books known only locally are not kept.
					if (file.exists()) {
						file.delete();
					}
					//保存
					saveHistoryList(serviceList);
					return serviceList.get(0);
				}else if (serviceDate.getTime() < localDate.getTime()) {
					// Local side is newer: the whole local history is pushed to the server and the
					// local newest record is returned; equal times fall through to return null.
					uploadHistory(ggid);
					return localList.get(0);
				}
				//忽略本地记录和服务记录时间相等的情况
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 后台线程里判断阅读历史
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be an Integer action code; params[1] is a String ggid for GET_LATEST,
		// UPLOAD_ALL, SYNC and UPLOAD_CURRENT, and an Integer book id for GET_BY_ID.
		action = (Integer) params[0];
		ReadRecord r;
		if (action == ACTION_GET_LATEST) {
			r = getLatestHistory((String) params[1]);
			return r;
		} else if (action == ACTION_SAVE) {
			// Uses the book and record set by the constructor, not params, and returns null.
			saveRecord(currentBook, currentRecord);
		} else if (action == ACTION_GET_BY_ID) {
			r = getHistoryById((Integer) params[1]);
			return r;
		} else if (action == ACTION_GET_ALL) {
			ArrayList<ReadRecord> history = getAllHistory();
			return history;
		} else if (action == ACTION_UPLOAD_ALL) {
			uploadHistory((String) params[1]);
		} else if(action == ACTION_SYNC){
			r = syncHistory((String) params[1]);
			return r;
		}else if(action == ACTION_UPLOAD_CURRENT){
			uploadCurrent((String) params[1]);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// These actions have nothing to report, so no message is sent.
		if (action == ACTION_SAVE || action == 0 || action == ACTION_UPLOAD_ALL || action == ACTION_UPLOAD_CURRENT) {
			return;
		}
		Message msg = null;
		if (action == ACTION_GET_LATEST) {
			msg = handler.obtainMessage(ACTION_GET_LATEST, result);
		} else if (action == ACTION_GET_BY_ID) {
			msg = handler.obtainMessage(ACTION_GET_BY_ID, result);
		} else if (action == ACTION_GET_ALL) {
			msg = handler.obtainMessage(ACTION_GET_ALL, result);
		} else if (action == ACTION_SYNC){
			msg = handler.obtainMessage(ACTION_SYNC, result);
		}
		msg.sendToTarget();

	}

	/**
	 * Orders records newest first by parsed read_time, and records whose time does not parse sort
	 * ahead of all dated ones. For example, a record read at 10:00 compared with one read at 09:00
	 * the same day returns -1, which places the 10:00 record first.
	 */
	public class RecentFirstComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			ReadRecord b1 = (ReadRecord) o1;
			ReadRecord b2 = (ReadRecord) o2;
			Date d1 = DateTextUtils.parseDateTime(b1.read_time);
			Date d2 = DateTextUtils.parseDateTime(b2.read_time);
			if(d1==null && d2==null){
				return 0;
			}
			if(d1==null){
				return -1;
			}
			if(d2==null){
				return 1;
			}

			if(d1.getTime()>d2.getTime()){
				return -1;
			}else if(d1.getTime()<d2.getTime()){
				return 1;
			}
			return 0;
		}
	}

}
