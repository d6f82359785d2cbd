package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 修改密码：把原密码和新密码交给服务器，结果以 what=100011 交回
 */
public class UpdatePasswordTask extends BaseAsyncTask<Void, Object, Object> {

	public static final int MSG_UPDATE_PASSWORD = 100011;

	private Context context;
	private Handler handler;
	private String oldPassword;
	private String newPassword;

	public UpdatePasswordTask(Context context, Handler handler, String oldPassword,
			String newPassword, String newPasswordAgain) {
		this.context = context;
		this.handler = handler;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	protected Object doInBackground(Void... params) {
		Map<String, Object> parames = ApiUtil.buildCommonParams();
		parames.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
		parames.put("old_pwd", oldPassword);
		parames.put("new_pwd", newPassword);
		return ApiUtil.getCachedOrFetchRaw(ApiPaths.updatePwdPath, parames, true, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		handler.obtainMessage(MSG_UPDATE_PASSWORD, result).sendToTarget();
	}
}
