/*
 * Fetches the about-detail content as a list of ShareContent and posts it to a Handler with what
 * 0x3ea. fetchList sends only the common query parameters, and onPostExecute passes the list to
 * deliverResult for sending.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdviceTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MESSAGE_WHAT = 0x3ea;
    private Handler handler;

    @Override
    protected Object doInBackground(Void... params) {
        return fetchList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public AdviceTask(Context ctx, Handler handler) {
        this.handler = handler;
    }

    protected List<ShareContent> fetchList(Void...  params   ) {
        // Starting with an empty list means a Gson exception still returns an empty list rather
        // than null. Only a null response makes fetchList return null.
        List result = new ArrayList();
        Map<String, Object> qparams = ApiUtil.buildCommonParams();
        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.aboutDetailPath, qparams, false, null);

        if(response == null) {
            return null;
        } else {
            try {
                Type listType = new TypeToken<List<ShareContent>>() {
                }.getType();
                result = (List<ShareContent>) (new GsonBuilder()).create().fromJson(response.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    protected void deliverResult(List<ShareContent> response) {
        super.onPostExecute(response);
        this.handler.obtainMessage(MESSAGE_WHAT, response).sendToTarget();
    }
}
