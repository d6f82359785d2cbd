/*
 * Loads a list of header books for one of two cache keys chosen by headType. It uses the cached
 * JSON when offline or fresh, and otherwise requests topPictureRecomPath. The three-argument
 * constructor runs the load at once and posts the result as HEAD_LIST_MESSAGE. The single-argument
 * constructor leaves handler null, so its owner calls loadHeadList and uses the return value, and
 * the offline notice is skipped.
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

public class BoutiqueHeadLoader
{
    private Handler handler;
    private CacheStore cacheStore = CacheStore.getInstance();
    private Gson jsonParser = new GsonBuilder().create();
    public static final int HEAD_LIST_MESSAGE = 11010;
    private AppConfig appConfig;

    private boolean isOnline;
    private int headType;

    public BoutiqueHeadLoader(int headerType)
    {
        this.headType = headerType;
        this.appConfig = AppConfig.getInstance();
        this.isOnline = appConfig.isOnline();
    }

    public BoutiqueHeadLoader(Context context, Handler handler,
            int headerType)
    {
        this.handler = handler;
        this.appConfig = AppConfig.getInstance();
        this.isOnline = appConfig.isOnline();
        this.headType = headerType;

        deliverResult(loadHeadList());
    }

    public List<BookDetail> loadHeadList()
    {
        List<BookDetail> list = null;
        String cacheKey = null;
        // Only 0 and 1 are mapped; any other headType leaves cacheKey null, which is then passed
        // to the cache calls as is.
        if (headType == 0)
        {
            cacheKey = "boutique_head_3.2";
        }
        else if (headType == 1)
        {
            cacheKey = "attend_head";
        }
        String cachedData = cacheStore.read(cacheKey);

        if (!DateTextUtils.isBlank(cachedData))
        {
            try
            {

                Type t = new TypeToken<List<BookDetail>>()
                {
                }.getType();

                list = jsonParser.fromJson(cachedData,
                        t);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (!isOnline && handler != null)
            {
                handler.obtainMessage(10023, null).sendToTarget();
            }
        }

        if (!isOnline)
        {
            return list;
        }

        // Age limit 30; a fresh entry is returned without a request, and there is no
        // forced-refresh option here.
        if (!cacheStore.isExpired(cacheKey, 30))
        {
            return list;
        }

        Map<String, Object> paramMap = ApiUtil.buildCommonParams();
        if (headType == 1)
        {

            // Type 1 adds this flag to the request; both types use the same endpoint and differ
            // only in this parameter and the cache key.
            paramMap.put("qiandao", 1);
        }
        ApiResponse response = null;
        try
        {
            response = ApiClient.request(ApiPaths.topPictureRecomPath, paramMap,
                    true,
                    false);
        }
        catch (AppException e)
        {
            e.printStackTrace();
        }
        if (response == null)
        {
            return null;
        }
        // A literal [] is handled like a failure, so the caller gets null instead of the cached
        // list.
        if (!response.Success || response.Content == null
                || response.Content.equals("[]"))
        {
            if (!response.Success)
            {
                System.out.println("获取用户信息-->" + response.ErrorMsg);
            }
            return null;
        }

        try
        {
            Type t = new TypeToken<List<BookDetail>>()
            {
            }.getType();
            list = jsonParser.fromJson(response.Content, t);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If the parse threw, list still holds the cached value, so this check can pass and the
        // response text is then cached anyway.
        if (list == null || list.isEmpty())
        {

            return null;
        }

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

    private void deliverResult(List<BookDetail> result)
    {
        handler.obtainMessage(HEAD_LIST_MESSAGE, result).sendToTarget();
    };
}
