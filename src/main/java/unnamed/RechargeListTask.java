/*
 * Loads one page of records from myRechargePath, sending the page number, page size and stored
 * ggid, with recharge_list as the ApiUtil cache key. The body is parsed into RechargeRecord
 * objects, and CacheStore's recharge_list entry is overwritten with the raw body. If the response
 * carries a non-empty ErrorMsg, MSG_RECHARGE_ERROR with the integer code is posted straight from
 * the background thread. The list then follows as MSG_RECHARGE_LIST_OK when the task completes, so
 * both messages can arrive for one load.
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
import java.util.List;
import java.util.Map;

public class RechargeListTask extends BaseAsyncTask<String, Object, Object> {
    private int pageNum;
    private int pageSize;
    private Handler handler;
    private CacheStore cache = CacheStore.getInstance();
    private Context context;

    /**
     * These values differ from ConsumerListTask's 1001 and 1002, so a handler serving both tasks
     * can tell their messages apart.
     */
    public final static int MSG_RECHARGE_LIST_OK = 2001;
    public final static int MSG_RECHARGE_ERROR = 2002;

    @Override
    protected Object doInBackground(String... params) {
        return runInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    private List<RechargeRecord> loadRechargeList()
    {

        Map<String, Object> postValues = ApiUtil.buildCommonParams();

        postValues.put("pn", pageNum);
        postValues.put("ps", pageSize);
        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        postValues.put("ggid", ggid);

        ApiResponse sodoResponse = ApiUtil.getCachedOrFetch(ApiPaths.myRechargePath,
                postValues, false, "recharge_list");
        if (sodoResponse == null) {
            return null;
        }

        if (sodoResponse.ErrorMsg != null && !sodoResponse.ErrorMsg.equals("")) {
            // ErrorMsg must be a decimal integer. It is boxed into msg.obj as an Integer rather
            // than set in arg1, and processing continues afterwards.
            int errorcode = Integer.parseInt(sodoResponse.ErrorMsg);
            Message message = handler.obtainMessage(MSG_RECHARGE_ERROR, errorcode);
            message.sendToTarget();
        }


        List<RechargeRecord> result = null;
        try {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<RechargeRecord>>() {
            }.getType();
            // On a parse error result stays null, yet the raw body is still cached below.
            result = gson.fromJson(sodoResponse.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("解析消费记录json错误-->" + e.getMessage());
        }


        //写缓存
        try {
            cache.put("recharge_list", sodoResponse.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    public RechargeListTask(Context context, Handler handler, int pageNum,
                             int pageSize) {
        this.context = context;
        this.handler = handler;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    /**
     * arg0 is ignored; the page values come from the constructor.
     */
    protected List<RechargeRecord> runInBackground(String... arg0) {
        return loadRechargeList();
    }

    protected void deliverResult(List<RechargeRecord> result) {
        super.onPostExecute(result);
        Message message = handler.obtainMessage(
                MSG_RECHARGE_LIST_OK, result);
        message.sendToTarget();
    }
}
