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

public class GiftRecordTask extends BaseAsyncTask<String, Object, Object> {
    //充值记录
    public static final int MSG_RECHARGE_LIST = 0x1389;
    public static final int MSG_RECHARGE_ERROR = 0x138A;
    private Context context;
    private Handler handler;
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

    public GiftRecordTask(Context context, Handler handler, int pageNumber, int pageSize) {
        this.cache = CacheStore.getInstance();
        this.context = context;
        this.handler = handler;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    private List<FreeGrainRecord> loadRechargeList() {
        Map<String, Object> params = ApiUtil.buildCommonParams();
        params.put("pn", pageNumber);
        params.put("ps", pageSize);
        params.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.myGiftPath, params,
                false, "recharge_list");
        List<FreeGrainRecord> data = null;
        if (response == null) {
            return data;
        }
        if (response.ErrorMsg != null && !response.ErrorMsg.equals("")) {
            //直接获取服务器提示（有错误标记）
            handler.obtainMessage(MSG_RECHARGE_ERROR, Integer.parseInt(response.ErrorMsg)).sendToTarget();
        }
        try {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<FreeGrainRecord>>() {
            }.getType();
            data = gson.fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("解析消费记录json错误-->" + e.getMessage());
        }
        try {
            cache.put("recharge_list", response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected List<FreeGrainRecord> fetchInBackground(String... params) {
        return loadRechargeList();
    }

    protected void deliverResult(List<FreeGrainRecord> data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_RECHARGE_LIST, data).sendToTarget();
    }
}
