/*
 * Loads one page of a user's topic list, keyed by ggid, page number and page size, with a
 * cache-then-network pattern, and reports it to a Handler. loadTopicList posts any cached page at
 * once as MSG_TOPIC_LIST. It then requests the server when the cache is blank or expired, caches
 * non-empty responses and sets hasNewData. deliverResult sends a second MSG_TOPIC_LIST whose arg1
 * is MSG_TOPIC_LIST_MORE or MSG_TOPIC_LIST_EMPTY and whose arg2 is the page number, then clears
 * the flag, so receivers tell the two messages apart by arg1.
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

public class TopicListTask extends BaseAsyncTask {

	/** 话题列表 消息id. */
	public static final int MSG_TOPIC_LIST = 10012;
	
	/** 有新数据. */
	public static final int MSG_TOPIC_LIST_MORE = 10013;
	
	/** 无新数据. */
	public static final int MSG_TOPIC_LIST_EMPTY = 10014;
	
	/** 处理者. */
	private Handler handler;	
	
	/** 页码. */
	private int pageNum;
	
	/** 每页数据条数. */
	private int pageSize;	
	
	/** 是否取到了新数据. */
	private boolean hasNewData = false;
	
	/** The ggid. */
	private String ggid;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadTopicList(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List<CommentItem>)result);
	}

	/**
	 * Instantiates a new topic list task.
	 *
	 * @param context the context
	 * @param handler the handler
	 * @param ggid the ggid
	 * @param pageNum the page num
	 * @param pageSize the page size
	 */
	public TopicListTask(Context context, Handler handler, String ggid, int pageNum, int pageSize) {
		this.handler = handler;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.ggid = ggid;
	}

	/**
	 * Load topic list.
	 *
	 * @param ggid the params
	 * @return the list
	 */
	protected List<CommentItem> loadTopicList(Object... ggid) {
		// The varargs argument is not read; for example ggid "abc", page 2 and size 10 give
		// index_topics_list_abc_2_10.
		String cacheKey = "index_topics_list_" + this.ggid + "_" + pageNum + "_" + pageSize;
		CacheStore cache = CacheStore.getInstance();
		Gson gson = new Gson();
		String cached = "";
		List<CommentItem> cachedBooks = null;
		try {
			cached = cache.get(cacheKey);
			if (!DateTextUtils.isBlank(cached)) {
				// 解析json
				Type type = new TypeToken<List<CommentItem>>() {
				}.getType();
				cachedBooks = gson.fromJson(cached, type);
				if (cachedBooks != null) {
					// The cached message has arg1 and arg2 both 0, unlike the final message, which
					// sets them.
					handler.obtainMessage(MSG_TOPIC_LIST,
							0, 0, cachedBooks).sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 是否要加载网络数据
		// 加载最新数据
		if (DateTextUtils.isBlank(cached)
				|| cache.isExpired(cacheKey,
						120)) {
			ApiResponse apiResponse = null;
			try {
				Map<String, Object> p2 = ApiUtil.createParams();
				p2.put("ggid", this.ggid);
				p2.put("pn", pageNum);
				p2.put("ps", pageSize);
				apiResponse = ApiClient.request(ApiPaths.userTopicListPath, p2,
						true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (apiResponse == null) {
				// Returning null makes deliverResult send arg1 MSG_TOPIC_LIST_EMPTY with a null
				// object, even when a cached page was already posted.
				return null;
			}
			if (DateTextUtils.isBlank(apiResponse.Content)) {
				return null;
			}
			Type gsonType = new TypeToken<List<CommentItem>>() {
			}.getType();
			try {
				// 解析返回的数据
				cachedBooks = new GsonBuilder().create()
						.fromJson(apiResponse.Content, gsonType);
				// An empty list is neither cached nor counted as new data, so the earlier cached
				// page stays stored.
				if(cachedBooks != null && !cachedBooks.isEmpty()) {
					hasNewData = true;
					cache.put(cacheKey, apiResponse.Content);
				}
			} catch (Exception e) {
				// A parse exception leaves cachedBooks as the cached value and hasNewData false.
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
	protected void deliverResult(List<CommentItem> data){
		super.onPostExecute(data);
		// When hasNewData is false, the object is null even if data holds cached items, so cached
		// items reach the receiver only through the earlier message.
		handler.obtainMessage(MSG_TOPIC_LIST, hasNewData ? MSG_TOPIC_LIST_MORE : MSG_TOPIC_LIST_EMPTY, pageNum, hasNewData ? data : null).sendToTarget();
		// Reset after each delivery so the flag never carries over into a later result.
		hasNewData = false;
	}
}
