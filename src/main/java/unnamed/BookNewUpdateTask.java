package unnamed;

import android.content.Context;

import java.util.Map;

/** 告诉服务器书架上有更新的书已打开，清除它的“更新”标记 */
public class BookNewUpdateTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private int bookId;

    public BookNewUpdateTask(Context context, int bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            map.put("book_id", bookId);
            map.put("delcache", 1);
            return ApiClient.request(ApiPaths.updateCollectPath, map, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
