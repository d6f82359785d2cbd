package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你喜欢.
 */
public class GuessLikeTask2 extends BaseAsyncTask<String, Object, Object> {

	/** 猜你喜欢 消息id. */
	public static final int MSG_GUESS_LIKE = 1001;

	/** 处理者. */
	private Handler handler;
	
	/** 上下文. */
	private Context context;
	
	/** The gson. */
	private Gson gson;
	
	/** The cache. */
	private CacheStore cache;
	
	/** The app config. */
	private AppConfig appConfig;	// 应用配置信息对象
	
	/** The channel id. */
	private String channelId;
	
	/** The device id. */
	private String deviceId;
	
	/** The version code. */
	private int versionCode;
	
	/** The app key. */
	private String appKey;
	
	/** The screen width. */
	private int screenWidth;
	
	/** The session id. */
	private String sessionId;
	
	/** The network available. */
	private boolean networkAvailable;

	@Override
	protected Object doInBackground(String... params) {
		return loadGuessLike((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((BookListResponse)result);
	}

	/**
	 * Instantiates a new guess like task2.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public GuessLikeTask2(Context context, Handler handler) {
		// Network state and app settings are read once here, so a task built while offline treats
		// the whole run as offline.
		cache = CacheStore.getInstance();
		gson = new GsonBuilder().create();
		
		this.context = context;
		this.handler = handler;
		appConfig = AppConfig.getInstance();
		versionCode = appConfig.getPackageInfo().versionCode;
		channelId = appConfig.getChannelId(0);
		deviceId = appConfig.getDeviceId();
		appKey = appConfig.getAppKey();
		screenWidth = appConfig.getScreenWidth();
		sessionId = appConfig.getSessionId();
		networkAvailable = appConfig.isNetworkAvailable();

	}

	/**
	 * Load guess like.
	 *
	 * @param ggid the ggid
	 * @return the book list response
	 */
	protected BookListResponse loadGuessLike(String... ggid) {
		// One cache entry per ggid. For example, ggid "42" gives "boutique_guess_like_42". A null,
		// missing or blank ggid shares the "_tourist" entry.
		String cacheKey = "boutique_guess_like";// 猜你喜欢
		if (ggid != null && ggid.length > 0
				&& !DateTextUtils.isBlank(ggid[0])) {
			cacheKey = cacheKey + "_" + ggid[0];
		} else {
			cacheKey = cacheKey + "_" + "tourist";
		}
		String response = cache.get(cacheKey);
		// The cached list is posted before the request, so the handler can get MSG_GUESS_LIKE more
		// than once per run, with the fetched result last.
		if (!DateTextUtils.isBlank(response)) {
			handler.obtainMessage(MSG_GUESS_LIKE, parseGuessLike(response))
					.sendToTarget();
		}
		// When offline this posts too, with null if nothing is cached, and the request below still
		// runs.
		if (!networkAvailable) {
			
			handler.obtainMessage(MSG_GUESS_LIKE, parseGuessLike(response))
					.sendToTarget();
		}
		ApiResponse apiResponse = null;

		Map<String, Object> params2 = ApiUtil.createParams();
		try {
			// ggid[1] is the book id. If it is absent, the exception is swallowed before the
			// stored ggid is added.
			params2.put("bookid", ggid[1]);
			params2.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			apiResponse = ApiClient.request(ApiPaths.guessYouLikePath, params2,
					true, false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		// With no response, whatever is cached under the key is returned.
		if(apiResponse == null) {
			return loadCachedGuessLike(cacheKey);
		}
		if (apiResponse.Success
				&& apiResponse.Content != null
				&& !apiResponse.Content.equals("")) {
			BookListResponse response1 = null;
			try {
				response1 = parseGuessLike(apiResponse.Content);
				// Only content that parses is written, so a reply that fails to parse leaves the
				// cached copy in place.
				if (response1 != null) {
					try {
						cache.put(cacheKey,
								apiResponse.Content);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// Reached only when parsing gave null, so this falls back to the cached copy.
					if(response1 == null || 
							(response1.hot == null || response1.like == null || response1.like.isEmpty())) {
						Log.i("guess", "报错依然执行错误");
						return parseGuessLike(cache.get(cacheKey));
					}
					return response1;
				}
				return response1;
			} catch (Exception e) {
				e.printStackTrace();
				// Any other failure returns what was parsed, possibly null.
				return response1;
			}

		} else {	// 出现了错误
			return loadCachedGuessLike(cacheKey);
		}
	}
	
	/**
	 * Load cached guess like.
	 *
	 * @param cacheKey the cache key
	 * @return the book list response
	 */
	private BookListResponse loadCachedGuessLike(String cacheKey) {
		// 加载缓存数据
		String cached = cache.get(cacheKey);
		return parseGuessLike(cached);
	}

	/**
	 * Parses the guess like.
	 *
	 * @param json the json
	 * @return the book list response
	 */
	private BookListResponse parseGuessLike(String json) {
		// Returns null for null, empty or malformed JSON, or when isNew, hot or like is missing.
		// When isNew is 1 it returns at once with hot and like unset.
		if(json == null || json.equals("")) {
			return null;
		}
		JSONObject akjson = null;
		try {
			akjson = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		BookListResponse response = new BookListResponse();
		try {
			response.isNew = akjson.getInt("isNew");
			if(response.isNew == 1) {
				return response;
			}
			// 解析 热门
			Type type = new TypeToken<BookDetail>() {
			}.getType();
			// hot is a single object and like is a list, so each needs its own type token.
			response.hot = (BookDetail) gson.fromJson(akjson.getString("hot").toString(), type);
			// 解析 默认
			type = new TypeToken<List<BookDetail>>() {
			}.getType();
			response.like = gson.fromJson(akjson.getString("like").toString(), type);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Deliver result.
	 *
	 * @param data the data
	 */
	protected void deliverResult(BookListResponse data){
		super.onPostExecute(data);
		// Sent after any cached message, so receivers must accept a later, possibly null, result
		// under the same id.
		handler.obtainMessage(MSG_GUESS_LIKE, data).sendToTarget();
	}
}
