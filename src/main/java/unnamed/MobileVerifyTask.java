/*
 * Sends a mobile number, two codes and the stored ggid to ApiPaths.bindScMobilePath in the
 * background. The ApiResponse, or null, is then posted to the Handler as MSG_VERIFY.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class MobileVerifyTask extends BaseAsyncTask<String, Object, Object>{
	private Handler handler;
	private Context context;
	public static final int MSG_VERIFY = 25;

	public MobileVerifyTask(Context context, Handler handler) {
		super();
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected Object doInBackground(String... params) {
		return verifyCode((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ApiResponse) result);
	}

	protected ApiResponse verifyCode(String... params) {
		// Expects at least three parameters, in the order mobile, checkCode, mobileCode; fewer
		// produce null with no request made.
		if(params != null && params.length > 2){
			Map<String,Object> map = ApiUtil.buildCommonParams();
			map.put("mobile",params[0]);
			map.put("checkCode",params[1]);
			map.put("mobileCode",params[2]);
			map.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
			ApiResponse res = ApiUtil.getCachedOrFetchRaw(ApiPaths.bindScMobilePath,map,false,null);
			if(res == null){
				return null;
			}else{
				return res;
			}
		}else{
			return null;
		}
		
	}

	protected void deliverResult(ApiResponse result) {
		super.onPostExecute(result);
		// A null result is still posted, so the Handler must accept a null obj.
		handler.obtainMessage(MSG_VERIFY, result).sendToTarget();
	}

}
