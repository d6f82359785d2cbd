/*
 * Posts a reply to a topic, either a voice file or text, as a multipart request, then sends the
 * parsed TopicItem to the handler with MSG_POST_RESULT. Each constructor fills only its own
 * fields, yet submitPost always sends topic_id, ggid, upid and a voice entry, so any field a
 * constructor leaves unset goes out as null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TopicPostTask extends BaseAsyncTask<Void, Object, Object> {

    /**
     * what-code for the result message; obj is the TopicItem, or null.
     */
    public static final int MSG_POST_RESULT = 10004;

    private Handler handler;
    private String topicId;
    private String ggid;
    private String content;
    private File voiceFile;
    private String upid;
    private Gson gson = new Gson();

    /**
     * 发表语音
     */
    public TopicPostTask(Handler handler, String topicId, String ggid, File voiceFile) {
        this.handler = handler;
        this.topicId = topicId;
        this.ggid = ggid;
        this.voiceFile = voiceFile;
    }

    /**
     * 发表文本
     */
    public TopicPostTask(Handler handler,String topicId,String ggid,String post_content,String upid){
        this.handler=handler;
        this.topicId=topicId;
        this.ggid=ggid;
        this.content=post_content;
        this.upid=upid;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return submitPost((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object param) {
        deliverResult((TopicItem) param);
    }

    protected TopicItem submitPost(Void... params) {
        Map<String, Object> paramMap = ApiUtil.buildCommonParams();
        paramMap.put("topic_id", topicId);
        paramMap.put("ggid", ggid);
        paramMap.put("upid",upid);
        Map<String, File> files=new HashMap<String,File>();
        files.put("voice",voiceFile);
        try {
            // Content is added only when encoding succeeds. With the voice constructor content is
            // null, encoding throws and the exception is caught, so no content parameter is sent.
            paramMap.put("content", URLEncoder.encode(content,"utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null reply or unparseable content yields null, and that null is still sent to the
        // handler as obj.
        ApiResponse response =  ApiUtil.fetchWithFiles(ApiPaths.saveReviewPath, paramMap, files, false, null);
        TopicItem item;
        if (response == null){
            System.out.println("xxxxxxxx");
            return null;
        }
        try {
            item=gson.fromJson(response.Content,TopicItem.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }
    protected void deliverResult(TopicItem post){
        super.onPostExecute(post);
        handler.obtainMessage(MSG_POST_RESULT, post).sendToTarget();
    }
}
