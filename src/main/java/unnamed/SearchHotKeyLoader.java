/*
 * Loads hot search words (book names) and reports them through the handler, all on the calling
 * thread. loadHotKeys first posts any cached list as HOT_KEYS_MESSAGE. It then calls fetchHotKeys,
 * which reuses the cache when allowed or requests hadBookPath. deliverResult then posts the final
 * list or HOT_KEYS_EMPTY_MESSAGE. Both paths read the same JSON shape: a data array whose entries
 * hold an hvalue object with BookName.
 */
package unnamed;

import android.os.Handler;

import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotKeyLoader
{
    public static final int HOT_KEYS_MESSAGE = 1000;
    public static final int HOT_KEYS_EMPTY_MESSAGE = 2000;
    private Handler handler;
    private AppConfig config = AppConfig.getInstance();
    private int versionCode = config.getPackageInfo().versionCode;
    private String channel = config.getChannel(0);
    private int platformId = config.getPlatformId();
    /**
     * Holds the online state read at construction; fetchHotKeys treats true as check the cache age
     * and false as use any cached copy.
     */
    private boolean forceRefresh = config.isOnline();


    public SearchHotKeyLoader(Handler handler)
    {
        this.handler = handler;
    }

    public void loadHotKeys(Void... params)
    {

    	List<String> list = new ArrayList<String>();
    	CacheStore mCacheStore = CacheStore.getInstance();

	    String jsonString = null;
		try {
			jsonString = mCacheStore.read("BookSearchHotKey");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    if(!DateTextUtils.isBlank(jsonString))
	    {
	    	try {
				JSONObject obj = new JSONObject(jsonString);
				JSONArray bookArray = new JSONArray(obj.get("data").toString());
				// One malformed entry throws and ends the loop, and nothing from the cache is
				// posted in that case.
				for (int i = 0; i < bookArray.length(); i++) {

					JSONObject linkobj = bookArray.getJSONObject(i);
					linkobj = linkobj.getJSONObject("hvalue");
					String name = linkobj.getString("BookName");
					list.add(name);
				}
		    	if(list!=null){
		    		handler.obtainMessage(SearchHotKeyLoader.HOT_KEYS_MESSAGE, list).sendToTarget();
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
        // When the cache holds data, the handler can receive two HOT_KEYS_MESSAGE messages: the
        // cached list and this final one.
        List<String> result = fetchHotKeys(versionCode, forceRefresh, channel,
                platformId);
        deliverResult(result);
    }


    protected void deliverResult(List<String> result)
    {
    	// Null comes from an offline device or a failed request; an empty list comes from a cache
    	// or response with no entries.
    	if(result == null || result.isEmpty())
    	{
    		handler.sendEmptyMessage(HOT_KEYS_EMPTY_MESSAGE);
    	}else
    	{
    		handler.obtainMessage(HOT_KEYS_MESSAGE, result).sendToTarget();
    	}
    }

    public List<String> fetchHotKeys(int versionCode, boolean forceRefresh,
            String channel, int platformId)
    {
        List<String> list = new ArrayList<String>();
    	CacheStore mCacheStore = CacheStore.getInstance();

        String jsonString = null;
		try {
			// With false the cache is read whatever its age. With true it is read only while
			// younger than the limit of 120; otherwise jsonString stays null and the server is
			// asked.
			if (!forceRefresh) {
	    		jsonString = mCacheStore.read("BookSearchHotKey");
			}else if( !mCacheStore.isExpired("BookSearchHotKey", 120)) {
	        	jsonString = mCacheStore.read("BookSearchHotKey");
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	    if(!DateTextUtils.isBlank(jsonString)){
	    	try {
				JSONObject obj = new JSONObject(jsonString);
				JSONArray bookArray = new JSONArray(obj.get("data").toString());
				for (int i = 0; i < bookArray.length(); i++) {

					JSONObject linkobj = bookArray.getJSONObject(i);
					linkobj = linkobj.getJSONObject("hvalue");
					String name = linkobj.getString("BookName");
					list.add(name);
				}
		    	// A parsed cache returns here even with zero entries, so an empty cached list does
		    	// not trigger a request.
		    	if(list!=null){
		    		return list;
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    boolean flag = AppConfig.isNetworkAvailable(ReaderApplication.getInstance());
    	if(!flag){
    		return null;
    	}else{

            SignUtil signUtil = new SignUtil();
            // The signature covers the fixed lid value, channel, platform id and salt,
            // concatenated in this order; the same lid is sent below.
            String signStr = signUtil.sign("0-3-1439-1880-1884" + channel + platformId
                    + ApiPaths.salt3gbook);
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put(ApiPaths.passKey, signStr);
            paramMap.put(ApiPaths.pidKey, platformId);
            paramMap.put(ApiPaths.midKey, channel);
            paramMap.put(ApiPaths.lidKey, "0-3-1439-1880-1884");
            ApiResponse response = null;
            try {
    			 response = ApiClient.request(ApiPaths.hadBookPath, paramMap, true, false);
    		} catch (AppException e) {
    			e.printStackTrace();
    		}

            if (response == null) {
                return null;
            }
            if (response == null || !response.Success || response.Content == null
                    || response.Content.equals("")) {
                return null;
            }else{
            	try {
					JSONObject obj = new JSONObject(response.Content);
					JSONArray bookArray = new JSONArray(obj.get("data").toString());
					for (int i = 0; i < bookArray.length(); i++) {

						JSONObject linkobj = bookArray.getJSONObject(i);
						linkobj = linkobj.getJSONObject("hvalue");
						String name = linkobj.getString("BookName");
						// A parse failure keeps the names added before it, and the raw response is
						// still cached below.
						list.add(name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            	try {
    			mCacheStore.write("BookSearchHotKey", response.Content);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}

        	return list;

    	}
    }

}
