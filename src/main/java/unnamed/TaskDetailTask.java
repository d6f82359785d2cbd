/*
 * Requests the prize detail of one task, identified by the id given at construction, and posts the
 * unparsed ApiResponse to the caller's Handler as MSG_TASK_DETAIL. doInBackground calls
 * requestTaskDetail, and onPostExecute forwards its result to sendTaskDetail.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class TaskDetailTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int MSG_TASK_DETAIL = 85;

    private Context context;
    private Handler handler;

    private Gson gson = new GsonBuilder().create();

    private static CacheStore cache = CacheStore.getInstance();

    private String taskId;

    public TaskDetailTask(Context context, Handler handler, String taskId) {
        super();
        this.context = context;
        this.handler = handler;
        this.taskId = taskId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return requestTaskDetail((Void[]) params);
    }

    /**
     * The task id is sent as "taskid" alongside the common parameters and "ggid". The response is
     * returned as is, null included, so the receiver does any parsing.
     */
    protected ApiResponse requestTaskDetail(Void... params) {

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        commonParams.put("taskid", taskId);

        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.taskPrizePath, commonParams, false, null);

        return response;
    }

    @Override
    protected void onPostExecute(Object result) {
        sendTaskDetail((ApiResponse) result);
    }

    protected void sendTaskDetail(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_TASK_DETAIL, result).sendToTarget();
    }
}
