/*
 * Loads the top recommended book list for one channel and posts it to a Handler, all from the
 * constructor. loadTopRecommendChannel chooses a cache key from channelType and parses any cached
 * list. A logged-in user whose entry isExpired marks stale gets the server's list, and that body
 * is cached. deliver sends the list, which may be null, as MSG_TOP_RECOMMEND_CHANNEL. This class
 * shares its flow with the other channel loaders but uses its own key family and
 * recommendPicturePath.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TopRecommendChannelLoader {

	public static final int MSG_TOP_RECOMMEND_CHANNEL = 1003;
	private Handler handler;
	
	private int channelType;
	private AppConfig config;	
	private int versionCode;
	private String channelKey;
	private String userKey;
	private String deviceKey;
	private int userType;
	private String userName;
	private boolean loggedIn;
	private CacheStore cache = CacheStore.getInstance();	
	private Gson gson = new GsonBuilder().create();	

	public TopRecommendChannelLoader(Context context, Handler handler, int channelType) {
		this.handler = handler;
		this.channelType = channelType;
		this.config = AppConfig.getInstance();
		this.versionCode = config.getPackageInfo().versionCode;
		this.channelKey = config.getChannel(0);
		this.userKey = config.getUserKey();
		this.deviceKey = config.getDeviceKey();
		this.userType = config.getUserType();
		this.userName = config.getUserName();
		// Captured once; it controls message 10023 and whether the method may return anything
		// other than null.
		this.loggedIn = config.isLoggedIn();
		
		List<BookDetail> data = loadTopRecommendChannel();
		deliver(data);
	}
	
	private List<BookDetail> loadTopRecommendChannel() {
		String cacheKey = "";
		// Channels 1 to 4 map to dedicated keys. Other values, for example 0, use
		// "channel_top_recommend" while still being sent unchanged as "actiontype".
		switch(channelType){
		case 1:
			cacheKey = "channel_boy_top_recommend";
			break;
		case 2:
			cacheKey = "channel_girl_top_recommend";
			break;
		case 3:
			cacheKey = "channel_all_top_recommend";
			break;
		case 4:
			cacheKey = "channel_public_top_recommend";
			break;
		default:
			cacheKey = "channel_top_recommend";
			break;
		}
		
		List<BookDetail> data = null;
		
		String json = cache.get(cacheKey);
		if (!DateTextUtils.isBlank(json)) {
			// 读取缓存
			try {
				Type type = new TypeToken<List<BookDetail>>() {}.getType();
				data = gson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			//缓存为空且未登录时发送提示
			if(!loggedIn){
				handler.obtainMessage(10023, null).sendToTarget();
			}
		}
		
		//未登录返回空
		if(!loggedIn){
			// Null is returned to logged-out callers even if a cached list was parsed above.
			return null;
		}
		
		// 请求远程
		if (cache.isExpired(cacheKey, 30)) {
			Map<String, Object> params = ApiUtil.buildCommonParams();
			params.put("actiontype", channelType);
			
			ApiResponse resp = null;
			try {
				resp = ApiClient.request(ApiPaths.recommendPicturePath, params, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			
			if (resp == null) {
				// With no response, the cached list is returned, and it is null on a miss or parse
				// failure.
				return data;
			} else {
				if (resp.Success && resp.Content != null && !resp.Content.equals("")) {
					try {
						Type type = new TypeToken<List<BookDetail>>() {}.getType();
						data = gson.fromJson(resp.Content, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						// The body is cached even when its parse threw, in which case data remains
						// the earlier cached list.
						cache.put(cacheKey, resp.Content);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					return data;
				} else {
					if(!resp.Success){
						System.out.println("首页男生-->"+resp.ErrorMsg);
					}
					// An unsuccessful or empty response returns null rather than the cached list;
					// the error text is printed only when Success is false.
					return null;
				}	
			}
		} else {
			// 缓存未过期直接调取本地，不再去远程取数据
			return data;
		}
	}
	
	private void deliver(List<BookDetail> data) {
		handler.obtainMessage(MSG_TOP_RECOMMEND_CHANNEL, data).sendToTarget();
	}

}
