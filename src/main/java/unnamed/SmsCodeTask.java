/*
 * Builds the common parameters plus the mobile number and the code type given at construction,
 * requests them from the send-code path, and posts the raw response, possibly null, to the handler
 * as MSG_SMS.
 */
package unnamed;

import android.os.Handler;

import java.util.Map;

/**
 * Запрос проверочного кода
 */
public class SmsCodeTask extends BaseAsyncTask<String, Object, Object> {

	public final static int MSG_SMS = 21;
	private Handler handler;
	private String type;

	@Override
	protected Object doInBackground(String... params) {
		return requestSmsCode((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverSmsResult((ApiResponse) result);
	}

	public SmsCodeTask(Handler handler, String type) {
		this.handler = handler;
		this.type = type;
	}

	protected ApiResponse requestSmsCode(String... params) {
		// With null or empty params, the mobile value is an empty string and the request is still
		// sent.
		final String phone = ((params != null && params.length > 0) ? params[0]
				: "");
		final Map<String, Object> pairs = ApiUtil.buildCommonParams();
		pairs.put("mobile", phone);
		pairs.put("type", type);
		return ApiUtil.getCachedOrFetchRaw(ApiPaths.sendCodeSmsPath,
				pairs, false, null);
	}

	protected void deliverSmsResult(ApiResponse resp) {
		super.onPostExecute(resp);
		handler.obtainMessage(MSG_SMS, resp).sendToTarget();
	}

}
