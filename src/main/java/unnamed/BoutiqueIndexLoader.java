/*
 * Loads one page of the boutique book index and posts it to a Handler, all inside the constructor,
 * so creating the object performs the whole load. loadCachedOrRemoteIndex first parses any cached
 * JSON for the page. Only when the user is logged in does it request the page from the server and
 * let a usable response replace the cached list. deliver wraps the result, which may be null, in a
 * MSG_BOUTIQUE_INDEX message.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BoutiqueIndexLoader {

	/**
	 * Message code whose obj is the List<BookIndexItem> result, or null when nothing could be
	 * loaded.
	 */
	public static final int MSG_BOUTIQUE_INDEX = 12033;
	private Context context;
	private Handler handler;
	private AppConfig config;
	private int pageSize;
	private int page;
	private boolean refresh;
	
	private boolean loggedIn;

	private CacheStore cache = CacheStore.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	public BoutiqueIndexLoader(Context context, Handler handler,
			int pageSize, int page, boolean refresh) {
		this.context = context;
		this.handler = handler;
		this.config = AppConfig.getInstance();
		// Login state is read once here, so a later login or logout does not change how this
		// instance loads.
		this.loggedIn = config.isLoggedIn();
		
		this.pageSize = pageSize;
		this.page = page;
		this.refresh = refresh;
		
		List<BookIndexItem> data = loadCachedOrRemoteIndex();
		deliver(data);
	}

	private List<BookIndexItem> loadCachedOrRemoteIndex() {
		// The key depends only on the page number, so page 2 reads "boutique_book_index_2". This
		// class reads that entry but never writes it.
		String cacheKey = "boutique_book_index_" + page;
		
		List<BookIndexItem> data = null;
		
		String json = cache.get(cacheKey);
		if (!DateTextUtils.isBlank(json)) {
			// 读取缓存
			try {
				Type type = new TypeToken<List<BookIndexItem>>() {}.getType();
				data = gson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			//缓存为空且未登录时发送提示
			if(!loggedIn){
				handler.obtainMessage(10023, null).sendToTarget();
			}
		}
		
		// Logged-out callers get whatever the cache yielded, which is null on a cache miss or when
		// parsing failed.
		if(!loggedIn){
			return data;
		}
		
		Map<String, Object> params = ApiUtil.buildCommonParams();
		params.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
		params.put("page", page);
		
		ApiResponse resp = null;
		try {
			resp = ApiClient.request(ApiPaths.bookIndexPath, params, true, false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		
		if (resp == null) {
			return data;
		} else {
			// A successful non-empty body overrides the cached list. If its JSON throws while
			// parsing, data keeps the cached list. An unsuccessful or empty response returns null
			// even when the cache had data.
			if (resp.Success && resp.Content != null && !resp.Content.equals("")) {
				try {
					Type type = new TypeToken<List<BookIndexItem>>() {}.getType();
					data = gson.fromJson(resp.Content, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return data;
			} else {
				return null;
			}	
		}
	}

	private void deliver(List<BookIndexItem> data) {
		handler.obtainMessage(MSG_BOUTIQUE_INDEX, data).sendToTarget();
	}

}
