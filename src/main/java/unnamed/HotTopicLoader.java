/*
 * Loads the hot topic for one book, preferring the server and falling back to a per-book cache,
 * and posts it to a Handler with what HOT_TOPIC_MSG. loadHotTopic runs in the background and
 * stores each response that parses as the new cache. onPostExecute delivers whatever topic it
 * returns, which may be null.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.common.AppException;

import java.io.IOException;
import java.util.Map;

/**
 * 热门话题加载
 */
public class HotTopicLoader extends BaseAsyncTask<String, Object, Object> {
	/**
	 * 消息标示
	 */
	public static final int HOT_TOPIC_MSG = 10001;
	private CacheStore cacheStore = CacheStore.getInstance();
	private Context context;
	private Gson gson = new GsonBuilder().create();
	private Handler handler;
	/**
	 * 话题评论所属的书ID
	 */
	private String bookId;
	/**
	 * 是否联网
	 */
	private boolean isOnline;
	
	private String clientName;
	private String model;
	private int userId;
	private String deviceId;
	private String versionName;
	private int versionCode;
	private AppConfig config;

	@Override
	protected Object doInBackground(String... params) {
		return loadHotTopic((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverHotTopic((CommentItem) result);
	}

	public HotTopicLoader(Context context, Handler handler, String bookId) {
		this.context = context;
		this.bookId = bookId;
		this.handler = handler;
		config = AppConfig.getInstance();
		this.versionCode = config.getPackageInfo().versionCode;
		this.deviceId = config.getDeviceId(0);
		this.versionName = config.getVersionName();
		this.model = config.getModel();
		this.userId = config.getUserId();
		this.clientName = config.getClientName();
		// Online state is read once here, so a connectivity change after construction is not seen
		// by the task.
		this.isOnline = config.isOnline();
	}

	protected CommentItem loadHotTopic(String... p) {
		String cacheKey = "book_hot_topic_" + bookId;
		String json = cacheStore.loadCache(cacheKey);
		// When offline the cached topic is posted at once, and since there is no return here the
		// request below still runs and onPostExecute posts a second message.
		if(!isOnline){
			handler.obtainMessage(HOT_TOPIC_MSG, parseHotTopic(json)).sendToTarget();
		}
		Map<String, Object> params = ApiUtil.buildCommonParams();
		params.put("bookid", bookId);
		try {
			params.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiResponse response = null;
		try {
			response = ApiClient.request(ApiPaths.hotTopicPath,params,true,true);
		} catch (AppException e) {
			e.printStackTrace();
		}
		// A null response, an unsuccessful response or empty content all fall back to the cached
		// copy.
		if(response==null){
			return loadCachedHotTopic(cacheKey);
		}else if(response.Success && response.Content!=null && !response.Content.equals("")){
			CommentItem topic = null;
			try {		
				topic = parseHotTopic(response.Content);
				// Only a response that parses is written to the cache, so a reply that fails to
				// parse never replaces the cached one.
				if(topic!=null){
					try {
						cacheStore.saveCache(cacheKey, response.Content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(topic==null){
					return loadCachedHotTopic(cacheKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return topic;
		}else{
			return loadCachedHotTopic(cacheKey);
		}
	}
	
	private CommentItem loadCachedHotTopic(String cacheKey){
		return parseHotTopic(cacheStore.loadCache(cacheKey));
	}
	
	/**
	 * Returns null for null or empty input and for JSON that fails to parse.
	 */
	private CommentItem parseHotTopic(String json){
		CommentItem topic = null;
		if(json!=null && !json.equals("")){
			try{
				topic = gson.fromJson(json, CommentItem.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return topic;
	}

	
	protected void deliverHotTopic(CommentItem topic) {
		super.onPostExecute(topic);
		handler.obtainMessage(HOT_TOPIC_MSG, topic).sendToTarget();//给Handler发送消息
	}
}
