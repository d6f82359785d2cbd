package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import java.util.Map;

/** 加载其他读者的名片（execute(该读者的 ggid)），结果以 what 36 和 UserCardInfo 发回 */
public class UserCardTask extends BaseAsyncTask<String, Object, Object> {

    public static final int MESSAGE_WHAT = 36;

    private Context context;
    private Handler handler;

    public UserCardTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(String... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            map.put("userid", params[0]);
            ApiResponse response = ApiClient.request(ApiPaths.userCardPath, map, true, true);
            if (response != null && response.Success && !DateTextUtils.isBlank(response.Content)) {
                return new Gson().fromJson(response.Content, UserCardInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        handler.obtainMessage(MESSAGE_WHAT, result).sendToTarget();
    }
}
