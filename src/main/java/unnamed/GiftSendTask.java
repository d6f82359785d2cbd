/*
 * Sends a gift request to the server and reports the outcome to a Handler as MSG_GIFT_SENT with a
 * Boolean payload, true on success and false otherwise. sendGift runs on the caller's thread, adds
 * the stored ggid to the request, and fetches through ApiUtil.getCachedOrFetch.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class GiftSendTask {
	private static String TAG = "bga";
	/**
	 * 赠送完成
	 */
	public static final int MSG_GIFT_SENT = 0x32;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 处理者
	 */
	private Handler handler;
	public GiftSendTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	/**
	 * params[0] becomes app_id and params[1] the money value; extra arguments are ignored, and a
	 * null or short array leaves out the missing keys. Returns null in every case, and a null
	 * response sends no message.
	 */
	public Void sendGift(String...params) {
		Map<String, Object> p = ApiUtil.createParams();
		if (params != null) {
			if (params.length > 0) {
				p.put("app_id", params[0]);
			}
			if (params.length > 1) {
				try {
					// URL-encoded as UTF-8, so for example "a b" is sent as "a+b".
					p.put("money", URLEncoder.encode(params[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		p.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
		ApiResponse response = ApiUtil.getCachedOrFetch(
				ApiPaths.downApplicationGiftPath, p, false, null);
		Logger.log(TAG, "赠送结果 result：" + response);
		if (response == null) {
			return null;
		}
		
		Logger.log(TAG, "赠送结果：" + response.Success);
		if (response.Success) {
			// 赠送成功
			handler.obtainMessage(MSG_GIFT_SENT, true).sendToTarget();
		} else {
			handler.obtainMessage(MSG_GIFT_SENT, false).sendToTarget();
		}
		return null;
	}
}
