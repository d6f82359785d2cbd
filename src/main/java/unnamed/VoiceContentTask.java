/*
 * Posts a comment for a book, either as a voice file or as text, to addTopicPath and parses the
 * reply into a CommentItem. fetchVoice runs in the task's background step. onPostExecute forwards
 * the result, possibly null, to the handler as VOICE_MESSAGE.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VoiceContentTask extends BaseAsyncTask<Void, Void,CommentItem>{
	public VoiceContentTask(Handler handler,String bookId,String ggid,File file){
		this.handler=handler;
		this.bookId = bookId;
		this.ggid=ggid;
		this.voiceFile= file;
	}
	public VoiceContentTask(Handler handler,String bookId,String ggid,String content){
		this.handler=handler;
		this.bookId = bookId;
		this.ggid=ggid;
		this.content = content;
	}
	private Handler handler ;
	private String bookId,ggid;
	private File voiceFile;
	private String content;
	private Gson jsonParser = new Gson();
	
	public static final int VOICE_MESSAGE = 10004;
	@Override
	protected CommentItem doInBackground(Void... params) {
		return fetchVoice(params);
	}
	@Override
	protected void onPostExecute(CommentItem result) {
		deliverResult(result);
	}
	protected CommentItem fetchVoice(Void... params){
		Map<String, Object> paramMap=ApiUtil.buildCommonParams();
		paramMap.put("bookid", bookId );
		paramMap.put("ggid", ggid);
		
		Map<String, File> fileMap= new HashMap<String, File>();
		
		// The file map always carries a voice entry, which is null when the text constructor was
		// used.
		fileMap.put("voice", voiceFile);
		
		try {
			// With the file constructor, content is null, so encoding throws, the exception is
			// caught, and no content parameter is sent.
			paramMap.put("content", URLEncoder.encode(content,"utf-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

        
        ApiResponse response = ApiUtil.fetchWithFiles(ApiPaths.addTopicPath,
                paramMap, fileMap, false, null);
        if(response==null){
        	System.out.println("xxxxxxxx");
        	return null;
        }
		
        try {
        	// Only JsonParseException is caught here; the reply is expected to be a single comment
        	// object.
        	return jsonParser.fromJson( response.Content, CommentItem.class);
        } catch (JsonParseException e) {
        	e.printStackTrace();
        	return null;
        }
        
	}
	protected void deliverResult(CommentItem result)
	{
		super.onPostExecute(result);
		Message msg = handler.obtainMessage( VOICE_MESSAGE, result );
		msg.sendToTarget();
		return;
	}
	
	
}
