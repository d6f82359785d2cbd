/*
 * Fetches the books related to one book id, cached per book under book_related_list_ plus the id.
 * When the cached list is fresh, the background step returns it directly. When it is stale, the
 * list is first posted to the handler as an early result and the server is then queried.
 * onPostExecute passes the final list to deliverResult, which posts it under the same code, so a
 * stale-cache load produces two BOOK_LIST_MESSAGE messages.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookRelatedTask extends BaseAsyncTask<Void, Void,List<BookDetail>>{
	private Handler handler;
	private CacheStore cacheStore=CacheStore.getInstance();
	private Gson jsonParser = new GsonBuilder().create();
	private int bookId;
	public BookRelatedTask(Context context,Handler handler,int bookId)
	{
		this.bookId=bookId;
		this.handler=handler;
	}
	public static final int BOOK_LIST_MESSAGE =3;
	@Override
    protected void onPostExecute(List<BookDetail> result)
    {
        deliverResult(result);
    }
    @Override
    protected List<BookDetail> doInBackground(Void... params)
    {
        return loadBookList(params);
    }
    protected List<BookDetail> loadBookList(Void... params)
    {
       // Cache age limit for this key, passed to isExpired.
       int exp=120;
       String key= "book_related_list_"+bookId;
        String cachedData = cacheStore.read(key);
        List<BookDetail> list = new ArrayList<BookDetail>();
        if (!DateTextUtils.isBlank(cachedData))
        {
            try
            {
                Type t = new TypeToken<List<BookDetail>>()
                {
                }.getType();
                list = jsonParser.fromJson(cachedData, t);
                if (!cacheStore.isExpired(key, exp))
                {
                    
                    // Fresh cache: no network request and no early message.
                    return list;
                }
                handler.obtainMessage(BOOK_LIST_MESSAGE, list).sendToTarget();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Map<String, Object> paramMap = ApiUtil.buildCommonParams();
        paramMap.put("bookid", bookId);
        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.relatedBookPath,
                paramMap, true, key);
        // A null response makes the task's result null, even after a stale list was already
        // posted.
        if (response == null)
        {
            return null;
        }
        try
        {
            Type t = new TypeToken<List<BookDetail>>()
            {
            }.getType();
            list = jsonParser.fromJson(response.Content, t);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Writes only when the list is non-null and non-empty; if parsing the response threw,
            // list still holds the earlier cached or empty value.
            if (list != null && !list.isEmpty())
            {
                cacheStore.write(key, response.Content);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }
    protected void deliverResult(List<BookDetail> result)
    {
        super.onPostExecute(result);
        handler.obtainMessage(BOOK_LIST_MESSAGE, result).sendToTarget();
    }
}
