package unnamed;

import android.os.Handler;
import android.text.TextUtils;

import com.evrotia.bookv4.common.AppException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicSearchTask extends BaseAsyncTask<Void, Object, Object> {

	/** 图片找到 消息id. */
	public static final int MSG_PIC_FOUND = 3000;
	
	/** 图片未找到. */
	public static final int MSG_PIC_NOT_FOUND = 4000;

	/** 处理者. */
	private Handler handler;
	
	/** The type. */
	private int type;
	
	/** The enabled. */
	private boolean enabled;
	
	/** The keyword. */
	private String keyword;
	
	/** The page. */
	private int page;

	@Override
	protected Object doInBackground(Void... params) {
		return searchPic((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String)result);
	}

	/**
	 * Instantiates a new pic search task.
	 *
	 * @param type the type
	 * @param enabled the enabled
	 * @param keyword the keyword
	 * @param page the page
	 * @param handler the handler
	 */
	public PicSearchTask(int type, boolean enabled, String keyword, int page, Handler handler) {
		this.type = type;
		this.enabled = enabled;
		this.keyword = keyword;
		this.page = page;
		this.handler = handler;
	}

	/**
	 * Search pic.
	 *
	 * @param params the params
	 * @return the string
	 */
	protected String searchPic(Void... params) {
		// The search values come from the constructor, and the execute arguments are ignored.
		return requestPicSearch(type, enabled, keyword, page);
	}

	/**
	 * Deliver result.
	 *
	 * @param result the result
	 */
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		// A null result, from a disabled search, a failed request or a missing image, becomes
		// MSG_PIC_NOT_FOUND with no obj.
		if (result != null) {
			handler.obtainMessage(MSG_PIC_FOUND, result).sendToTarget();
		} else {
			handler.sendEmptyMessage(MSG_PIC_NOT_FOUND);
		}
	}

	/**
	 * Request pic search.
	 *
	 * @param type the type
	 * @param enable the enable
	 * @param keyword the keyword
	 * @param page the page
	 * @return the string
	 */
	public String requestPicSearch(int type, boolean enable, String keyword, int page) {
		// When disabled no request is made.
		if (!enable) {
			return null;
		}
		ApiResponse apiResponse = null;
		String lid = "0-3-1896-1898-1900";
		SignUtil encryptions = new SignUtil();
		// Signs lid, keyword and page joined in that order with the salt. For example, keyword
		// "abc" and page 2 sign "0-3-1896-1898-1900abc2" plus the salt. The same three values are
		// sent below, so they must stay in step.
		String pkey = encryptions.sign(lid + keyword + page + ApiPaths.salt3gbook);
		// Built as a plain map rather than from ApiUtil.createParams.
		Map<String, Object> p = new HashMap<String, Object>();
		p.put(ApiPaths.passKey, pkey);
		p.put(ApiPaths.pidKey, page);
		p.put(ApiPaths.midKey, keyword);
		p.put(ApiPaths.lidKey, lid);
		String response = null;
		try {
			apiResponse = ApiClient.request(ApiPaths.hadBookPathNoPs, p,
					true, false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (apiResponse == null) {
			return null;
		}
		if (apiResponse.Success && apiResponse.Content != null
				&& !apiResponse.Content.equals("")) {
			JSONObject akjson = null;
			try {
				akjson = new JSONObject(apiResponse.Content);
				// Only the first data entry is checked. It needs hvalue with non-empty pid and
				// imgurl. An empty array or missing key throws and gives null. On success the
				// whole Content is returned, not just the URL.
				JSONArray data = new JSONArray(akjson.get("data").toString());
				String album_id = data.getJSONObject(0).getJSONObject("hvalue").getString("pid");
				String picUrl = data.getJSONObject(0).getJSONObject("hvalue").getString("imgurl");
				if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(album_id)) {
					response = apiResponse.Content;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		return response;
	}
}
