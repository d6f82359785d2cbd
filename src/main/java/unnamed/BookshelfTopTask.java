/*
 * Loads the bookshelf top list for the handler. The cached copy under bookself_top is parsed
 * first. When the app reported online at construction, the server is always queried, with no
 * freshness check. A parsed response replaces the list and the cache entry, while a null response
 * falls back to re-reading the cache. onPostExecute forwards the result as TOP_LIST_MESSAGE.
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

public class BookshelfTopTask extends BaseAsyncTask<Void, Void,List<BookDetail>>{
	private Handler handler;
	private Gson jsonParser = new GsonBuilder().create();
	private static CacheStore cacheStore = CacheStore.getInstance();
	private int itemCount;



	public static final int TOP_LIST_MESSAGE = 65;
	private boolean showTop;
	private Context context;

	public BookshelfTopTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		AppConfig appConfig = AppConfig.getInstance();
		// Online state is sampled once here; a later change in connectivity does not affect this
		// task.
		showTop = appConfig.isOnline();
	}
   
	@Override
    protected void onPostExecute(List<BookDetail> result)
    {
        deliverResult(result);
    }
    @Override
    protected List<BookDetail> doInBackground(Void... params)
    {
        return loadTopList(params);
    }
    protected List<BookDetail> loadTopList(Void... params)
    {
       String cachedData = cacheStore.read("bookself_top");
       List<BookDetail> list = null;
       if (!DateTextUtils.isBlank(cachedData))
       {
           try
           {
               Type t = new TypeToken<List<BookDetail>>()
               {
               }.getType();
               list = jsonParser.fromJson(cachedData, t);
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }
       }
       // Offline: return the cached list, or null if the cache was blank or failed to parse.
       if (!showTop) {
			return list;
		}

        Map<String, Object> paramMap = ApiUtil.buildCommonParams();
        paramMap.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.bookrackTopPath,
                paramMap, false, null);
        if (response != null)
        {
            try
            {
                Type t = new TypeToken<List<BookDetail>>()
                {
                }.getType();
                list = jsonParser.fromJson(response.Content, t);
                // Reached only when parsing did not throw, so a bad response keeps the cached list
                // and leaves the cache entry untouched.
                cacheStore.write("bookself_top", response.Content);
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }else
        {
            // The cache is read and parsed a second time here; the result matches the first read
            // unless the entry changed in between.
            String getCachedData = cacheStore.read("bookself_top");
            if (!DateTextUtils.isBlank(getCachedData))
            {
                Type t = new TypeToken<List<BookDetail>>()
                {
                }.getType();
                try
                {
                    list = jsonParser.fromJson(getCachedData, t);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        return list;
    }
    protected void deliverResult(List<BookDetail> result)
    {
        super.onPostExecute(result);

        // The message obj is the list, which may be null.
        handler.obtainMessage(TOP_LIST_MESSAGE, result).sendToTarget();
    }
    
}
