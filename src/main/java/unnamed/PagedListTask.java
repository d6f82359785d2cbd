/*
 * Fetches one page of PagedItem entries for the stored ggid and posts the list to the caller's
 * Handler under WHAT_PAGED_LIST. Page number and page size arrive as Integer arguments to execute
 * and flow unchanged into the request. No response or an unparseable body yields null, which is
 * still posted.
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

public class PagedListTask extends BaseAsyncTask<Integer, Object, Object> {

    public static final int WHAT_PAGED_LIST = 0x23;

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public PagedListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Integer... params) {
        return fetchPagedList((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverPagedList((List<PagedItem>) result);
    }


    /**
     * params[0] becomes pn and params[1] becomes ps, so arguments 3 and 20 send pn=3, ps=20; fewer
     * than two arguments throws ArrayIndexOutOfBoundsException.
     */
    protected List<PagedItem> fetchPagedList(Integer... params) {

        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        map.put("pn", params[0]);
        map.put("ps", params[1]);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.messageListPath, map, false, null);

        // A null response returns immediately; the parsed list is returned from inside the try, so
        // the trailing null covers only a Gson exception.
        if (resp == null) {
            return null;
        } else {
            try {
                // The TypeToken keeps PagedItem as the element type for Gson.
                Type type = new TypeToken<List<PagedItem>>() {
                }.getType();
                List<PagedItem> list = gson.fromJson(resp.Content, type);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Base onPostExecute first, then the list is posted under WHAT_PAGED_LIST.
     */
    protected void deliverPagedList(List<PagedItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_PAGED_LIST, result).sendToTarget();
    }

}
