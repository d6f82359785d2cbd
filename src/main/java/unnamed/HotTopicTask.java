/*
 * Loads the hot-topic CommentItem with a cache-then-network pattern and posts it to a Handler as
 * MSG_HOT_TOPIC. loadHotTopic runs in doInBackground. It first parses and posts any cached JSON,
 * then requests fresh data only when the cache is blank or expired, and stores the raw response
 * back under the same key. onPostExecute passes the final value to deliverResult, so a caller can
 * receive two MSG_HOT_TOPIC messages: one from the cache and one when the task ends.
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

public class HotTopicTask extends BaseAsyncTask<String, Object, Object> {

	/** 热门话题 消息id. */
	public static final int MSG_HOT_TOPIC = 10011;
	
	/** 处理者. */
	private Handler handler;

	@Override
	protected Object doInBackground(String... params) {
		return loadHotTopic((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((CommentItem)result);
	}

	/**
	 * Instantiates a new hot topic task.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public HotTopicTask(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * Load hot topic.
	 *
	 * @param ggid the ggid
	 * @return the comment item
	 */
	protected CommentItem loadHotTopic(String... ggid) {
		CacheStore cache = CacheStore.getInstance();
		Gson gson = new GsonBuilder().create();
		// 加载缓存
		String cacheKey = "index_hot_topic";
		String cached = cache.get(cacheKey);
		CommentItem cachedBooks = null;
		if (!DateTextUtils.isBlank(cached)) {
			// 解析json
			Type type = new TypeToken<CommentItem>() {
			}.getType();
			cachedBooks = gson.fromJson(cached, type);
			if (cachedBooks != null) {
				handler.obtainMessage(MSG_HOT_TOPIC, cachedBooks)
						.sendToTarget();
			}
		}
		// 是否要加载网络数据
		// 加载最新数据
		if (DateTextUtils.isBlank(cached)
				|| cache.isExpired(cacheKey, 120)) {
			// Reached only when the cache is blank or cache.isExpired(cacheKey, 120) is true;
			// otherwise the cached object parsed above is returned without a request.
			ApiResponse apiResponse = null;
			try {
				Map<String, Object> p2 = ApiUtil.createParams();
				apiResponse = ApiClient.request(ApiPaths.hotTopicAllPath, p2,
						true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null response or blank content returns null, so the final message carries null
			// even if a cached value was already posted.
			if (apiResponse == null) {
				return null;
			}
			if (DateTextUtils.isBlank(apiResponse.Content)) {
				return null;
			}
			Type gsonType = new TypeToken<CommentItem>() {
			}.getType();
			try {
				// 解析返回的数据
				cachedBooks = new GsonBuilder().create()
						.fromJson(apiResponse.Content, gsonType);
			} catch (Exception e) {
				e.printStackTrace();
				// When parsing throws, cachedBooks still holds the earlier cached value or null,
				// and the response is not written to the cache.
				return cachedBooks;
			}
			try {
				// Written only after parsing did not throw.
				cache.put(cacheKey, apiResponse.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cachedBooks;
	}
	
	/**
	 * Deliver result.
	 *
	 * @param data the data
	 */
	protected void deliverResult(CommentItem data){
		super.onPostExecute(data);
		handler.obtainMessage(MSG_HOT_TOPIC, data).sendToTarget();
	}
}
