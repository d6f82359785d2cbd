/*
 * Loads one page of audio entries for a book, showing cached data before refreshing it. params[0]
 * is the book id, params[1] the page number and params[2] the page size. Cached JSON is parsed and
 * posted from the background method straight away. If the cache is still within the limit of 2 *
 * 60, that list is returned, so onPostExecute posts it a second time. Otherwise the page is
 * fetched, parsed, cached and returned.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class VoiceInformalTask extends BaseAsyncTask<String, Object, Object> {

	private CacheStore cache = CacheStore.getInstance();
	private Handler handler;
	public static final int MSG_VOICE_INFORMAL = 1012;

	@Override
	protected Object doInBackground(String... params) {
		return loadVoiceInformal((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverVoiceInformal((List<VoiceInformal>) result);
	}

	public VoiceInformalTask(Context context, Handler handler) {
		this.handler = handler;
	}

	protected List<VoiceInformal> loadVoiceInformal(String... params) {
		List<VoiceInformal> data = null;
		Gson json = new GsonBuilder().create();
		// The key holds only the book id, so every page of a book shares one entry; for example,
		// book "77" uses "voice_informal77".
		final String cacheName = "voice_informal" + params[0];
		String cacheData = null;
		cacheData = cache.getString(cacheName);
		if (!DateTextUtils.isBlank(cacheData)) {
			Type type = new TypeToken<List<VoiceInformal>>() {
			}.getType();
			data = json.fromJson(cacheData, type);
			if (data != null) {
				handler.obtainMessage(VoiceInformalTask.MSG_VOICE_INFORMAL,
						data).sendToTarget();
			}
		}
		// A blank cache skips this check and always goes to the network.
		if (!DateTextUtils.isBlank(cacheData)) {
			if (!cache.isExpired(cacheName, 2 * 60)) {
				return data;
			}
		}
		Map<String, Object> paramsMap = ApiUtil.buildCommonParams();
		paramsMap.put("bookid", params[0]);
		paramsMap.put("pn", params[1]);
		paramsMap.put("ps", params[2]);
		ApiResponse response = ApiUtil.getCachedOrFetch(
				ApiPaths.bookAudioListPath, paramsMap, true,
				cacheName);
		// A null or blank response returns null, which onPostExecute still posts to the handler.
		if (response == null) {
			return null;
		}
		if (DateTextUtils.isBlank(response.Content)) {
			return null;
		}
		try {
			Type type = new TypeToken<List<VoiceInformal>>() {
			}.getType();
			data = new GsonBuilder().create().fromJson(response.Content,
					type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// A failed cache write is only printed, so the parsed data is still returned.
			cache.saveCache(cacheName, response.Content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	protected void deliverVoiceInformal(List<VoiceInformal> data) {
		super.onPostExecute(data);
		handler.obtainMessage(VoiceInformalTask.MSG_VOICE_INFORMAL,
				data).sendToTarget();
	}

}
