/*
 * Loads one page of topic comments for a book, from the server when online and from a cache
 * otherwise, and posts the list to a Handler with what TOPIC_LIST_MSG. Each page is cached under
 * its own key. A server list replaces that page's cache only when it parses to a non-empty list.
 * Topics recorded in ZanStore are marked before the list is delivered.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 话题列表加载任务
 */
public class TopicListLoader extends BaseAsyncTask<String, Object, Object> {
	/**
	 * 本类任务标志
	 */
	public static final int TOPIC_LIST_MSG = 10002;
	private CacheStore cacheStore = CacheStore.getInstance();
	private Context context;
	private Gson gson = new GsonBuilder().create();
	/**
	 * 定义Activity的Handler
	 */
	private Handler handler;
	/**
	 * 显示的页码
	 */
	private int pageIndex;
	/**
	 * 每页显示条目大小
	 */
	private int pageSize;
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
		return loadTopics((String[]) params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		deliverTopics((List<CommentItem>) result);
	}

	public TopicListLoader(Context context, Handler handler, String bookId, int pageIndex, int pageSize) {
		this.context = context;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.bookId = bookId;
		this.handler = handler;
		config = AppConfig.getInstance();
		this.versionCode = config.getPackageInfo().versionCode;
		this.deviceId = config.getDeviceId(0);
		this.versionName = config.getVersionName();
		this.model = config.getModel();
		this.userId = config.getUserId();
		this.clientName = config.getClientName();
		// Read once at construction; a connectivity change afterwards does not affect this task.
		this.isOnline = config.isOnline();
	}

	protected List<CommentItem> loadTopics(String... p) {
		// Key includes book, page and page size, so book "7", page 2, size 20 is cached as
		// "book_topics_list_7_2_20", apart from every other page.
		String cacheKey = "book_topics_list_" + bookId+"_"+pageIndex+"_"+pageSize;
		String json = cacheStore.loadCache(cacheKey);
		// Offline, the cached page is returned without any request; it is null when nothing was
		// cached.
		if(!isOnline){
			return parseTopics(json);
		}
		Map<String, Object> params = ApiUtil.buildCommonParams();
		params.put("bookid", bookId);
		params.put("pn", pageIndex);
		params.put("ps", pageSize);
		try {
			// Model and client name are URL-encoded as UTF-8; if encoding throws, the remaining
			// params in this try, including ggid, are not added.
			params.put(ApiPaths.mVerKey,URLEncoder.encode(model,"utf-8"));
			params.put(ApiPaths.sVerKey,URLEncoder.encode(clientName,"utf-8"));
			params.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiResponse response = null;
		try {
			response = ApiClient.request(ApiPaths.bookTopicListPath, params,true,true);
		} catch (AppException e) {
			e.printStackTrace();
		}
		
		if(response==null){
			return loadCachedTopics(cacheKey);
		}else if(response.Success && response.Content!=null && !response.Content.equals("")){
			List<CommentItem> topics = null;
			try {		
				topics = parseTopics(response.Content);
				if(topics!=null && !topics.isEmpty()) {
					for (int i = 0; i < topics.size(); i++) {
						// A topic id found in ZanStore is marked isZan and then removed from the
						// store, so the mark is applied to only the first fetched list that
						// contains it.
						boolean isZan = ZanStore.contains(topics.get(i).topicId);
						if(isZan){
							topics.get(i).isZan = true;
							ZanStore.remove(topics.get(i).topicId);
						}
					}
					try {
						// The raw response is cached, so the isZan marks set above are not part of
						// the cached copy.
						cacheStore.saveCache(cacheKey, response.Content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(topics==null || topics.isEmpty()){
					// An empty or unparsable server list falls back to the cached page rather than
					// replacing it.
					return loadCachedTopics(cacheKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return topics;
		}else{
			return loadCachedTopics(cacheKey);
		}
	}
	
	private List<CommentItem> loadCachedTopics(String cacheKey){
		String json = cacheStore.loadCache(cacheKey);
		return parseTopics(json);
	}
	
	/**
	 * Null or empty input and JSON that fails to parse give null.
	 */
	private List<CommentItem> parseTopics(String json){
		List<CommentItem> topics = null;
		if(json!=null && !json.equals("")){
			try{
				topics = gson.fromJson(json, new TypeToken<List<CommentItem>>(){}.getType());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return topics;
	}

	/**
	 * 获取的数据显示在ListView中
	 * 
	 * @param topics
	 */
	protected void deliverTopics(List<CommentItem> topics) {
		super.onPostExecute(topics);
		handler.obtainMessage(TOPIC_LIST_MSG, topics).sendToTarget();
	}
}
