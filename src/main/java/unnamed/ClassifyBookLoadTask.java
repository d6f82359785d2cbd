/*
 * Fetches one page of books in a category, filtered by status, order and word count, and posts the
 * list to a Handler. doInBackground calls loadBooks, and onPostExecute hands the returned list to
 * deliver, which sends it as MSG_CLASSIFY_BOOKS. The last parsed response body is kept under the
 * single cache key "classify_book_store" and read back only when the API returns no response.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 分类书籍异步加载Task
 *
 */
public class ClassifyBookLoadTask extends BaseAsyncTask<Void, Object, Object> {

	private Context context;
	private String ftypeId;
	private String stypeId;
	private String bookStatus;
	private String order;
	private String wordSum;
	private int pageSize;
	private int pageNumber;
	private Handler handler;
	public static final int MSG_CLASSIFY_BOOKS = 25;
	
	/**
	 * The fallback entry is the same for every filter combination and page, so a fallback can
	 * return books that were saved for a different category or page.
	 */
	private static CacheStore cache = CacheStore.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	public ClassifyBookLoadTask(Context context, Handler handler,
			String ftypeId, String stypeId, String bookStatus, String order,
			String wordSum, int pageNumber, int pageSize) {
		super();
		this.context = context;
		this.handler = handler;
		this.ftypeId = ftypeId;
		this.stypeId = stypeId;
		this.bookStatus = bookStatus;
		this.order = order;
		this.wordSum = wordSum;
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// 执行加载
		return loadBooks((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// 交付加载结果
		deliver((List<BookDetail>)result);
	}

	protected List<BookDetail> loadBooks(Void... params) {
		Map<String, Object> data = ApiUtil.buildCommonParams();
		data.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
		data.put("ftype_id", ftypeId);
		data.put("stype_id", stypeId);
		data.put("book_status", bookStatus);
		data.put("order", order);
		data.put("wordsum", wordSum);
		data.put("ps", pageSize);
		data.put("pn", pageNumber);
		// 获取Api响应
		ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.bookStoreGetPath, data, false, null);
		List<BookDetail> bookList = null;
		if (resp != null) {
			try {
				Type type = new TypeToken<List<BookDetail>>() {}.getType();
				bookList = gson.fromJson(resp.Content, type);
				// The raw body is saved only after parsing returns without throwing. A parse
				// exception skips the save and leaves bookList null.
				cache.put("classify_book_store", resp.Content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String json = cache.get("classify_book_store");
			if (!DateTextUtils.isBlank(json)) {
				Type type = new TypeToken<List<BookDetail>>() {}.getType();
				// This parse has no try block, so an exception from a malformed cached entry
				// propagates out of loadBooks.
				bookList = gson.fromJson(json, type);
			}
		}
		return bookList;
	}

	protected void deliver(List<BookDetail> data) {
		// BaseAsyncTask's own post-execute step runs before the message is sent to the Handler.
		super.onPostExecute(data);
		handler.obtainMessage(MSG_CLASSIFY_BOOKS, data).sendToTarget();
	}

}
