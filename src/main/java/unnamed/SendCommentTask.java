/*
 * Posts a comment in the background and reports the parsed reply to a Handler. doInBackground
 * builds the request parameters, fetches through ApiUtil and parses Content as a BookComment.
 * onPostExecute then sends that result as message SEND_COMMENT, or null on any failure.
 */
package unnamed;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SendCommentTask extends
		BaseAsyncTask<String, Void, BookComment> {

	private String commentId;
	private String commentStr;
	private String ggid;
	private Handler handler;
	public static final int SEND_COMMENT = 10002;
	private Gson gson = new GsonBuilder().create();

	public SendCommentTask(String commentId,
			String commentStr, String ggid ,  Handler handler) {
		this.commentStr = commentStr;
		this.commentId = commentId;
		this.handler = handler;
		this.ggid = ggid;
	}


	@Override
	protected BookComment doInBackground(String... params) {

		Map<String, Object> map = ApiUtil.buildCommonParams();
		map.put("uid", commentId);
		map.put("ggid", ggid);
		try {
			// If encoding fails, the content key is left out and the request still goes out; every
			// Java platform must support UTF-8, so this branch is not expected.
			map.put("content", URLEncoder.encode(commentStr, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 

		ApiResponse response = ApiUtil.getCachedOrFetchWithFlag(
				ApiPaths.addCommentPath, map, false,  null, true);
		// A null response ends the task with null, which the handler then receives as the message
		// object.
		if (response == null) {
			return null;
		}

		// A parse failure is printed and also yields null, so receivers must handle a null object
		// for every failure path.
		try {
			return gson.fromJson(response.Content, BookComment.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BookComment result) {

		super.onPostExecute(result);
		// Delivered on the handler's own thread with what set to 10002; the handler must be
		// non-null or this call throws.
		handler.obtainMessage(SEND_COMMENT, result).sendToTarget();

	}
}
