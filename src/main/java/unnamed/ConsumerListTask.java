/*
 * Loads one page of records from userOrderListPath, sending the page number, page size and stored
 * ggid, with consumer_list as the ApiUtil cache key. The body is parsed into ConsumerRecord
 * objects, and the raw body is written to CacheStore. If the response carries a non-empty
 * ErrorMsg, MSG_LOAD_FAILED is posted straight away from the background thread. The parsed list
 * then follows as MSG_LIST_LOADED when the task completes, so the receiver can get both messages
 * for one load.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ConsumerListTask extends BaseAsyncTask<String, Object, Object> {
    //消费记录
    public static final int MSG_LIST_LOADED = 1001;
    public static final int MSG_LOAD_FAILED = 1002;
    private Context context;
    private Handler handler;
    /**
     * Page values are fixed at construction, so each page needs a new task instance.
     */
    private int pageNumber;
    private int pageSize;
    private CacheStore cache;

    @Override
    protected Object doInBackground(String... params) {
        return fetchInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public ConsumerListTask(Context context, Handler handler, int pageNumber, int pageSize) {
        this.cache = CacheStore.getInstance();
        this.context = context;
        this.handler = handler;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    private List<ConsumerRecord> loadConsumerList() {
        Map<String, Object> params = ApiUtil.buildCommonParams();
        params.put("pn", pageNumber);
        params.put("ps", pageSize);
        params.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.userOrderListPath, params,
                false, "consumer_list");
        List<ConsumerRecord> data = null;
        if (response == null) {
            return data;
        }
        // The error text is sent as an Integer code, so it must be a decimal number. Processing
        // does not stop after it, and the list is still parsed, cached and delivered.
        if (response.ErrorMsg != null && !response.ErrorMsg.equals("")) {
            //直接获取服务器提示（有错误标记）
            handler.obtainMessage(MSG_LOAD_FAILED, Integer.parseInt(response.ErrorMsg)).sendToTarget();
        }
        try {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<ConsumerRecord>>() {
            }.getType();
            data = gson.fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("解析消费记录json错误-->" + e.getMessage());
        }
        // The raw body is cached even when parsing failed or an error code was sent, overwriting
        // whatever consumer_list held before.
        try {
            cache.put("consumer_list", response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected List<ConsumerRecord> fetchInBackground(String... params) {
        return loadConsumerList();
    }

    protected void deliverResult(List<ConsumerRecord> data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_LIST_LOADED, data).sendToTarget();
    }
}
