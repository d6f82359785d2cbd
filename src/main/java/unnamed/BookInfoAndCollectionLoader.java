/*
 * Loads one book's details in the background from a cached JSON string, a signed request to the
 * book detail endpoint, or the bundled asset when offline, and hands the result to a Handler as a
 * MSG_BOOK_INFO message. doInBackground passes the execute arguments to fetchBookInfo, which sets
 * forceRefresh and runs loadBookInfo; onPostExecute then calls deliverBookInfo with the returned
 * book. The asset readers also serve collection builds: readLocalBookList and readLocalCollection
 * parse the same asset as a BookCollection and share the collection field, so whichever runs first
 * fills it for readLocalCollection.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookInfoAndCollectionLoader extends BaseAsyncTask<Boolean, Object, Object> {

    public static final int MSG_BOOK_INFO = 1001;
    private final String logTag = "parse_json";
    
    private Gson gson;
    /**
     * Defaults to true, in which case the cache is read first; when an execute argument sets it
     * false, the cache is skipped entirely.
     */
    public boolean forceRefresh = true;
    
    private Handler handler;
    private AppConfig appInfo;
    
    private int bookId;
    private int versionCode;
    private String channel;
    private int userId;
    private boolean networkAvailable;
    private BookDetail bookInfo;
    private BookCollection collection;
    private CacheStore cache = CacheStore.getInstance();
    
    public BookInfoAndCollectionLoader() {
        gson = new GsonBuilder().create();
    }
    /**
     * Network state, version code, channel and user id are captured once here, so a later execute
     * still uses the values seen at construction.
     */
    public BookInfoAndCollectionLoader(Context c, int book_id, Handler handler) {
        gson = new GsonBuilder().create();
        this.bookId = book_id;
        this.handler = handler;
        this.context = c;
        appInfo = AppConfig.getInstance();
        versionCode = appInfo.getPackageInfo().versionCode;
        channel = appInfo.getChannel(0);
        userId = appInfo.getUserId();
         networkAvailable = appInfo.isNetworkAvailable();
    }

    private Context context;
    /**
     * Only the first execute argument is read; with none, forceRefresh keeps its current value.
     */
    protected BookDetail fetchBookInfo(Boolean... params) {
        if(params != null && params.length > 0) {
            this.forceRefresh = params[0];
        }
        return loadBookInfo();
    }
    /**
     * The handler receives null as the message object when every source failed.
     */
    protected void deliverBookInfo(BookDetail book) {
    	super.onPostExecute(book);
        handler.obtainMessage(MSG_BOOK_INFO, book)
                .sendToTarget();
    }
    
    @Override
    protected Object doInBackground(Boolean... arg0) {
    		return fetchBookInfo((Boolean[]) arg0);
    }
    
    @Override
    protected void onPostExecute(Object result) {
         deliverBookInfo((BookDetail)result);
    }
    /**
     * Returns at the first source that yields a book. With forceRefresh true, offline reads the
     * cache, and online reads it only when isExpired reports false, leaving data null otherwise so
     * the request runs. Blank or unparseable data falls through to the asset when offline or to
     * the request when online.
     */
    private BookDetail loadBookInfo() {
        //checkout if cache exist and cache available
        //if cache not exist or expired, load from internet then cache
        String key = "BookInfo_" + bookId;
        String data = null;
        if(forceRefresh) {
        	try {
        		if(!networkAvailable) {
        			data = cache.loadCache(key);
        		}else if (cache.isExpired(key, 120)) {

                }else{
                	data = cache.loadCache(key);
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        if(!DateTextUtils.isBlank(data)) {
        	try {
                Type type = new TypeToken<BookDetail>(){}.getType();
                bookInfo = gson.fromJson(data, type);

                if(bookInfo != null) {
                   return bookInfo;
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        		Log.e(logTag, "BookDetail-->" + e.toString());
        	}
        }
        
        // Offline the request is never tried; getBookInfoById returns null unless the asset holds
        // this very book.
        if(!networkAvailable) {
            return getBookInfoById(context, this.bookId);
        }
        
        //params: bookId, sign(bookId + channel + pid + private key), pid, mid, versionCode, producttype
        
        String src = bookId + channel + userId + ApiPaths.salt3gbook;
        SignUtil signUtil = new SignUtil();
        String pass = signUtil.sign(src);
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put(ApiPaths.bookIdKey, bookId);
        paras.put(ApiPaths.passKey, pass);
        paras.put(ApiPaths.pidKey, userId);
        paras.put(ApiPaths.midKey, channel);
        paras.put(ApiPaths.versionCodeKey, versionCode);
        paras.put("producttype", "shuchong");

        ApiResponse response = null;
        try {
            response = ApiClient.request(ApiPaths.bookDetailPath, paras, false, false);
        } catch (AppException ce) {
            ce.printStackTrace();
        }
        if (response == null)
            return null;

        BookDetail result = null;
        // Only a successful response with non-empty content is parsed and cached; any other
        // response, like a null one, gives null.
        if (response.Success && response.Content != null && !response.Content.equals("")) {
            try {
                Type type = new TypeToken<BookDetail>()
                {
                }.getType();
                result = gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "BookDetail-->" + e.toString());
            }
            // Caching runs after the parse whatever its outcome.
            try {
                cache.saveCache(key, response.Content);

                Log.i("bookinfo", response.Content);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            return null;
        }
        return result;

    }
    /**
     * Reads the asset only when R.string.version_type is "single_book"; in any other build, or on
     * an IOException, it returns null.
     */
    public BookDetail readLocalBookInfo(Context context) {
        BookDetail book = null;
        // 单本书的情况下
        try {
    		String string = context.getString(R.string.version_type);
    		if("single_book".equals(string)){
    			 InputStream bookInfoInput = context.getAssets().open(
                         "book.t");
                 if (bookInfoInput != null) {
                     String json = FileUtils.readStreamToString(bookInfoInput);
                     book = new GsonBuilder().create().fromJson(json, BookDetail.class);
                 }
		     }
		} catch (IOException e) {
			e.printStackTrace();
		}
       

        return book;
    }
    /**
     * Returns the asset's booklist and keeps the parsed collection in the collection field. A
     * non-collection build gets an empty list while an IOException gives null, so callers must
     * handle both.
     */
    public List<BookDetail> readLocalBookList(Context context){
		List<BookDetail>list = new ArrayList<BookDetail>();
		try {
			String string = context.getString(R.string.version_type);
			if("collection_book".equals(string)){
				InputStream bookInfoInput = context.getAssets().open(
                        "book.t");
                if (bookInfoInput != null) {
                    String json = FileUtils.readStreamToString(bookInfoInput);
                    collection = new GsonBuilder().create().fromJson(json, BookCollection.class);
                    list = collection.booklist;
                }
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return list;
    }
    /**
     * The asset is parsed only while collection is null; afterwards the stored object is returned
     * without rereading. A non-collection build leaves it null on every call.
     */
    public BookCollection readLocalCollection(Context context){
		if (null == this.collection) {
			try {
				String string = context.getString(R.string.version_type);
				if ("collection_book".equals(string)) {
					InputStream bookInfoInput = context.getAssets().open(
							"book.t");
					if (bookInfoInput != null) {
						String json = FileUtils.readStreamToString(bookInfoInput);
						collection = new GsonBuilder().create().fromJson(json, BookCollection.class);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return collection;
	}

    /**
     * Matches on BookId so an asset describing a different book is not returned for this id.
     */
    public BookDetail getBookInfoById(Context context, int bookId) {
        // 读取本地的book.t文件
        BookDetail book = readLocalBookInfo(context);

        if (book != null && book.BookId == bookId)
            return book;
        else
            return null;
    }
    
}
