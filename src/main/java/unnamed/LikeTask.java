package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** 给话题（type 1）或话题评论（type 2）点赞或取消，结果以 ApiResponse 发回（Content {"data": +1/-1}） */
public class LikeTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private Handler handler;
    private String id;
    private int type;

    public LikeTask(Context context, Handler handler, String id, int type) {
        this.context = context;
        this.handler = handler;
        this.id = id;
        this.type = type;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            map.put("id", id);
            map.put("type", type);
            ApiResponse response = ApiClient.request(ApiPaths.topicPraisePath, map, true, true);
            if (response != null && response.Success) {
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        handler.obtainMessage(type, result).sendToTarget();
    }
}
