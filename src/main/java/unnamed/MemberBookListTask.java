/*
 * Fetches the member book lists for the signed-in user and posts them to a Handler.
 * loadMemberBooks runs from doInBackground and sends the stored ggid through
 * ApiUtil.getCachedOrFetch. It parses the response Content as a List of MemberBookList, and
 * onPostExecute forwards that list to deliverResult. A null response or a Gson parse error gives
 * null.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MemberBookListTask extends BaseAsyncTask<Void, Object, Object> {
	/**
	 * 限时推荐
	 */
	public static final int TYPE_VIP_FREE = 1;
	
	/**
	 * 男生推荐
	 */
	public static final int TYPE_MALE = 2;
	
	/**
	 * 女生推荐
	 */
	public static final int TYPE_FEMALE = 3;
	
	/**
	 * 限时推荐
	 */
	public static final int MSG_VIP_FREE = 1002;
	
	/**
	 * 男生推荐
	 */
	public static final int MSG_MALE = 1010;
	
	/**
	 * 女生推荐
	 */
	public static final int MSG_FEMALE = 1020;
	
	/** User页地址前缀. */
	public static final String USER_URL_BASE = DisplayHelper.BASE_URL
			+ "user/";
	
	public String label;
	/**
	 * 处理者
	 */
	private Handler handler;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 缓存工具
	 */
	private CacheStore cache;
	
	/**
	 * JsonParser对象
	 */
	private Gson gson;
	
	@Override
	protected Object doInBackground(Void... params) {
		return loadMemberBooks((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List<MemberBookList>)result);
	}
	
	public MemberBookListTask(Context context, Handler handler) {
		cache = CacheStore.getInstance();
		gson = new GsonBuilder().create();
		
		this.context = context;
		this.handler = handler;
	}

	protected List<MemberBookList> loadMemberBooks(Void... params) {
		Map<String, Object> p = ApiUtil.createParams();
		// ggid is read from shared preferences when the task runs, not when it is constructed.
		p.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
		ApiResponse apiResponse = ApiUtil.getCachedOrFetch(ApiPaths.memberBookListPath , p, false, null);
		
		if (apiResponse == null) {
			return null;
		}
		try {
			Type gsonType = new TypeToken<List<MemberBookList>>() {
			}.getType();
			return gson.fromJson(
					apiResponse.Content, gsonType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when parsing threw, so the receiver gets null instead of a partial list.
		return null;
	}
	
	protected void deliverResult(List<MemberBookList> result) {
		super.onPostExecute(result);
		// Every result, including null, is sent as MSG_VIP_FREE (1002).
		handler.obtainMessage(MSG_VIP_FREE, result).sendToTarget();
	}
}
