package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * 向服务器上报任务状态（"id|value"，逗号连接），不等待结果
 */
public class StatTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private String data;

    public StatTask(Context context, String data) {
        this.context = context;
        this.data = data;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Map<String, Object> p = ApiUtil.buildCommonParams();
        p.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        p.put("data", data);
        return ApiUtil.getCachedOrFetch(ApiPaths.updateTaskStatusPath, p, false, null);
    }
}
