/*
 * Runs one book search on the calling thread and posts the parsed BookBrief list to the handler as
 * SEARCH_RESULT_MESSAGE. runSearch builds a signed parameter map from the constructor arguments
 * and AppConfig values, then fetches through ApiUtil.getCachedOrFetch under one fixed cache key.
 * That key is rewritten with each response, so only the latest search is kept.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchKeyTask{
	private int searchType, pageNo,totalCount;
	private String keyword,transcoding;
	private Handler handler;
	private CacheStore cacheStore=CacheStore.getInstance();
	private AppConfig appConfig;
	private int versionCode;
	private String channel;
	private int platformId;
	private String deviceId;
	/**
	 * Arguments are stored crosswise: ps goes to pageNo, pn goes to keyword (the text that is
	 * URL-encoded and sent as key), and keyword goes to transcoding.
	 */
	public SearchKeyTask(Handler paramHandler,int typeInt, int ps,String pn,String keyword,int totalCount)
	{
		this.searchType=typeInt;
		this.pageNo=ps;
		this.keyword=pn;this.handler=paramHandler;
		handler=paramHandler;
		this.transcoding=keyword;
		this.totalCount=totalCount;
		appConfig=AppConfig.getInstance();
		versionCode=appConfig.getPackageInfo().versionCode;
		channel=appConfig.getChannel(0);
		platformId=appConfig.getPlatformId();
		deviceId = appConfig.getDeviceId();
	}
	public static final int SEARCH_RESULT_MESSAGE = 1002;

    public void runSearch(Void... params)
    {
    	List<BookBrief> resultList= new ArrayList<BookBrief>();
    	Gson jsonParser = new GsonBuilder().create();
		SignUtil signUtil = new SignUtil();
		// The signature covers 0, searchType, pageNo, channel, platform id and salt in this order,
		// so these must match the values placed in the map.
		String passKey = signUtil.sign("0" + searchType
				+ Integer.toString(pageNo) + channel
				+ Integer.toString(platformId) + ApiPaths.salt3gbook);
		Map<String, Object> paramMap = new HashMap<String, Object>();

		String word = "";
    	try {
			word = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramMap.put("key", word);
		paramMap.put("type", 0);
		paramMap.put("tCount",totalCount);
		// searchType is sent under pnKey and pageNo under psKey.
		paramMap.put(ApiPaths.pnKey, searchType);
		paramMap.put(ApiPaths.psKey, pageNo);
		paramMap.put(ApiPaths.passKey, passKey);
		paramMap.put(ApiPaths.pidKey, platformId);
		paramMap.put(ApiPaths.midKey, channel);
		paramMap.put(ApiPaths.imeiKey, deviceId);
		paramMap.put("trancoding",transcoding);
		paramMap.put(ApiPaths.versionCodeKey, versionCode);

		ApiResponse response = ApiUtil.getCachedOrFetch(
				ApiPaths.searchBookPath, paramMap, true,
				"search_list_searchkey");
		if (response == null) {

			deliverResult(null);
			return;
		}
		try {
			Type t = new TypeToken<List<BookBrief>>() {
			}.getType();
			// If parsing throws, resultList stays the empty list created above, so the handler
			// gets an empty list rather than null.
			resultList = jsonParser.fromJson(response.Content, t);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			cacheStore.write("search_list_searchkey", response.Content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		deliverResult(resultList);
    }
    protected void deliverResult(List<BookBrief> result)
	{
		handler.obtainMessage(SEARCH_RESULT_MESSAGE, result).sendToTarget();
	}
}
