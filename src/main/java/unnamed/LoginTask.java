package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 登录界面任务
 */
public class LoginTask extends BaseAsyncTask<String, Object, Object> {

	/** 消息id. */
	public static final int MSG_LOGIN = 1000;

	/** 处理者. */
	private Handler handler;
	
	/** 上下文. */
	private Context context;
	
	/** The cache. */
	private CacheStore cache;

	@Override
	protected Object doInBackground(String... params) {
		return  doLogin((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ApiResponse)result);
	}

	/**
	 * Instantiates a new login task.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public LoginTask(Context context, Handler handler) {
		cache = CacheStore.getInstance();
		
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Login.
	 *
	 * @param userName the user name
	 * @param password the password
	 * @return the api response
	 */
	private ApiResponse login(String userName, String password) {
		Map<String, Object> params = ApiUtil.createParams();
		params.put("login_name", userName);
		params.put("login_pwd", password);
		ApiResponse apiResponse = ApiUtil.getCachedOrFetchRaw(ApiPaths.loginNewPath, params, false,
				"ggid");
		// A null response reaches the handler as a null obj.
		if (apiResponse == null) {
			return null;
		}
		// On success Content becomes the ggid that other tasks read from preferences. The "sdk"
		// flag is set false, where the QQ login sets it true.
		if (apiResponse.Success && !DateTextUtils.isBlank(apiResponse.Content)) {
			SharedPrefsHelper
				.putString3(context, "ggid", apiResponse.Content);
			DisplayHelper.getInstance(context).putBoolean("sdk", false);
		}
		return apiResponse;
	}

	/**
	 * Do login.
	 *
	 * @param params the params
	 * @return the api response
	 */
	protected ApiResponse doLogin(String...params) {
		// params[0] is the user name and params[1] the password. Fewer than two values, or a null
		// one, throws here.
		return login(params[0].toString(), params[1].toString());
	}

	/**
	 * Deliver result.
	 *
	 * @param result the result
	 */
	protected void deliverResult(ApiResponse result) {
		super.onPostExecute(result);
		handler.obtainMessage(MSG_LOGIN, result).sendToTarget();
	}
}
