/*
 * Loads the bookshelf bottom list. The cached JSON under bookself_bottom is parsed first. When
 * that entry is expired, the server is queried with the stored ggid, and the response replaces
 * both the list and the cache entry. The background step returns the list, and onPostExecute
 * forwards it to the handler as BOTTOM_LIST_MESSAGE.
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

public class BookshelfBottomTask extends BaseAsyncTask<Void, Void,List<BookDetail>>{
	public BookshelfBottomTask(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}
	private Handler handler;
	private Gson jsonParser = new GsonBuilder().create();
	/**
	 * Static, so all instances of this class share it.
	 */
	private static CacheStore cacheStore = CacheStore.getInstance();
	private int itemCount;

	public static final int BOTTOM_LIST_MESSAGE = 97;
	private Context context;

	@Override
    protected void onPostExecute(List<BookDetail> result)
    {
        deliverResult(result);
    }
    @Override
    protected List<BookDetail> doInBackground(Void... params)
    {
        return loadBottomList(params);
    }
    protected List<BookDetail> loadBottomList(Void... params)
    {
       String cachedData = cacheStore.read("bookself_bottom");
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
       // Age limit 30; a fresh entry skips the network, and the cached list is returned, or null
       // if the cache was blank or failed to parse.
       if(cacheStore.isExpired("bookself_bottom", 30)){

           Map<String, Object> paramMap = ApiUtil.buildCommonParams();
           paramMap.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
           ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.bookrackBottomPath,
                   paramMap, false, null);
           if (response != null)
           {
               try
               {
                   Type t = new TypeToken<List<BookDetail>>()
                   {
                   }.getType();
                   // The cache write follows the parse in the same try, so a response that fails
                   // to parse is not cached and list keeps the cached value.
                   list = jsonParser.fromJson(response.Content, t);
                   
                   cacheStore.write("bookself_bottom", response.Content);
               }
               catch (Exception e)
               {
                   e.printStackTrace();
               }
           }else if (!DateTextUtils.isBlank(cacheStore.read("bookself_bottom")))
           {
               Type t = new TypeToken<TopicItem>()
               {
               }.getType();

           }
       }
        // Null when nothing could be parsed from either the cache or the server.
        return list;
    }
    protected void deliverResult(List<BookDetail> result)
    {
        super.onPostExecute(result);

        handler.obtainMessage(BOTTOM_LIST_MESSAGE, result).sendToTarget();
    }
    
}
