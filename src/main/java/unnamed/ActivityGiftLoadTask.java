/*
 * Loads the list of activity items for one ggid from the push-activity endpoint and posts it to a
 * Handler. doInBackground passes its strings to fetchGiftList, which adds params[0] as ggid to the
 * common query parameters and parses the response Content as a JSON list with Gson. onPostExecute
 * then hands that list to deliverResult to send. A null response, blank Content or a parse
 * exception all give a null list in the message.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ActivityGiftLoadTask extends BaseAsyncTask<String, Object, Object> {
    public static final int MESSAGE_WHAT = 1003;
    private Handler handler;

    @Override
    protected Object doInBackground(String... params) {
        return fetchGiftList((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public ActivityGiftLoadTask(Context ctx, Handler handler) {
        this.handler = handler;
    }

    protected List<ActivityItem> fetchGiftList(String... params) {
        List<ActivityItem> response = null;

        Map<String, Object> qparams = ApiUtil.buildCommonParams();
        // params[0] is read without a length check, so the task must be run with at least one
        // argument.
        qparams.put("ggid", params[0]);

        ApiResponse ret = ApiUtil.getCachedOrFetch(ApiPaths.pushActPath, qparams, false, null);

        if(ret == null) {
            return null;
        } else {
            if(!DateTextUtils.isBlank(ret.Content)) {
                try {
                    Type listType = new TypeToken<List<ActivityItem>>() {
                    }.getType();
                    response = (List<ActivityItem>) (new GsonBuilder()).create().fromJson(ret.Content, listType);
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    protected void deliverResult(List<ActivityItem> response) {
        super.onPostExecute(response);
        // The literal 1003 equals MESSAGE_WHAT, so receivers can match on that constant.
        this.handler.obtainMessage(1003, response).sendToTarget();
    }
}
