/*
 * Loads the daily task list, a list of groups of DailyTaskInfo, from the "task_list" cache entry
 * and, when refreshing is enabled, from the server. The result is posted to the caller's Handler
 * as MSG_TASK_LIST. The refresh setting is read from AppConfig once in the constructor, so a later
 * change does not affect a task already built.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * List task data source.
 *
 */
public class TaskListTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int MSG_TASK_LIST = 81;

    private Context context;
    private Handler handler;

    @SuppressWarnings("unused")
    private int retryCount;
    private boolean refreshEnabled;

    private Gson gson = new GsonBuilder().create();

    private static CacheStore cache = CacheStore.getInstance();

    public TaskListTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
        this.refreshEnabled = AppConfig.getInstance().isRefreshEnabled();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return loadTaskList((Void[]) params);
    }

    /**
     * Cached data is parsed first. With refreshing off, that result is returned directly, and it
     * is null when the cache is blank or unparsable.
     */
    protected List<List<DailyTaskInfo>> loadTaskList(Void... params) {

        List<List<DailyTaskInfo>> taskList = null;

        String taskListJson = cache.get("task_list");
        if (!DateTextUtils.isBlank(taskListJson)) {
            try {
                Type taskInfoType = new TypeToken<List<List<DailyTaskInfo>>>() {
                }.getType();
                taskList = gson.fromJson(taskListJson, taskInfoType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!refreshEnabled) {
            return taskList;
        }

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.taskListPath, commonParams, false, null);

        // A fresh response replaces the list, and its content is cached only after parsing
        // succeeds. If parsing throws, taskList keeps the value read from the cache above.
        if (response != null) { // 缓存网络结果
            try {
                Type taskInfoType = new TypeToken<List<List<DailyTaskInfo>>>() {
                }.getType();
                taskList = gson.fromJson(response.Content, taskInfoType);
                cache.put("task_list", response.Content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!DateTextUtils.isBlank(taskListJson = cache.get("task_list"))) {
            Type taskInfoType = new TypeToken<List<List<DailyTaskInfo>>>() {
            }.getType();
            taskList = gson.fromJson(taskListJson, taskInfoType);
        }

        return taskList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendTaskList((List<List<DailyTaskInfo>>) result);
    }

    /**
     * Posts the list, null included.
     */
    protected void sendTaskList(List<List<DailyTaskInfo>> result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_TASK_LIST, result).sendToTarget();
    }
}
