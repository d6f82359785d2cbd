/*
 * Loads one page of comments for a uid and posts them to a Handler. loadComments asks ApiUtil for
 * the page, parses a successful body and stores it under a key built from uid and page. When the
 * response is missing, unsuccessful or empty, it falls back to the cached body for that key.
 * parseComments is the single parsing point and turns blank or unparseable JSON into null. deliver
 * posts the result as MSG_COMMENT_LIST.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 评论列表异步加载
 * 
 */
public class CommentListLoadTask extends BaseAsyncTask<String, Object, Object> {

	public static final int MSG_COMMENT_LIST = 1001;
	private Context context;
	private Handler handler;
	private String uid = "";
	private int pn = 0;
	private int ps = 0;
	private CacheStore cache = CacheStore.getInstance();
	private Gson gson = new GsonBuilder().create();

	public CommentListLoadTask(Context context, Handler handler, String uid, int pn, int ps) {
		this.context = context;
		this.handler = handler;
		this.uid = uid;
		this.pn = pn;
		this.ps = ps;
	}

	@Override
	protected Object doInBackground(String... params) {
		// 执行加载
		return loadComments((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// 交付加载结果
		deliver((List<BookComment>)result);
	}

	protected List<BookComment> loadComments(String... params) {
		// For example, uid "u7" with pn 2 gives "u7_comment_list_2", so each user and page is
		// cached separately.
		String cacheKey = this.uid + "_comment_list_" + pn;
		Map<String, Object> data = ApiUtil.buildCommonParams();
		data.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
		data.put("pn", pn);
		data.put("ps", ps);
		data.put("uid", this.uid);
		// The same key is passed to ApiUtil, so the request helper and the local fallback work on
		// one cache entry.
		ApiResponse resp = ApiUtil.getCachedOrFetchWithFlag(ApiPaths.topicCommentListPath, data, true, cacheKey, true);
		List<BookComment> list = null;
		if (resp == null) {
			list = loadCachedComments(cacheKey);
		} else {
			if (resp.Success && resp.Content != null && !resp.Content.equals("")) {
				try {
					list = parseComments(resp.Content);
					// The body is cached only when it parsed into a list, so unparseable JSON
					// never replaces a cached page.
					if (list != null) {
						try {
							cache.put(cacheKey, resp.Content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Reached when a successful body parsed to null, such as the JSON literal
						// null or a body Gson rejected; the cached page is used instead.
						if (list == null) {
							String json = cache.get(cacheKey);
							list = parseComments(json);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				list = loadCachedComments(cacheKey);
			}
		}
		return list;
	}

	private List<BookComment> loadCachedComments(String cacheKey) {
		String json = cache.get(cacheKey);
		List<BookComment> list = parseComments(json);
		return list;
	}
	
	private List<BookComment> parseComments(String json){
		List<BookComment> list = null;
		// Null and empty input skip Gson and return null, so callers need no separate blank check.
		if (json != null && !json.equals("")) {
			try {
				Type type = new TypeToken<List<BookComment>>() {}.getType();
				list = gson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	protected void deliver(List<BookComment> data) {
		super.onPostExecute(data);
		handler.obtainMessage(MSG_COMMENT_LIST, data).sendToTarget();
	}

}
