/*
 * Loads one AdRecommendItem from a cached JSON copy, refreshes it from the server when online and
 * the cache is stale or a refresh is forced, and posts the result to the handler. All of the work
 * runs inside the constructor, on the thread that creates the object. The raw response text is
 * written under the same key the cache read uses, so the next load parses it again.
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
import java.util.Map;

public class AdRecommendLoader
{
    /**
     * Message code for the loaded item; the message's obj may be null.
     */
    public static final int AD_RECOM_MESSAGE = 1007;
    /**
     * When true, an online load skips the freshness check and always asks the server.
     */
    private boolean forceRefresh;
    private CacheStore cacheStore = CacheStore.getInstance();
    private Gson jsonParser = new GsonBuilder().create();
    private Handler handler;
    private AppConfig appConfig;
    private int versionCode;
    private String channel;
    private String deviceId;
    private String clientId;
    private int platformId;
    private String clientName;
    private boolean isOnline;

    public AdRecommendLoader(Context context, Handler handler,
            boolean forceRefresh)
    {
        this.handler = handler;
        this.forceRefresh = forceRefresh;
        appConfig = AppConfig.getInstance();
        versionCode = appConfig.getPackageInfo().versionCode;
        channel = appConfig.getChannel(0);
        deviceId = appConfig.getDeviceId();
        clientId = appConfig.getClientId();
        platformId = appConfig.getPlatformId();
        clientName = appConfig.getClientName();
        isOnline = appConfig.isOnline();

        deliverResult(loadAdRecom());
    }

    private AdRecommendItem loadAdRecom()
    {
        String cachedData = cacheStore.read("boutique_adrecom_4.1.2");
        AdRecommendItem pictureList = null;

        if (!DateTextUtils.isBlank(cachedData))
        {
            try
            {
                Type t = new TypeToken<AdRecommendItem>()
                {
                }.getType();
                pictureList = jsonParser.fromJson(cachedData, t);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (!isOnline)
            {
                // Sent with a null payload only when the device is offline and the cache is blank;
                // AD_RECOM_MESSAGE with null still follows from the constructor.
                handler.obtainMessage(10023, null).sendToTarget();
            }
        }
        if (!isOnline)
        {
            return pictureList;
        }

        // Fresh means not expired under an age limit of 30; fresh data is returned as is, even
        // when null, unless forceRefresh is set.
        if (!cacheStore.isExpired("boutique_adrecom_4.1.2",
                30) && !forceRefresh)
        {
            return pictureList;
        }

        Map<String, Object> paramMap = ApiUtil.buildCommonParams();

        ApiResponse response = null;
        try
        {
            response = ApiClient.request(ApiPaths.adRecomPath, paramMap, true,
                    false);
        }
        catch (AppException e)
        {
            e.printStackTrace();
        }
        // A failed request returns null and discards any value parsed from the cache above.
        if (response == null)
        {
            return null;
        }
        if (response == null || !response.Success || response.Content == null
                || response.Content.equals(""))
        {
            return null;
        }
        try
        {
            Type t = new TypeToken<AdRecommendItem>()
            {
            }.getType();
            // If this parse throws, pictureList keeps the cached value, but the raw response is
            // still written to the cache below.
            pictureList = jsonParser.fromJson(response.Content, t);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            cacheStore.write("boutique_adrecom_4.1.2", response.Content);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return pictureList;
    }

    private void deliverResult(AdRecommendItem result)
    {
        handler.obtainMessage(AD_RECOM_MESSAGE, result).sendToTarget();
    }

}
