/*
 * Loads a page of a book ranking list and posts it to a Handler as WHAT_RANK. fetchRankList runs
 * from doInBackground and expects four arguments in order: time, sort, page number, page size. It
 * builds a cache key from them and reads the cache only when the device is offline. Otherwise it
 * requests fresh data, parses it as a List of BookDetail and stores the raw JSON under that key.
 * The result, possibly null, reaches the Handler through onPostExecute and deliverRankList.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RankListTask extends BaseAsyncTask {
    public static final int WHAT_RANK = 0x3E9;
    private CacheStore cache = CacheStore.getInstance();
    private Gson gson = new GsonBuilder().create();
    private Handler handler;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRankList(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverRankList((List<BookDetail>) result);
    }

    public RankListTask(Context context, Handler handler) {
        this.handler = handler;
    }

    protected List<BookDetail> fetchRankList(Object... params) {

        List<BookDetail> rankList = null;
        // For example, params 7, 1, 2, 20 give the key rank_7_1_2_20; fewer than four arguments
        // throw ArrayIndexOutOfBoundsException.
        String source = "rank_" + params[0] + "_" + params[1] + "_" + params[2] + "_" + params[3];
        // Connectivity is checked when the task runs; offline, the result comes only from the
        // cache.
        if (!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())) {
            return loadCachedRank(source);
        }
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put("time", params[0]);
        map.put("sort", params[1]);
        map.put("pn", params[2]);
        map.put("ps", params[3]);
        ApiResponse resp;
        try {
            resp = ApiClient.request(ApiPaths.newRankPath,
                    map, true, false);
        } catch (AppException e) {
            e.printStackTrace();
            resp = null;
        }
        if (resp != null) {
            if (resp.Success) {
                if (resp.Content != null && !resp.Content.equals("")) {
                    try {
                        Type type = new TypeToken<List<BookDetail>>() {
                        }.getType();
                        rankList = gson.fromJson(resp.Content, type);
                        // The cache is written only after parsing succeeds. rankList is assigned
                        // first, so a failing put still returns the parsed list.
                        cache.put(source, resp.Content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An unsuccessful response is logged to standard output; it and a null response
                // both give null, with no fallback to the cache.
                System.out.println("排行榜数据错误-->" + resp.ErrorMsg);
            }
        }
        return rankList;
    }

    private List<BookDetail> loadCachedRank(String source) {
        String content = "";
        try {

            /**
             * 只有在网络不可用时才读缓存
             */
            if (!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())) {
                content = cache.get(source);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<BookDetail> list = null;
        // Blank or null content leaves the list null.
        if (!DateTextUtils.isBlank(content)) {
            try {
                Type type = new TypeToken<List<BookDetail>>() {
                }.getType();
                list = gson.fromJson(content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    protected void deliverRankList(List<BookDetail> result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_RANK, result).sendToTarget();
    }
}
