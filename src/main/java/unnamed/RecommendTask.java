/*
 * Loads a recommended book list in the background and posts it to the handler with what 39. It
 * asks ApiUtil.getCachedOrFetch for the list and stores the raw reply under the cache key
 * "recomment". When no reply comes back, it parses that stored copy instead.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RecommendTask extends BaseAsyncTask<Void, Object, Object> {
	private Context context;
	private Handler handler;
	private static CacheStore cache = CacheStore.getInstance();
	private Gson gson=new GsonBuilder().create();

	@Override
	protected Object doInBackground(Void... params) {
		return fetchRecommendBooks((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object param) {
		deliverResult((List<BookDetail>) param);
	}

	public RecommendTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	protected List<BookDetail> fetchRecommendBooks(Void... params) {
		Map<String, Object> paramMap = ApiUtil.buildCommonParams();
		paramMap.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));

		ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.bookselfListPath, paramMap, false, null);

		List<BookDetail> bookList = null;
		// Content that fails to parse leaves bookList null and skips the cache write, so the older
		// stored copy survives.
		if (response != null) {
			try {
				Type listType = new TypeToken<List<BookDetail>>() {}.getType();
				bookList = gson.fromJson(response.Content, listType);
				cache.put("recomment", response.Content);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			String jsonCache = cache.get("recomment");
			if (!DateTextUtils.isBlank(jsonCache)) {
				Type listType = new TypeToken<List<BookDetail>>() {}.getType();
				bookList = gson.fromJson(jsonCache, listType);
			}
		}
		return bookList;
	}

	protected void deliverResult(List<BookDetail> bookList) {
		super.onPostExecute(bookList);
		// The list may be null, so the receiver must accept a null obj.
		Message msg = handler.obtainMessage(39, bookList);
		msg.sendToTarget();
	}
}
