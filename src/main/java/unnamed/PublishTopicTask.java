/*
 * Posts a review to a topic and sends the server's parsed TopicReview to a Handler with what
 * 0x121. postReview builds the request from the constructor's fields plus the ggid read from
 * shared preferences. It URL-encodes the book name and content as UTF-8 and sends them to the
 * add-review endpoint. deliverResult sends the parsed review, or null when nothing could be
 * parsed.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class PublishTopicTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MESSAGE_WHAT = 0x121;
    private static CacheStore prefs = CacheStore.getInstance();
    private Context context;
    private Handler handler;
    private String bookId;
    private String bookName;
    private String reviewId;
    private int topicId;
    private String content;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Void... params) {
        return postReview((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((TopicReview) result);
    }

    public PublishTopicTask(Context ctx, Handler handler, int topicId, String bookId, String bookName, String reviewId, String content) {
        this.context = ctx;
        this.handler = handler;
        this.topicId = topicId;
        this.bookId = bookId;
        this.bookName = bookName;
        this.reviewId = reviewId;
        this.content = content;
    }

    protected TopicReview postReview(Void...  params    ) {
        Map<String, Object> qparams = ApiUtil.buildCommonParams();
        qparams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        qparams.put("topic_id", this.topicId);
        // book_id and book_name are left out when null, but review_id is always put, even when it
        // is null.
        if(bookId != null)
            qparams.put("book_id", bookId);
        // content must not be null, since URLEncoder.encode is called on it without a check.
        try {
            if (bookName != null) qparams.put("book_name", URLEncoder.encode(bookName, "utf-8"));
            qparams.put("content", URLEncoder.encode(content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        qparams.put("review_id", reviewId);
        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.addReviewPath,
                qparams, false, null);
        // Stays null when the response is null or Gson throws.
        TopicReview result = null;
        if(response != null) {
            try {
                Type reviewType = new TypeToken<TopicReview>() {
                }.getType();
                result = (TopicReview) gson.fromJson(response.Content, reviewType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    protected void deliverResult(TopicReview result) {
        super.onPostExecute(result);
        this.handler.obtainMessage(MESSAGE_WHAT, result).sendToTarget();
    }

}
