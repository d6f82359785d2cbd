/*
 * Loads a list of FontItem entries, from CacheStore when the cached copy is under a day old and
 * from the network otherwise, and sends it to the Handler under WHAT_PLUGIN_LIST. The message is
 * sent from inside the background step, not from onPostExecute, which here only calls the base
 * method. Network text is written back to the cache, so the next run within a day skips the
 * request. Nothing is sent when there is no usable content or any exception occurs.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 远程抓取插件列表
 */
public class PluginListTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int WHAT_PLUGIN_LIST = 0x20;
    private static final String TAG = PluginListTask.class.getSimpleName();
    private Handler handler;
    /**
     * Per-instance reference to the CacheStore singleton, used for both the age check and the
     * write-back.
     */
    private CacheStore cache = CacheStore.getInstance();
    private Gson gson = new GsonBuilder().create();

    public PluginListTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchPluginList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverPluginList((Void) result);
    }

    /**
     * Always returns null; the list travels only by the Handler message sent inside this method.
     */
    protected Void fetchPluginList(Void... params) {
        try {
            String content = "";
            boolean isFromServer = false;
            // The 1440 passed here matches the 24-hour window in the comment below, 24 times 60
            // minutes.
            if (!cache.isExpired("plugin_list_3.6", 1440)) {
                /*小于24小时不用刷新，直接用缓存的数据*/
                content = cache.get("plugin_list_3.6");
            }
            // Blank content covers both an expired entry and a cache miss, and either case
            // triggers the request.
            if (DateTextUtils.isBlank(content)) {
                /*大于24小时或者没有缓存，就重新从网络获取*/
                Map<String, Object> map = ApiUtil.buildCommonParams();
                ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.pluginIndexPath, map, false,
                        "plugin_list_3.6");
                if (resp == null) {
                    return null;
                }
                // Marks the content as fetched from the network, so only such bodies are written
                // back to the cache.
                isFromServer = true;
                content = resp.Content;
            }
            // Starts as an empty list so the log line has something to print before parsing.
            ArrayList<FontItem> pluginInfos = new ArrayList<>();
            Logger.log(TAG, "content:" + content + ";ArrayList<PluginInfo>:" + pluginInfos);
            if (!DateTextUtils.isBlank(content)) {
                pluginInfos = gson.fromJson(content, new TypeToken<ArrayList<FontItem>>() {
                }.getType());
                if (isFromServer) {
                    try {
                        // The cache write sits in its own try so an IOException here still lets
                        // the message below be sent.
                        cache.put("plugin_list_3.6", content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logger.log(TAG, "handler:" + handler + ";pluginInfos:" + pluginInfos);
                // Sent only when content is non-blank, so a blank body or an exception means the
                // Handler hears nothing.
                handler.obtainMessage(WHAT_PLUGIN_LIST, pluginInfos).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts no message; delivery already happened inside fetchPluginList.
     */
    protected void deliverPluginList(Void result) {
        super.onPostExecute(result);

    }

}
