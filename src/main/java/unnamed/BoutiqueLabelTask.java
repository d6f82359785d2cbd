/*
 * Loads one page of labelled book entries for a style id and always answers through the handler,
 * whether with a list or with null. A cached JSON string, keyed by style id and page number, is
 * used whenever it is not blank. Otherwise, if the network is up, the list is requested with the
 * id, page size and page number. A non-empty result is cached and delivered, while a null or empty
 * parse falls back to whatever the cache holds under the same key. Offline, a failed response or a
 * parse error delivers null.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BoutiqueLabelTask {

	public static final int MSG_LABELS = 1002;
	public static final int MSG_LABELS_EMPTY = 19;

	private Handler handler;

	private boolean forceRefresh;
	private String typeId;
	private String pageSize;
	private String pageNum;

	private CacheStore cache = CacheStore.getInstance();
	private Gson json = new GsonBuilder().create();

	public BoutiqueLabelTask(Context context, Handler handler,
			boolean paramBoolean) {
		this.handler = handler;
		this.forceRefresh = paramBoolean;
	}

	public void loadBoutiqueLabels(String... params) {
		// The fields keep their values between calls, so a call with no params builds its cache
		// key from the previous call's id and page.
		if (params != null && params.length > 0) {
			typeId = params[0];
			pageSize = params[1];
			pageNum = params[2];
		}
		// For example, typeId "12" and pageNum "1" give the key "boutique_label_like_3.2_12_1".
		// Page size is not part of the key.
		String cacheName = "boutique_label_like_3.2_" + typeId + "_" + pageNum;
		String data = cache.getString(cacheName);
		if (DateTextUtils.isBlank(data)) {
			boolean hasNetwork = AppConfig.isNetworkAvailable(ReaderApplication
					.getInstance());
			if (!hasNetwork) {
				deliverLabels(null);
				return;
			} else {
				Map<String, Object> pairs = ApiUtil.buildCommonParams();
				if (params != null && params.length > 0) {
					pairs.put("stype_id", params[0]);
				}
				// This network path reads params by index, so it needs at least three params.
				pairs.put("ps", params[1]);
				pairs.put("pn", params[2]);
				ApiResponse response = null;
				try {
					response = ApiClient.request(
							ApiPaths.bookStyleListNewPath, pairs, true,
							false);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (response == null) {
					deliverLabels(null);
				} else if (!response.Success || response.Content == null
						|| response.Content.equals("")) {
					deliverLabels(null);
				} else {
					List<BookDetail> labelList = null;
					try {
						labelList = parseLabels(response.Content);

						if (labelList != null) {
							if (!labelList.isEmpty()) {
								// Only non-empty lists are cached, so an empty page is requested
								// again on the next call.
								cache.saveCache(cacheName, response.Content);
								deliverLabels(labelList);
							} else {
								data = cache.getString(cacheName);
								labelList = parseLabels(data);
								deliverLabels(labelList);
							}
						} else {
							data = cache.getString(cacheName);
							labelList = parseLabels(data);
							deliverLabels(labelList);
						}
					} catch (Exception e) {
						e.printStackTrace();
						deliverLabels(null);
					}
				}
			}
		} else {
			List<BookDetail> labelList = parseLabels(cache.getString(cacheName));
			deliverLabels(labelList);
		}
	}

	/**
	 * Returns null when Gson yields null or when parsing throws; the exception is only printed.
	 */
	private List<BookDetail> parseLabels(String data) {
		List<BookDetail> labelList = null;
		try {
			Type type = new TypeToken<List<BookDetail>>() {
			}.getType();
			labelList = json.fromJson(data, type);
			return labelList;
		} catch (Exception e) {
			e.printStackTrace();
			return labelList;
		}
	}

	/**
	 * The message uses the code MSG_LABELS_EMPTY (19) with the list, possibly null, as its object.
	 */
	protected void deliverLabels(List<BookDetail> labelList) {
		handler.obtainMessage(MSG_LABELS_EMPTY, labelList)
				.sendToTarget();
	}

}
