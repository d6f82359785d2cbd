/*
 * Keeps bookmarks in one JSON file under the user directory, as an ordered map from book id string
 * to that book's list of ReadHistory entries. Every operation reloads the whole map from disk and,
 * when it changes anything, rewrites the whole file, so no state is held between calls except the
 * bookmark and book id given to the full constructor. As a background task it saves or looks up
 * that bookmark, chosen by the first execute argument, and posts the integer result as
 * MSG_BOOKMARK_RESULT.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookmarkManager extends BaseAsyncTask<Integer, Object, Object>{
	private static String labelFileName = "book_label.dat";
	private static String userDir = DisplayHelper.rootPath + "/user/";
	ReadHistory bookmark = null;
	int bookId;
	
	Handler handler;
	
	public static final int ACTION_QUERY_BOOKMARK = 12000;
	public static final int ACTION_SAVE_BOOKMARK = 12001;
	public static final int MSG_BOOKMARK_RESULT = 12002;
	
	public BookmarkManager() {
		
	}

	/**
	 * read_time uses the same pattern as ReadTimeComparator's df, which getAllBookmarks relies on
	 * to order entries.
	 */
	public BookmarkManager(int book_id, String book_name, String image_url,
			String author_name, int menu_id, String menu_name, int buf_begin,
			int buf_end, String percent, String read_content, Handler h) {
		SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		bookmark = new ReadHistory();
		bookmark.author_name = author_name;
		bookmark.book_id = book_id;
		bookmark.book_name = book_name;
		bookmark.image_url = image_url;
		bookmark.menu_id = menu_id;
		bookmark.menu_name = menu_name;
		bookmark.read_time = sdf.format(new Date());
		bookmark.buf_begin = buf_begin;
		bookmark.buf_end = buf_end;
		bookmark.percent = percent;
		bookmark.read_content = read_content;
		
		this.bookId = book_id;
		handler = h;
	}

	/**
	 * Two bookmarks are the same when menu_id and buf_begin both match. Returns 1 when added and
	 * -1 when a match already exists; the file is rewritten in both cases.
	 */
	private int saveBookmark(int bookId, ReadHistory bookmark){
		int ret = 0;
		LinkedHashMap<String, List<ReadHistory>> map = loadBookmarkMap();
		// An empty or missing file yields an empty map, so the first bookmark of any book takes
		// the else branch below.
		if(map == null || map.size() <= 0){
			map = new LinkedHashMap<String, List<ReadHistory>>();
		}
		String bookIdStr = Integer.toString(bookId);
		List<ReadHistory> tmpBookmarkList = map.get(bookIdStr);
		if(tmpBookmarkList != null){
			boolean add = true;
			ret = 1;
			for(ReadHistory rr : tmpBookmarkList){
				if((rr.menu_id == bookmark.menu_id) && (rr.buf_begin == bookmark.buf_begin)){
					add = false;
					ret = -1;
					break;
				}
			}
			if(add){
				tmpBookmarkList.add(bookmark); 
				map.put(bookIdStr, tmpBookmarkList);
			}
		}else {
			tmpBookmarkList = new ArrayList<ReadHistory>();
			tmpBookmarkList.add(bookmark);
			map.put(bookIdStr, tmpBookmarkList);
			ret = 1;
		}
		
		Type type = new TypeToken<LinkedHashMap<String, List<ReadHistory>>>(){}.getType();
		String json = new GsonBuilder().create().toJson(map, type);
		
		FileUtils.writeFile(userDir, labelFileName, json, false); 
		
		return ret;
	}
	
	/**
	 * Returns 2 when a bookmark with the same menu_id and buf_begin is stored for the book,
	 * otherwise -2; it never writes the file.
	 */
	public int findBookmarkStatus(int bookId, ReadHistory bookmark){
		int ret = -2;
		LinkedHashMap<String, List<ReadHistory>> map = loadBookmarkMap();
		if(map == null || map.size() <= 0){
			map = new LinkedHashMap<String, List<ReadHistory>>();
		}
		String bookIdStr = Integer.toString(bookId);
		List<ReadHistory> tmpBookmarkList = map.get(bookIdStr);
		if(tmpBookmarkList != null){
			for(ReadHistory rr : tmpBookmarkList){
				if((rr.menu_id == bookmark.menu_id) && (rr.buf_begin == bookmark.buf_begin)){
					ret = 2;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * A blank or missing file returns a new empty map; otherwise the parsed map keeps the file's
	 * key order.
	 */
	public static LinkedHashMap<String, List<ReadHistory>> loadBookmarkMap(){
		LinkedHashMap<String, List<ReadHistory>> map = new LinkedHashMap<String, List<ReadHistory>>();
		
		String filePath = userDir + labelFileName;
		String bookMarkJson = FileUtils.readFileLines(filePath);
		
		if(!DateTextUtils.isBlank(bookMarkJson)){
			Type type = new TypeToken<LinkedHashMap<String, List<ReadHistory>>>(){}.getType();
			map = new Gson().fromJson(bookMarkJson, type);
		}
		return map;
	}
	
	public List<ReadHistory> getBookmarks(int bookId){
		List<ReadHistory> list = null;
		LinkedHashMap<String, List<ReadHistory>> map = loadBookmarkMap();
		if(map != null && map.size() > 0){
			String bookIdStr = Integer.toString(bookId);
			if(map.containsKey(bookIdStr)){
				list = map.get(bookIdStr);
			}
		}
		return list;
	}
	
	/**
	 * Removes only the first bookmark whose buf_begin equals position, whatever its menu_id.
	 * Returns true and rewrites the file whenever the book has an entry, even if nothing matched.
	 */
	public boolean removeBookmark(int bookId, int position){
		boolean ret = false;
		LinkedHashMap<String, List<ReadHistory>> map = loadBookmarkMap();
		if(map != null && map.size() > 0){
			String bookIdStr = Integer.toString(bookId);
			if(map.containsKey(bookIdStr)){
				List<ReadHistory> list = map.get(bookIdStr);
				for(ReadHistory rr : list){
					if(rr.buf_begin == position){
						// Breaking right after removal stops the for-each before its iterator
						// advances over the changed list.
						list.remove(rr);
						break;
					}
				}
				map.put(bookIdStr, list);
				
				Type type = new TypeToken<LinkedHashMap<String, List<ReadHistory>>>(){}.getType();
				String json = new GsonBuilder().create().toJson(map, type);
				
				FileUtils.writeFile(userDir, labelFileName, json, false);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Flattens every book's list into one and sorts it newest first; returns null, not an empty
	 * list, when nothing is stored.
	 */
	public ArrayList<ReadHistory> getAllBookmarks(){
		ArrayList<ReadHistory> combmArrayList = null;
		BookmarkManager dbManager = new BookmarkManager();
		LinkedHashMap<String, List<ReadHistory>> map = loadBookmarkMap();
		
		if(map != null && map.size() > 0){
			combmArrayList = new ArrayList<ReadHistory>();
			for(Map.Entry<String, List<ReadHistory>> entry : map.entrySet()){
				List<ReadHistory> tmpArrayList = map.get(entry.getKey());
				combmArrayList.addAll(tmpArrayList);
			}
			
			Collections.sort(combmArrayList, new ReadTimeComparator());
		}
		return combmArrayList;
	}
	
	/**
	 * Index 0 is the most recent read because getAllBookmarks sorts newest first.
	 */
	public ReadHistory getLatestBookmark(){
		ReadHistory readRecord = null;
		ArrayList<ReadHistory> bookmarks = getAllBookmarks();
		if(bookmarks != null && bookmarks.size() > 0){
			readRecord = bookmarks.get(0);
		}
		
		return readRecord;
	}
	
	/**
	 * Orders by read_time descending, so a later time sorts ahead of an earlier one. Equal times
	 * also return -1, so two entries are never reported equal.
	 */
	public class ReadTimeComparator implements Comparator {
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public int compare(Object o1, Object o2) {
			ReadRecord r1 = (ReadRecord) o1;
			ReadRecord r2 = (ReadRecord) o2;
			Date t1 = DateTextUtils.parseDateTime(r1.read_time);
			Date t2 = DateTextUtils.parseDateTime(r2.read_time);
			if (t1.getTime() >= t2.getTime()) {
				return -1;
			}
			return 1;
		}

	}

    @Override
    protected Object doInBackground(Integer... arg0) {
        return runBookmarkAction((Integer[]) arg0);
    }
    
    @Override
    protected void onPostExecute(Object result) {
         deliverBookmarkResult((Integer)result);
    }
    
    /**
     * ACTION_SAVE_BOOKMARK saves and ACTION_QUERY_BOOKMARK looks up; any other code returns null,
     * which deliverBookmarkResult still posts.
     */
    protected Integer runBookmarkAction(Integer... params) {
        if(ACTION_SAVE_BOOKMARK == params[0]) {
            return saveBookmark(bookId, bookmark);
        } else if(ACTION_QUERY_BOOKMARK == params[0]) {
            return findBookmarkStatus(bookId, bookmark);
        }
        
        return null;
    }
    
    /**
     * Here the message is sent before super.onPostExecute runs.
     */
    protected void deliverBookmarkResult(Integer result) {
        handler.obtainMessage(MSG_BOOKMARK_RESULT, result).sendToTarget();
        super.onPostExecute(result);
    }
}
