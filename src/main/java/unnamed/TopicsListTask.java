/*
 * Loads one page of topic items for a topic id, cached per topic, page number and page size.
 * Offline, the cached page is returned as is. Online, a signed request goes to topicReviewPath; a
 * non-empty parsed response replaces the cache entry, while a failure, error or empty result falls
 * back to the cached page. loadTopics runs in the task's background step, and onPostExecute hands
 * its list to deliverResult, which posts it as TOPICS_MESSAGE.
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsListTask extends BaseAsyncTask<String,Void,List<TopicItem>>
{
    public static final int TOPICS_MESSAGE =10002;
    private int pageNo;
    private CacheStore cacheStore = CacheStore.getInstance();
    private Gson jsonParser = new GsonBuilder().create();
    private Handler handler;
    private Context context;
    private String topicId;
    private int pageSize;
    private int versionCode;
    private AppConfig appConfig;
    private String channel;
    private String deviceId;
    private String clientId;
    private int platformId;
    private String clientName;
    private boolean isOnline;
    
    public TopicsListTask(Context context, Handler handler,String topic,int pageNo,int pagerSize)
    {
        this.context = context;
        this.pageNo=pageNo;
        this.pageSize=pagerSize;
        this.topicId=topic;
        this.handler = handler;
        appConfig=AppConfig.getInstance();
        versionCode= appConfig.getPackageInfo().versionCode;
        channel = appConfig.getChannel(0);
        deviceId=appConfig.getDeviceId();
        clientId=appConfig.getClientId();
        platformId=appConfig.getPlatformId();
        clientName=appConfig.getClientName();
        isOnline = appConfig.isOnline();
    }
    @Override
    protected void onPostExecute(List<TopicItem> result)
    {
        deliverResult(result);
    }
    @Override
    protected List<TopicItem> doInBackground(String... params)
    {
        return loadTopics(params);
    }
    
    protected List<TopicItem> loadTopics(String... params){
        // Example: topic 12, page 2, size 20 gives book_topics_list_12_2_20, so each page size
        // keeps its own entries.
        String cacheKey="book_topics_list_"+topicId+"_"+pageNo+"_"+pageSize;
        String cachedData = cacheStore.read(cacheKey);
        if(!isOnline){
            return parseCached(cachedData);
        }
        SignUtil signUtil = new SignUtil();
        // The signature covers channel, platform id, device id, client id and salt in this order;
        // the topic and paging values are not part of it.
        String pass_key = signUtil.sign(channel + platformId + deviceId
                + clientId + "YOUR_SIGN_SALT");
        ApiResponse response = null;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(ApiPaths.passKey, pass_key);
        paramMap.put(ApiPaths.pidKey, platformId);
        paramMap.put(ApiPaths.midKey, channel);
        paramMap.put(ApiPaths.imeiKey, deviceId);
        paramMap.put(ApiPaths.versionCodeKey, versionCode);
        paramMap.put("topic_id", topicId);
        paramMap.put("pn", pageNo);
        paramMap.put("ps", pageSize);
        // These three share one try, so an encoding failure on the client id also skips the client
        // name and ggid entries.
        try
        {
            paramMap.put(ApiPaths.mVerKey,
                    URLEncoder.encode(clientId, "utf-8"));
            paramMap.put(ApiPaths.sVerKey,
                    URLEncoder.encode(clientName, "utf-8"));
            paramMap.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        try
        {
             response = ApiClient.request(ApiPaths.topicReviewPath, paramMap, true, true);
        }
        catch (AppException e)
        {
            e.printStackTrace();
        }
        if(response==null){
            // A request failure falls back to a new read of the cache entry rather than the copy
            // read at the top.
            return loadCached(cacheKey);
        }
        if (!response.Success || response.Content == null
                || response.Content.equals("")){
            return loadCached(cacheKey);
        }
        List<TopicItem> list=null;
        try{
            list=parseCached(response.Content);
            
            // Only a non-empty list is cached and returned; an empty or unparsable response falls
            // back to the cached page, which may itself be null.
            if(list!=null&&!list.isEmpty()){
                try
                {
                    cacheStore.write(cacheKey, response.Content);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                return list;
            }
            if(list==null||list.isEmpty()){
                return loadCached(cacheKey);
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }
    
    private List<TopicItem> loadCached(String cacheKey){
       String  cachedData = cacheStore.read(cacheKey);
       return  parseCached(cachedData);
    }
    
    /**
     * Returns null for null or empty text and for JSON that fails to parse, so callers cannot tell
     * a cache miss from a bad entry.
     */
    private List<TopicItem> parseCached(String cached){
       if(cached==null||cached.equals("")){
        return null;   
      }

        try
        {
            List<TopicItem> list;
            Type t = new TypeToken<List<TopicItem>>()
            {
            }.getType();
            list = jsonParser.fromJson(cached, t);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    protected void deliverResult(List<TopicItem> result)
    {
        super.onPostExecute(result);
        // The list may be null when neither the server nor the cache supplied one.
        handler.obtainMessage(TOPICS_MESSAGE, result).sendToTarget();
    }
}
