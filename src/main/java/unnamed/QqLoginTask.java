package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

public class QqLoginTask extends BaseAsyncTask<String, Object, Object> {
	public static final int MSG_LOGIN_ERROR = 1002;

	/** 消息id. */
	public static final int MSG_LOGIN_RESULT = 1001;

	/** 处理者. */
	private Handler handler;
	
	/** 上下文. */
	private Context context;
	
	/** The open id. */
	private String openId;
	
	/** The login type. */
	private String loginType;
	
	/** The cache. */
	private CacheStore cache;

	@Override
	protected Object doInBackground(String... params) {
		// The execute arguments are ignored. Credentials must be set with setCredentials before
		// the task runs.
		return  doQqLogin((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ApiResponse)result);
	}

	/**
	 * Instantiates a new qq login task.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public QqLoginTask(Context context, Handler handler) {
		cache = CacheStore.getInstance();
		
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Sets the credentials.
	 *
	 * @param openId the open id
	 * @param loginType the login type
	 */
	public void setCredentials(String openId, String loginType) {
		this.openId = openId;
		this.loginType = loginType;
	}

	/**
	 * Qq login.
	 *
	 * @return the api response
	 */
	private ApiResponse qqLogin() {
		// Skipped only when both values are null. With one set, the request runs with the other
		// null.
		if(openId == null && loginType == null) {
			return null;
		}
		Map<String, Object> p = ApiUtil.createParams();
		p.put("open_id", openId);
		p.put("sdklogintype", loginType);
		ApiResponse apiResponse = ApiUtil.getCachedOrFetch(ApiPaths.qqLoginPath, p,
				false, "ggid");
		if (apiResponse == null) {
			return null;
		}
		// Content is stored as the ggid whatever Success says, and the "sdk" flag is set true.
		SharedPrefsHelper.putString3(context, "ggid", apiResponse.Content);
		DisplayHelper.getInstance(context).putBoolean("sdk", true);
		Log.i("qqlogin", "ggid-->"+apiResponse.Content);
		return apiResponse;
	}

	/**
	 * Do qq login.
	 *
	 * @param params the params
	 * @return the api response
	 */
	protected ApiResponse doQqLogin(String...params) {
		return qqLogin();
	}

	/**
	 * Deliver result.
	 *
	 * @param result the result
	 */
	protected void deliverResult(ApiResponse result) {
		super.onPostExecute(result);
		// Always MSG_LOGIN_RESULT, null when skipped or when no response came back.
		handler.obtainMessage(MSG_LOGIN_RESULT, result).sendToTarget();
	}
}
