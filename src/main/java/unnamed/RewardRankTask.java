/*
 * Loads the reward ranking list for one book, cache first and network second. A non-empty cached
 * list is posted to the Handler straight away as MSG_REWARD_RANK. ApiPaths.bookFansListPath is
 * requested only when cache.isExpired reports the entry stale for the limit 10. A fresh list is
 * returned and posted by onPostExecute as another MSG_REWARD_RANK, and a non-empty one is also
 * cached. When the entry is not stale, the task cancels itself.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RewardRankTask extends BaseAsyncTask<Void, Object, Object> {
    private int bookId;
    private Context context;
    private Handler handler;
    private CacheStore cache = CacheStore.getInstance();

    public final static int MSG_REWARD_RANK = 1002;

    public RewardRankTask(Context context, Handler handler, int bookId) {
        this.context = context;
        this.bookId = bookId;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... arg0) {
        return loadRewardRank((Void[]) arg0);
    }

    @Override
    protected void onPostExecute(Object arg0) {
        deliverResult((List) arg0);
    }

    protected void deliverResult(List<RewardRankItem> result) {
        super.onPostExecute(result);
        Message message = handler.obtainMessage(MSG_REWARD_RANK, result);
        message.sendToTarget();
    }

    protected List<RewardRankItem> loadRewardRank(Void... params) {

        System.out.println("请求榜单进来了");

        // The book id is appended to a fixed prefix, so book 15 gives "intro_reward_rank_3.615".
        String cacheKey = "intro_reward_rank_3.6" + bookId;
        cache.get(cacheKey);
        List<RewardRankItem> result = null;
        try {
            String cache = this.cache.get(cacheKey);
            if (cache != null && !cache.equals("")) {
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<List<RewardRankItem>>() {
                }.getType();
                result = gson.fromJson(cache, type);
                // Only a non-empty cached list is posted early, so the handler can receive two
                // messages for one run: the cached list, then the fetched one.
                if (result != null && !result.isEmpty()) {
                    Message message1 = handler.obtainMessage(MSG_REWARD_RANK, result);
                    message1.sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cache.isExpired(cacheKey, 10)) {

            Map<String, Object> postValues = ApiUtil.buildCommonParams();
            postValues.put("book_id", bookId);
            String ggid = SharedPrefsHelper.getString2(context, "ggid");
            postValues.put("ggid", ggid);

            ApiResponse response;
            try {
                // Any exception from the request counts as no response. The null returned below is
                // then posted by onPostExecute after any cached list was already shown.
                response = ApiClient.request(ApiPaths.bookFansListPath, postValues, true, false);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            if (response == null) {
                return null;
            }

            if (DateTextUtils.isBlank(response.Content)) {
                return null;
            }

            try {
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<List<RewardRankItem>>() {
                }.getType();
                result = gson.fromJson(response.Content, type);
                // An empty fetched list is returned but not cached, so the older entry is kept. A
                // write failure falls into the catch and is only logged.
                if (result != null && !result.isEmpty()) {
                    // 缓存结果
                    cache.put(cacheKey, response.Content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 取消任务
            cancel(true);
        }
        return result;
    }
}
