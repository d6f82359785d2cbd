/*
 * Fetches the user's total spend as a raw string and posts it to a Handler. doInBackground goes
 * through runInBackground to fetchConsumerCount, and onPostExecute passes the string to deliver,
 * which sends it as MSG_CONSUMER_COUNT.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

/**
 * 消费总额异步加载任务
 * 
 */
public class ConsumerCountLoadTask extends BaseAsyncTask<Void, Object, Object> {

	private Context context;
	private Handler handler;
	private CacheStore cache;

	public static final int MSG_CONSUMER_COUNT = 1000;

	public ConsumerCountLoadTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		this.cache = CacheStore.getInstance();
	}

	@Override
	protected Object doInBackground(Void... params) {
		return runInBackground((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliver((String) result);
	}

	/**
	 * 获取用户消费总额
	 * 
	 */
	private String fetchConsumerCount() {
		Map<String, Object> data = ApiUtil.buildCommonParams();
		data.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        String cacheKey = "consumer_count";
		// Any non-null response is accepted: Success is not checked, and Content is both returned
		// and written back under "consumer_count".
		ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.userOrderMoneyPath, data, true,cacheKey);
		if (resp == null) {
			// A null here reaches the Handler as a message whose obj is null.
			return null;
		} else {
			String consumeCount = resp.Content;
			try {
				cache.put(cacheKey, consumeCount);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return consumeCount;
		}
	}

	protected void deliver(String data) {
		super.onPostExecute(data);
		handler.obtainMessage(MSG_CONSUMER_COUNT, data).sendToTarget();
	}

	protected String runInBackground(Void... params) {

		return fetchConsumerCount();

	}

}
