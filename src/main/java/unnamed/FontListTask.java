/*
 * Builds the font list by reading a cached JSON list, then asking the server when the cache entry
 * reports itself expired. It then marks each font as downloaded or not and marks which one is
 * selected. loadFontList runs on the worker thread and calls markFontSelection on the parsed list,
 * and onPostExecute posts the result as MSG_FONT_LIST. The shared CacheStore holds both the raw
 * list JSON under "font_list" and the local download paths looked up by font name.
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
 * 字体列表异步任务
 *
 */
public class FontListTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_FONT_LIST = 81;

    private Context context;
    private Handler handler;
    @SuppressWarnings("unused")
    private int retryCount;

    private Gson gson = new GsonBuilder().create();
    private static CacheStore cache = CacheStore.getInstance();

    public FontListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return loadFontList((Void[]) params);
    }

    protected List<FontItem> loadFontList(Void... params) {
        List<FontItem> fontList = null;

        // The cached list is parsed first, so a result exists even when no request is made or the
        // request fails.
        String fontCache = cache.get("font_list");
        if (!DateTextUtils.isBlank(fontCache)) {
            try {
                Type fontListType = new TypeToken<List<FontItem>>(){}.getType();
                fontList = gson.fromJson(fontCache, fontListType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The server is asked only when CacheStore reports the "font_list" entry expired for the
        // argument 1440. A parsed response then replaces the cached list.
        if (cache.isExpired("font_list", 1440)) {
            @SuppressWarnings("serial")
            Map<String, Object> commonParams = ApiUtil.buildCommonParams();
            commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));

            ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.typefacePath, commonParams, false, null);

            if (response != null) {
                try {
                    Type fontListType = new TypeToken<List<FontItem>>(){}.getType();
                    fontList = gson.fromJson(response.Content, fontListType);
                    // Stored after fromJson, so content that fails to parse is never written to
                    // the cache.
                    cache.put("font_list", response.Content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (fontList != null) {
            markFontSelection(fontList);
        }

        return fontList;
    }

    /**
     * Rewrites each font in place. Title becomes the last path segment of DownUrl, e.g.
     * ".../fonts/kai.ttf" gives "kai.ttf". If CacheStore knows a download for that name, type
     * becomes 1 and DownUrl is swapped for the local path; otherwise type is 0. Type 2 later marks
     * the selected font.
     */
    private void markFontSelection(List<FontItem> fontList) {
        for (int i = 0; i < fontList.size(); i++) {
            FontItem font = fontList.get(i);
            String url = font.DownUrl;
            font.Title = url.substring(url.lastIndexOf("/") + 1, url.length());

            String path = cache.getDownloadPath(font.Title);

            if (path != null) {
                font.type = 1;
                font.DownUrl = path; // DownUrl字段用来作本地字体路径
            } else {
                font.type = 0;
            }
        }

        // 添加一个默认字体
        FontItem defaultFont = new FontItem();
        defaultFont.hasOccur = false;
        defaultFont.type = 1;
        // Inserting at index 0 shifts every server font up by one, so the stored selection index
        // counts the default font as 0.
        fontList.add(0, defaultFont);

        // 确定当前使用的字体
        int selectFontIndex = SharedPrefsHelper.getInt2(context, "setting", "font", 0);
        // Falls back to the default font when the saved index is past the end or points at a font
        // with type 0. For example, with three server fonts the list has four entries, so a saved
        // index of 4 selects the default.
        if (selectFontIndex >= fontList.size() || fontList.get(selectFontIndex).type == 0) {
            SharedPrefsHelper.putInt2(context, "setting", "font", selectFontIndex);
            fontList.get(0).hasOccur = true;
            fontList.get(0).type = 2;
        } else {
            fontList.get(selectFontIndex).hasOccur = true;
            fontList.get(selectFontIndex).type = 2;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendFontList((List<FontItem>) result);
    }

    protected void sendFontList(List<FontItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_FONT_LIST, result).sendToTarget();
    }
}
