/*
 * Fetches a list of related books for one book in the background and posts it to a Handler as
 * MSG_LOOK_AGAIN. A response from getCachedOrFetch is parsed and saved under the fixed key
 * "look_again"; without a response the last saved list is parsed instead.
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

public class LookAgainLoader extends BaseAsyncTask<Void, Object, Object> {

	public static final int MSG_LOOK_AGAIN = 18;
    /**
     * Static and shared by every instance; the single "look_again" key is not tied to a book id,
     * so the fallback can return the list saved for another book.
     */
    private static CacheStore cache = CacheStore.getInstance();
    private Gson gson = new GsonBuilder().create();
	
	private Handler handler;
	private Context context;
	private int bookId;
	
	
	
	public LookAgainLoader(Context context, Handler handler,int bookid) {
		super();
		this.context = context;
		this.handler = handler;		
		this.bookId = bookid;
	}
	@Override
	protected Object doInBackground(Void... arg0) {
		return fetchLookAgainList((Void[])arg0);
	}
	@Override
	protected void onPostExecute(Object result) {
		deliverLookAgainList((List<BookDetail>)result);
	}
	protected List<BookDetail> fetchLookAgainList(Void...voids) {
		List<BookDetail> bookList = null;
		Map<String, Object> paras = ApiUtil.buildCommonParams();
		paras.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(this.context, "ggid"));
		paras.put("bookid", bookId);
		
		ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.readbookHistoryPath,
				paras,
				false,
				null);

		if(response != null){
			try {
				Type type = new TypeToken<List<BookDetail>>(){}.getType();
				bookList = gson.fromJson(response.Content, type);
				// Saving follows the parse inside the same try, so content that fails to parse is
				// not cached.
				cache.saveCache("look_again", response.Content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			String data = cache.loadCache("look_again");
			if(!DateTextUtils.isBlank(data)) {
				Type type = new TypeToken<List<BookDetail>>(){}.getType();
				bookList = gson.fromJson(data, type);
			}
		}

		return bookList;
	}
	
	protected void deliverLookAgainList(List<BookDetail> book) {
		super.onPostExecute(book);
		handler.obtainMessage(LookAgainLoader.MSG_LOOK_AGAIN, book)
				.sendToTarget();
	}
	
}
