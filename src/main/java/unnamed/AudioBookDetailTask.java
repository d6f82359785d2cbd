/*
 * Fetches the detail of one audio book from the server as soon as the object is built and posts it
 * to a Handler. The constructor reads device and session settings from the shared AppConfig. It
 * then calls loadBookDetail on the calling thread and passes its result to deliverResult, so
 * construction blocks until the request finishes. No network, a thrown AppException, an
 * unsuccessful or empty response, or JSON that Gson cannot parse all end in a null payload rather
 * than an exception.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.lang.reflect.Type;
import java.util.Map;

public class AudioBookDetailTask {
	/**
	 * 详情信息
	 */
	public static final int MSG_BOOK_DETAIL = 0x41c;
	/**
	 * 处理者
	 */
	private Handler handler;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;
	/**
	 * 应用配置对象
	 */
	private AppConfig appConfig;

	private boolean networkAvailable;
	private String sessionId;
	private int versionCode;
	/**
	 * 渠道id
	 */
	private String channelId;
	private String deviceId;
	private String appKey;
	/**
	 * Gson序列化与反序列化使用
	 */
	private Gson gson;
	/**
	 * 缓存
	 */
	private CacheStore cache;
	private int bookId;
	public AudioBookDetailTask(Context context, Handler handler, int bookId) {
		cache = CacheStore.getInstance();
		gson = new GsonBuilder().create();
		
		this.handler = handler;
		appConfig = AppConfig.getInstance();
		versionCode = appConfig.getPackageInfo().versionCode;
		channelId = appConfig.getChannelId(0);
		deviceId = appConfig.getDeviceId();
		appKey = appConfig.getAppKey();
		screenWidth = appConfig.getScreenWidth();
		sessionId = appConfig.getSessionId();
		// Connectivity is sampled once here, so a change after construction does not affect this
		// request.
		networkAvailable = appConfig.isNetworkAvailable();
		this.bookId = bookId;
		deliverResult(loadBookDetail());
	}

	private AudioBookDetail loadBookDetail() {
		// 加载缓存
		String cacheKey = "listen_detail";
		cache.get(cacheKey);
		if(!networkAvailable) {
			return null;
		}
		Map<String, Object> p2 = ApiUtil.createParams();
		p2.put("book_id", bookId);
		ApiResponse apiResponse = null;
		try {
			apiResponse = ApiClient.request(ApiPaths.audioBookDetailPath, p2, true, false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (apiResponse == null) {
			return null;
		}
		if (apiResponse.Success
				&& apiResponse.Content != null
				&& !apiResponse.Content.equals("")) {
			AudioBookDetail response = null;
			try {
				// 解析返回的json
				Type type = new TypeToken<AudioBookDetail>() {
				}.getType();
				// Gson maps the Content JSON onto AudioBookDetail; a parse exception is caught
				// below and gives null.
				response = gson.fromJson(apiResponse.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (response == null) {
				return null;
			}
			return response;
		} else if (!apiResponse.Success) {
			System.out.println("首页限时-->"+apiResponse.ErrorMsg);
			return null;
		}
		return null;
	
	}
	private void deliverResult(AudioBookDetail result) {
		// The literal 0x41c equals MSG_BOOK_DETAIL, so receivers can match on that constant; the
		// payload may be null.
		handler.obtainMessage(0x41c, result).sendToTarget();
	}

}
