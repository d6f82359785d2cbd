/*
 * Loads an IntroRewardInfo for one book id and posts it, or null on any failure, to a Handler as
 * MSG_INTRO_REWARD. When caching is enabled, a JSON copy in CacheStore is tried first. Otherwise,
 * or when that copy is blank or unparseable, the code requests ApiPaths.rewardInfoPath. Parsed
 * content is written back under the same key so a later run can skip the network.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class IntroRewardTask extends BaseAsyncTask<Integer, Object, Object> {
    private Context context;
    private Handler handler;
    /**
     * Read once in the constructor from AppConfig. When false, only the cache lookup is skipped;
     * fetched content is still stored.
     */
    private boolean useCache = false;

    private CacheStore cache = CacheStore.getInstance();

    public static final int MSG_INTRO_REWARD = 1002;

    public IntroRewardTask(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
        useCache = AppConfig.getInstance().isCacheEnabled();
    }

    protected IntroRewardInfo loadIntroReward(Integer... params) {
        IntroRewardInfo result = null;
        // 书本cacheKey
        String cacheKey = "intro_reward_info" + params[0];
        if (useCache) {
            Gson gson = new GsonBuilder().create();
            String cache = this.cache.get(cacheKey);
            if (!DateTextUtils.isBlank(cache)) {
                Type type = new TypeToken<IntroRewardInfo>() {
                }.getType();
                try {
                    // A parse failure is only logged and leaves result null, so control falls
                    // through to the network request.
                    result = gson.fromJson(cache, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    return result;
                }
            }
        }
        Map<String, Object> postValues = ApiUtil.buildCommonParams();
        postValues.put("bookid", params[0]);
        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        postValues.put("ggid", ggid);

        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.rewardInfoPath,
                postValues, true, cacheKey);

        // A null response or blank Content returns null without touching the cache.
        if (response == null) {
            return null;
        }

        if (DateTextUtils.isBlank(response.Content)) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<IntroRewardInfo>() {
            }.getType();
            result = gson.fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Unparseable content returns here, before the cache write, so it is never stored.
            return null;
        }

        // 缓存结果
        try {
            // An IOException from the write is logged, and the parsed result is still returned.
            cache.put(cacheKey, response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void deliverResult(IntroRewardInfo result) {
        super.onPostExecute(result);
        Message message = handler.obtainMessage(MSG_INTRO_REWARD, result);
        message.sendToTarget();
    }

    @Override
    protected Object doInBackground(Integer... arg0) {
        return loadIntroReward((Integer[]) arg0);

    }

    @Override
    protected void onPostExecute(Object arg0) {
        deliverResult((IntroRewardInfo) arg0);

    }
}
