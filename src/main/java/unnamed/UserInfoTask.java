/*
 * Fetches the user profile for a ggid and posts it to the handler as USER_INFO_MESSAGE. Unless
 * forceRefresh is set, the background step first posts any cached profile. It then always requests
 * the server through ApiUtil.getCachedOrFetch, so the handler can receive two messages. The
 * response is cached under CACHE_KEY_USER_INFO except while the stored usercenter exit flag is
 * true. The static readCachedUserInfo reads that entry without running a task.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class UserInfoTask extends BaseAsyncTask<String,Void,UserInfo>
{
	private Context context;
    /**
     * Holds the last parsed profile; if parsing the response fails, the copy parsed from the cache
     * stays here and is what gets returned.
     */
    private UserInfo userInfo;
    private Handler handler;
    private CacheStore cacheStore = CacheStore.getInstance();
    private Gson jsonParser = new GsonBuilder().create();
    private boolean forceRefresh;
    public static String CACHE_KEY_USER_INFO = "user_info";
    public static final int USER_INFO_MESSAGE = 1001;
    public static final int USER_INFO_FAILED_MESSAGE = 1002;

    public UserInfoTask(Context context, Handler handler,boolean forceRefresh)
    {
        this.context = context;
        this.handler = handler;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected UserInfo doInBackground(String... params)
    {
        return loadUserInfo(params);
    }

    @Override
    protected void onPostExecute(UserInfo result)
    {
        deliverResult(result);
    }
    protected void deliverResult(UserInfo result)
    {
        super.onPostExecute(result);
        handler.obtainMessage(USER_INFO_MESSAGE, result).sendToTarget();
    }
    protected UserInfo loadUserInfo(String... params)
    {
        if (!forceRefresh)
        {
            try
            {
                if (!DateTextUtils.isBlank(CACHE_KEY_USER_INFO))
                {
                    String cachedData = CacheStore.getInstance().read(
                            CACHE_KEY_USER_INFO);
            
                    if (!DateTextUtils.isBlank(cachedData))
                    {
                        Type tt = new TypeToken<UserInfo>()
                        {
                        }.getType();
                        userInfo = jsonParser.fromJson(cachedData, tt);
                        handler.obtainMessage(USER_INFO_MESSAGE, userInfo).sendToTarget();
                        
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                
            }
        }

        // params[0] is the ggid and must be present; an empty params array throws here. An
        // optional second argument is passed on as id2.
        if (params.length >= 2)
        {
            return requestUserInfo(params[0].toString(), params[1]);
        }
        else
        {
            return requestUserInfo(params[0].toString(), "");
        }
    }

    private UserInfo requestUserInfo(String ggid, String id2)
    {
        Map<String, Object> paramMap = ApiUtil.buildCommonParams();
        paramMap.put("ggid", ggid);
        // Only the exact text cacheRefresh adds delcache=1; any other second argument is ignored.
        if (id2.equals("cacheRefresh"))
        {
            paramMap.put("delcache", 1);
        }
        ApiResponse response = null;
        try
        {
            response = ApiUtil.getCachedOrFetch(ApiPaths.userInfoPath,
                    paramMap, true, CACHE_KEY_USER_INFO);
            if (response == null)
            {
                return null;
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        try
        {
            Type t = new TypeToken<UserInfo>()
            {
            }.getType();
            userInfo = jsonParser.fromJson(response.Content, t);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
        	// While the exit flag is set, the response is still returned but not cached, so
        	// readCachedUserInfo keeps seeing the older entry.
        	if (!SharedPrefsHelper.getBoolean2(context, "usercenter", "exit")) {
        		cacheStore.write(CACHE_KEY_USER_INFO, response.Content);
        	}
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return userInfo;
    }
    
    /**
     * Parses the cached profile with a new Gson instance; returns null when the entry is blank or
     * fails to parse.
     */
    public static UserInfo readCachedUserInfo()
    {
        String cachedData = CacheStore.getInstance().read(CACHE_KEY_USER_INFO);
        if (!DateTextUtils.isBlank(cachedData))
        {
            try
            {
                Type tt = new TypeToken<UserInfo>()
                {
                }.getType();
                Gson jsonParser = new Gson();
                return jsonParser.fromJson(cachedData,
                        tt);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }
}
