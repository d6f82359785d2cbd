/*
 * Loads the "guess you like" recommendations, split into history-based and collection-based book
 * lists, from a per-user cache entry and a network request. loadGuessLike picks the cache key from
 * its first argument and may answer straight from the cache; otherwise it calls the server and
 * falls back to the cache on any failure. parseGuessLike turns either source into a
 * BookListResponse. Results reach the caller's Handler as MSG_GUESS messages. With forceRefresh
 * set and a cached entry present, the handler gets two: the cached result first, then the outcome
 * of the request.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书城猜你喜欢
 *
 */
public class GuessLikeTask extends BaseAsyncTask<String, Object, Object> {
    
    private static final String TAG = "bfy";
    
    public static final int MSG_GUESS = 18;
    
    private Context context;
    private Handler handler;

    private CacheStore cache = CacheStore.getInstance();
    private Gson gson = new GsonBuilder().create();
    /**
     * When false, any non-blank cache entry is returned without a network call.
     */
    private boolean forceRefresh = false;
    
    public GuessLikeTask(Context context, Handler handler, boolean forceRefresh) {
        super();
        this.context = context;
        this.forceRefresh = forceRefresh;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object doInBackground(String... params) {
        return loadGuessLike((String[]) params);
    }

    /**
     * args[0] selects the cache entry, and args[1] is sent as "bookid".
     */
    public BookListResponse loadGuessLike(String... args) {
        Logger.d(TAG, "doInBackground");

        String cacheKey;
        // For example, args {"u7","b42"} gives key "boutique_guess_like_3_2_u7", while null, empty
        // or blank-first args give "boutique_guess_like_3_2_tourist".
        if (args == null || args.length <= 0 || DateTextUtils.isBlank(args[0])) {
            cacheKey = "boutique_guess_like_3_2_" + "tourist";
        } else {
            cacheKey = "boutique_guess_like_3_2_" + args[0];
        }
        String cacheData = cache.get(cacheKey);

        BookListResponse response = null;

        // Cache-first path: the parsed cache is returned and no request is made.
        if (!DateTextUtils.isBlank(cacheData) && !forceRefresh) {
            response = parseGuessLike(cacheData);
            return response;
        } else if (!DateTextUtils.isBlank(cacheData)) { // 首先提供缓存结果
            response = parseGuessLike(cacheData);
            // Posted right away from the worker thread; sendToTarget queues it on the handler's
            // own looper.
            handler.obtainMessage(MSG_GUESS, response).sendToTarget();
        }

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        // If args is null or holds fewer than two entries, the exception is caught before "ggid"
        // is put, so the request goes out with neither parameter.
        try {
            commonParams.put("bookid", args[1]);
            commonParams.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        ApiResponse rsp = null;
        try {
            // An AppException leaves rsp null, which takes the cache fallback below.
            rsp = ApiClient.request(ApiPaths.guessYouLikeNewPath, commonParams, true, false);
        } catch (AppException e) {
            e.printStackTrace();
        }


        if (rsp == null) {
            // 获取本地缓存结果
            response = loadCachedGuessLike(cacheKey);
        } else if (!rsp.Success || rsp.Content == null || rsp.Content.equals("")) {
            // 请求错误， 本次跳过，使用缓存
            response = loadCachedGuessLike(cacheKey);
        } else {
            try {
                response = parseGuessLike(rsp.Content);


                // && binds tighter than ||, so this reads: the parse gave null, or both
                // record_like and collect_like are null or empty. Either way the cached entry is
                // parsed and returned instead, and the new content is not cached.
                if (response == null
                        || (response.record_like == null || response.record_like
                        .isEmpty())
                        && (response.collect_like == null || response.collect_like
                        .isEmpty())){
                    Log.i("guess","报错依然执行错误");
                    response=parseGuessLike(cache.get(cacheKey));
                    return response;
                }

                if (response != null) {

                    try {
                        // The raw content, not the parsed object, is cached, so later calls run
                        // parseGuessLike on it again.
                        cache.put(cacheKey, rsp.Content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * load cached guess list
     */
    private BookListResponse loadCachedGuessLike(String cacheKey) {
        return parseGuessLike(cache.get(cacheKey));
    }

    /**
     * Returns null for null or empty input, or for text that is not a JSON object. Otherwise it
     * returns a BookListResponse whose lists are set only for keys that are present and not equal
     * to "no_data".
     */
    private BookListResponse parseGuessLike(String response) {
        if (response == null || response.equals("")) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            BookListResponse ggItem = new BookListResponse();

            Type groupType = new TypeToken<List<BookDetail>>() {
            }.getType();

            // 阅读历史
            if (jsonObject.has("history")) {
                try {
                    // The value's text is read as a BookDetail list. A failure here only leaves
                    // record_like unset, and "collect" is still tried.
                    String hisBook = jsonObject.getString("history").toString();
                    if (!"no_data".equals(hisBook)) {

                        List<BookDetail> hList = gson.fromJson(hisBook, groupType);
                        ggItem.record_like = hList;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            groupType = new TypeToken<List<BookDetail>>() {
            }.getType();

            //收藏
            if (jsonObject.has("collect")) {
                try {
                    String collBook = jsonObject.getString("collect").toString();
                    if (!"no_data".equals(collBook)) {
                        List<BookDetail> cList = gson.fromJson(collBook, groupType);
                        ggItem.collect_like = cList;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return ggItem;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendGuessLike((BookListResponse) result);
    }

    /**
     * Posts the final result even when it is null.
     */
    protected void sendGuessLike(BookListResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_GUESS, result).sendToTarget();
    }
}
