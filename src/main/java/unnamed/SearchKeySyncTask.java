/*
 * Runs synchronously on the caller's thread. It requests recommended search keys from
 * ApiPaths.searchRecomPath with the stored ggid, parses the JSON list and saves a non-empty list
 * through SearchKeyDao. It returns false for no response, an unsuccessful or empty body, or a
 * parse error. Otherwise it returns true, even when the parsed list was empty.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class SearchKeySyncTask {
	private List<SearchKeyItem> searchKeys;
	private Context context;

	public SearchKeySyncTask(Context context) {
		this.context = context;
	}

	public Boolean syncSearchKeys(Void... params) {
		Map<String, Object> postValues = ApiUtil.buildCommonParams();
		try {
			// A failure reading ggid is logged, and the request goes ahead without that parameter.
			String ggid = SharedPrefsHelper.getString2(context, "ggid");
			postValues.put("ggid", ggid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiResponse response = null;
		try {
			response = ApiClient.request(ApiPaths.searchRecomPath, postValues, true, false);
		} catch (AppException e) {
			e.printStackTrace();
			response = null;
		}

		if (response == null) {
			return false;
		}
		if (response.Success && response.Content != null && !response.Content.equals("")) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<List<SearchKeyItem>>() {
				}.getType();
				searchKeys = gson.fromJson(response.Content, type);
				if (searchKeys != null && !searchKeys.isEmpty()) {
					new SearchKeyDao(context).saveSearchKeys(searchKeys);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception from parsing or saving makes the sync report false.
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
