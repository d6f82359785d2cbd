/*
 * Fetches one of three member recommendation lists, chosen by the type given at construction, and
 * posts it to a Handler. load runs fetchTypeList synchronously on the caller's thread. That method
 * maps type 1, 2 or 3 to a request path and a display name, parses the response as a List of
 * BookDetail and wraps both in a MemberRecommendResult. deliverResult picks the message id from
 * the same type, so TYPE_VIP_FREE, TYPE_MALE and TYPE_FEMALE pair with MSG_VIP_FREE, MSG_MALE and
 * MSG_FEMALE.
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

public class MemberRecommendLoader {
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
	 * 缓存工具
	 */
	private CacheStore cache;
	
	/**
	 * JsonParser对象
	 */
	private Gson gson;
	
	/**
	 * 加载数据的类型
	 */
	private int type;
	
	/**
	 * Leaves handler unset; load and deliverResult need the three-argument constructor whenever
	 * type is 1, 2 or 3.
	 */
	public MemberRecommendLoader(Context context, int type) {
		cache = CacheStore.getInstance();
		gson = new GsonBuilder().create();
		
		this.type = type;
	}
	
	public MemberRecommendLoader(Context context, Handler handler, int type) {
		cache = CacheStore.getInstance();
		gson = new GsonBuilder().create();
		
		this.handler = handler;
		this.type = type;
	}
	
	public void load(Object... params) {
		deliverResult(fetchTypeList(type));
	}
	
	public void deliverResult(Object result) {
		switch (type) {
		case TYPE_VIP_FREE:
			handler.obtainMessage(MSG_VIP_FREE, result).sendToTarget();
			break;
			
		case TYPE_MALE:
			handler.obtainMessage(MSG_MALE, result).sendToTarget();
			break;
			
		case TYPE_FEMALE:
			handler.obtainMessage(MSG_FEMALE, result).sendToTarget();
			break;

		// Any other type sends no message, so the result is dropped.
		default:
			break;
		}
	}

	private MemberRecommendResult fetchTypeList(int type) {
		MemberRecommendResult response = new MemberRecommendResult();
		
		String lid = null;
		String name = null;
		// The literals 1 to 3 match TYPE_VIP_FREE, TYPE_MALE and TYPE_FEMALE; any other type
		// leaves lid and name null and passes a null path on.
		if (type == 1) {
			lid = ApiPaths.memberDiscountListPath;
			name = "会员专享限免";
		} else if (type == 2) {
			lid = ApiPaths.memberRecomBoyPath;
			name = "男生会员推荐";
		} else if (type == 3) {
			lid = ApiPaths.memberRecomGirlPath;
			name = "女生会员推荐";
		}

		Map<String, Object> params = ApiUtil.createParams();
		ApiResponse apiResponse = ApiUtil.getCachedOrFetch(lid , params, false, null);
		// A null response gives a null result rather than an empty MemberRecommendResult.
		if (apiResponse == null) {
			return null;
		}
		
		List<BookDetail> response2 = null;
		try {
			Type gsonType = new TypeToken<List<BookDetail>>() {
			}.getType();
			// A parse error still returns a result carrying LidName, with Book null; for example
			// type 2 gives LidName 男生会员推荐.
			response2 = (List<BookDetail>) gson.fromJson(
					apiResponse.Content, gsonType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		response.Book = response2;
		response.LidName = name;
		return response;
	}
}
