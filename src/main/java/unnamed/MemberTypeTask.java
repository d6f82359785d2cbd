package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MemberTypeTask extends BaseAsyncTask<Void, Object, Object> {

	/** 消息id. */
	public static final int MSG_RANK = 1002;

	public String tag;
	
	/** The handler. */
	private Handler handler;
	
	/** The context. */
	private Context context;
	
	/** The cache. */
	private CacheStore cache;
	
	/** The gson. */
	private Gson gson;

	@Override
	protected Object doInBackground(Void... params) {
		return loadRankList((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List<RankItem>)result);
	}

	/**
	 * Instantiates a new rank list task.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public MemberTypeTask(Context context, Handler handler) {
		cache = CacheStore.getInstance();
		gson = new GsonBuilder().create();
		
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Fetch rank list.
	 *
	 * @return the list
	 */
	private List<RankItem> fetchRankList() {
		List<RankItem> list = null;
		Map<String, Object> params = ApiUtil.createParams();
		params.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
		ApiResponse apiResponse = ApiUtil.getCachedOrFetch(ApiPaths.memberTypePath, params, false, null);
		if (apiResponse == null) {
			return null;
		}
		try {
			Type gsonType = new TypeToken<List<RankItem>>() {
			}.getType();
			list = gson.fromJson(
					apiResponse.Content, gsonType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Load rank list.
	 *
	 * @param param the param
	 * @return the list
	 */
	protected List<RankItem> loadRankList(Void... param) {
		return fetchRankList();
	}
	
	/**
	 * Deliver result.
	 *
	 * @param result the result
	 */
	protected void deliverResult(List<RankItem> result){
		super.onPostExecute(result);
		handler.obtainMessage(MSG_RANK, result).sendToTarget();
	}
}
