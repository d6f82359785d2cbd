/*
 * Sends a nickname change in the background and posts the raw response, possibly null, to the
 * handler under MSG_NICKNAME. params[0] is the ggid and params[1] is the new nickname.
 * MSG_NICKNAME has the same value, 10001, as DollListTask.MSG_DOLL_LIST, so a handler serving both
 * cannot tell the two apart by code. A static helper also reads the cached user info.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class NicknameTask extends BaseAsyncTask<String, Object, Object> {

	private Handler handler;

	public static final int MSG_NICKNAME = 10001;

	@Override
	protected Object doInBackground(String... params) {
		String[] strings = (String[]) params;
		return submitNickname(strings);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ApiResponse) result);
	}

	public NicknameTask(Context context, Handler handler) {
		super();
		this.handler = handler;
	}

	protected void deliverResult(ApiResponse response) {
		super.onPostExecute(response);
		handler.obtainMessage(MSG_NICKNAME, response).sendToTarget();
	}

	protected ApiResponse submitNickname(String... params) {
		ApiResponse response = requestNicknameChange(params[0]
				.toString(), params[1].toString());
		return response;
	}

	private ApiResponse requestNicknameChange(String ggid, String nickName) {
		Map<String, Object> parames = ApiUtil.buildCommonParams();
		parames.put("ggid", ggid);

		try {
			// UTF-8 is always supported in Java, so the catch does not run in practice. Spaces
			// become "+", so "Ann Lee" is sent as "Ann+Lee".
			String newName = URLEncoder.encode(nickName, "UTF-8");
			parames.put("newNickName", newName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ApiResponse response = ApiUtil.getCachedOrFetchRaw(
				ApiPaths.updateNickNamePath, parames, true,
				null);

		// Both branches return the response as is, so callers handle null themselves.
		if (response == null) {
			return null;
		} else {
			return response;
		}

	}

	/**
	 * Returns null when the "user_info" cache entry is blank or its JSON cannot be parsed.
	 */
	public static UserInfo loadCachedUserInfo() {
		CacheStore cache = CacheStore.getInstance();
		String source = cache.getString("user_info");

		if (!DateTextUtils.isBlank(source)) {
			try {
				Type listType = new TypeToken<UserInfo>() {
				}.getType();
				return new Gson().fromJson(source, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
