/*
 * Loads the recommended listening-area data as a RecommendResult, preferring a cached copy, and
 * posts it to a Handler as MSG_LISTEN_AREA. loadListenArea parses the cached JSON first and
 * returns it unchanged when the network flag captured at construction is false. Otherwise it
 * fetches from the server only once cache.isExpired reports the entry stale for 24 * 60. The
 * CacheStore sits in a static field shared by all instances, and a single message is sent, from
 * onPostExecute through deliverResult.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class ListenAreaTask extends BaseAsyncTask<Void, Object, Object> {

	/** 听推荐专区. */
	public static final int MSG_LISTEN_AREA = 0x133;

	/** 处理者. */
	private Handler handler;
	
	/** The context. */
	private Context context;
	
	/** The count. */
	private int count;
	
	/** The gson. */
	private Gson gson;
	
	/** 网络是否可用. */
	private boolean isEnabled;
	
	/** The cache. */
	private static CacheStore cache;
	
	static {
		// Runs once when the class loads, so every ListenAreaTask shares this CacheStore.
		cache = CacheStore.getInstance();
	}

	@Override
	protected Object doInBackground(Void... params) {
		return loadListenArea((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((RecommendResult)result);
	}

	/**
	 * Instantiates a new listen area task.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public ListenAreaTask(Context context, Handler handler) {
		gson = new GsonBuilder().create();
		this.context = context;
		this.handler = handler;
		// Connectivity is sampled once here; a task built offline returns only cached data.
		isEnabled = AppConfig.getInstance().isNetworkAvailable();
	}

	/**
	 * Load listen area.
	 *
	 * @param param the param
	 * @return the recommend result
	 */
	protected RecommendResult loadListenArea(Void... param) {
		String cacheKey = "listen_area";
		String cached = cache.get(cacheKey);
		RecommendResult result = null;
		if (!DateTextUtils.isBlank(cached)) {
			try {
				// 解析json
				Type type = new TypeToken<RecommendResult>() {
				}.getType();
				result = (RecommendResult) gson.fromJson(cached, type);
			} catch (Exception e) {
				// A malformed cached entry only leaves result null; the method still goes on to
				// the network branch.
				e.printStackTrace();
			}
		}
		if (!isEnabled){
			return result;
		} else {
			// The expiry argument is 24 * 60 = 1440; while the entry is fresh, the cached result
			// parsed above is returned without a request.
			if (cache.isExpired(cacheKey, 24 * 60)) {
				Map<String, Object> latestParams = ApiUtil.createParams();
				latestParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
				ApiResponse apiResponse = ApiUtil.getCachedOrFetch(ApiPaths.audioListPath, latestParams, false, null);
				
				// When parsing throws, result keeps the cached value, but the response Content is
				// still written under listen_area.
				if (null != apiResponse) {
					try {
						// 解析并保存最新加载的数据
						Type type = new TypeToken<RecommendResult>() {
						}.getType();
						result = (RecommendResult) gson.fromJson(apiResponse.Content, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						cache.put(cacheKey, apiResponse.Content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Deliver result.
	 *
	 * @param result the result
	 */
	protected void deliverResult(RecommendResult result){
		super.onPostExecute(result);
		handler.obtainMessage(MSG_LISTEN_AREA, result).sendToTarget();
	}
}
