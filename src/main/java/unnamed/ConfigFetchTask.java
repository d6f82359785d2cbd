/*
 * Requests configuration from ApiPaths.imgSizeWifiPath in the background, using only the common
 * parameters. It posts the ApiResponse, or null, to the Handler as MSG_CONFIG.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class ConfigFetchTask extends BaseAsyncTask<Void, Object, Object> {
	/**
	 * Has the same value as BookCollectionTask.MSG_DOWN.
	 */
	public static final int MSG_CONFIG = 1006;
	private Handler handler;

	@Override
	protected Object doInBackground(Void... params) {
		return requestConfig((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ApiResponse) result);
	}

	public ConfigFetchTask(Context context, Handler handler) {
		super();
		this.handler = handler;
	}

	protected ApiResponse requestConfig(Void... params) {
		Map<String, Object> map=ApiUtil.buildCommonParams();
		ApiResponse res = ApiUtil.getCachedOrFetch(ApiPaths.imgSizeWifiPath,map,false,null);
		if (res == null)
			return null;
		return res;
	}

	protected void deliverResult(ApiResponse result) {
		super.onPostExecute(result);
		handler.obtainMessage(MSG_CONFIG, result).sendToTarget();
	}
}
