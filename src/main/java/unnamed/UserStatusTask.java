/*
 * Sends the given ggid and uid to the support-topic path in the background, then posts one of
 * three handler messages. Every message carries the response, possibly null, as its object.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class UserStatusTask extends BaseAsyncTask<Void, Object, Object> {

	private Handler handler;
	private String uid;
	private String ggid;

	public static final int MSG_SUCCESS = 1003;
	public static final int MSG_HIT = 1004;
	public static final int MSG_FAIL = 1005;

	@Override
	protected Object doInBackground(Void... params) {
		Void[] strings = (Void[]) params;
		return requestUserStatus(strings);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverUserStatus((ApiResponse) result);
	}

	public UserStatusTask(Context context, Handler handler, String uid, String ggid) {
		super();
		this.handler = handler;
		this.uid = uid;
		this.ggid = ggid;
	}

	protected ApiResponse requestUserStatus(Void... params) {
		final Map<String, Object> pairs = ApiUtil.buildCommonParams();
		pairs.put("ggid", ggid);
		pairs.put("uid", uid);
		ApiResponse resp = ApiUtil.getCachedOrFetchRaw(
				ApiPaths.supportTopicPath, pairs, true,
				null);
		return resp;
	}

	protected void deliverUserStatus(ApiResponse resp) {
		super.onPostExecute(resp);
		// A null response, meaning no reply, counts as failure.
		if (resp == null) {
			handler.obtainMessage(MSG_FAIL, resp).sendToTarget();
			return;
		}
		if (resp.Success) {
			handler.obtainMessage(MSG_SUCCESS, resp).sendToTarget();
		} else if (!resp.Success) {
			// This needs ErrorMsg to be non-null on failed responses. Only an exact "is_hit" gives
			// MSG_HIT; any other failure gives MSG_FAIL.
			if (resp.ErrorMsg.equals("is_hit")) {
				handler.obtainMessage(MSG_HIT, resp).sendToTarget();
			} else {
				handler.obtainMessage(MSG_FAIL, resp).sendToTarget();
			}
		}
	}

}
