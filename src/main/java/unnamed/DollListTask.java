/*
 * Loads the user's doll list in the background and posts the parsed list, or null, to the handler
 * with MSG_DOLL_LIST. Cached JSON keyed by the user's ggid is used unless isExpired reports it
 * past the limit 1440 or a refresh was forced. In either of those cases the list comes from
 * "ActivityInf/userDollList" instead.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class DollListTask extends BaseAsyncTask<String, Object, Object> {

	private Context context;
	private Handler handler;
	private boolean forceRefresh;

	public static final int MSG_DOLL_LIST = 10001;
	private CacheStore cache = CacheStore.getInstance();

	@Override
	protected Object doInBackground(String... params) {
		String[] strings = (String[]) params;
		return loadDolls(strings);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverDolls((List<DollInfo>) result);
	}

	public DollListTask(Context context,
			Handler handler, boolean forceRefresh) {
		super();
		this.context = context;
		this.handler = handler;
		this.forceRefresh = forceRefresh;
	}

	protected List<DollInfo> loadDolls(String... params) {
		// For example, ggid "g1" gives the key "doll_info_g1".
		String cacheName = "doll_info_"
				+ SharedPrefsHelper.getString2(context, "ggid");
		String data = "";
		try {
			// The empty branch leaves data as "", so the blank check below takes the network path.
			if (cache.isExpired(cacheName, 1440) || forceRefresh) {
			} else {
				data = cache.getString(cacheName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<DollInfo> dollList = null;
		if (DateTextUtils.isBlank(data)) {
			Map<String, Object> pairs = ApiUtil.buildCommonParams();
			pairs.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
			ApiResponse response = ApiUtil.getCachedOrFetch(
					"ActivityInf/userDollList", pairs, false, null);
			// A null response yields null, which onPostExecute still posts to the handler.
			if (response == null) {
				return null;
			}
			try {
				Type type = new TypeToken<List<DollInfo>>() {
				}.getType();
				dollList = new GsonBuilder().create().fromJson(response.Content, type);
			} catch (Exception e) {
				// A parse failure is only printed and leaves dollList null.
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				Type type = new TypeToken<List<DollInfo>>() {
				}.getType();
				dollList = new GsonBuilder().create().fromJson(data, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dollList;
	}

	/**
	 * The list is posted even when null, so the handler must accept a null object.
	 */
	protected void deliverDolls(List<DollInfo> dollList) {
		super.onPostExecute(dollList);
		handler.obtainMessage(MSG_DOLL_LIST, dollList).sendToTarget();
	}

}
