/*
 * Fetches a list of books from a given endpoint and posts it to a Handler as MSG_BOOK_LIST, all
 * synchronously inside the constructor on the calling thread. Construction itself is the load:
 * there is no separate start method, and the message is sent even when the list is null.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.AppException;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BookListLoader {

    public static final int MSG_BOOK_LIST = 1106;
    private Handler handler;

    private String url;
    private int type;

    private CacheStore cache = CacheStore.getInstance();
    private Gson gson = new GsonBuilder().create();
    private AppConfig appInfo;
    
    private boolean networkAvailable;

    /**
     * url, type and the network flag must be set before fetchBookList runs, since the request
     * reads all three.
     */
    public BookListLoader(Context c, String url, int type, Handler handler) {
        this.handler = handler;
        this.url = url;
        this.type = type;
        appInfo = AppConfig.getInstance();
        networkAvailable = appInfo.isNetworkAvailable();
        List<BookDetail> loadBookList = fetchBookList();
        deliverBookList(loadBookList);
    }

    /**
     * Returns null when offline, when the request fails or is unsuccessful, or when the content is
     * empty; a parse error also leaves null.
     */
    private List<BookDetail> fetchBookList() {
        if(!networkAvailable) {
            return null;
        }
        
        Map<String, Object> paras = ApiUtil.buildCommonParams();
        // Uses the type field; the local named type below is a Type that shadows it only inside
        // the try block.
        paras.put("type", type);

        ApiResponse response = null;
        try {
            response = ApiClient.request(url, paras, true, false);
        } catch (AppException ce) {
            ce.printStackTrace();
        }
        if (response == null)
            return null;

        List<BookDetail> bookList = null;
        if (response.Success && response.Content != null && !response.Content.equals("")) {
            try {
                Type type = new TypeToken<List<BookDetail>>()
                {
                }.getType();
                bookList = gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }

        return bookList;
    }
    private void deliverBookList(List<BookDetail> data) {
        handler.obtainMessage(MSG_BOOK_LIST, data)
                .sendToTarget();
    }
}
