/*
 * Builds request threads whose results reach a listener on the thread that called create. create
 * wraps the listener in a ResponseHandler and hands it to a new, unstarted HttpRequestThread. That
 * thread later posts a bundle holding a state code and the response text, and the handler parses
 * the text into JSON before calling the listener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestFactory {

    /*
    *   HttpRequestFactory返回HttpRequestThread线程
    *   进行网络请求，处理来自网络的结果
     */
    private static String tag = "HttpCreater";



    public HttpRequestThread create(Context context, HttpMethod httpMethod, String url, Map<String, String> params,
                                    Map<String, String> header, JsonResponseListener listener){

        // Handler's no-argument constructor binds to the calling thread's Looper. create must
        // therefore run on a thread that has one, and onResult runs on that thread.
        ResponseHandler responseHandler = new ResponseHandler(listener, this);
        HttpRequestThread thread = new HttpRequestThread(context, responseHandler,
                httpMethod, url, params, header);
        return thread;
    }

    static class ResponseHandler extends Handler{
        WeakReference<HttpRequestFactory> creatorRef;
        JsonResponseListener callback;

        ResponseHandler(JsonResponseListener listener, HttpRequestFactory creator){
            creatorRef = new WeakReference<HttpRequestFactory>(creator);
            this.callback = listener;

        }

        @Override
        public void handleMessage(Message msg){

            // The weak reference keeps the handler from holding the factory alive. A cleared
            // reference is only logged, and the result is still delivered.
            HttpRequestFactory c = creatorRef.get();
            if (c== null){
                Logger.debug(tag, "the class is done");
            }

            Bundle bundle = msg.getData();
            //  read bundle
            int  state = bundle.getInt("state");
            String jsonStr = bundle.getString("json");

            JSONObject json = null;
            // A missing body (after an error or a non-200 reply) and a body that fails to parse
            // both reach the listener as a null JSONObject; only the state tells them apart.
            if (jsonStr == null){
                callback.onResult(state, json);
                return;
            }

            try{
                json = new JSONObject(jsonStr);
            }catch (JSONException e){
                Logger.error(tag, "JSONException", e);
            }

            //  call response's onResult()
            callback.onResult(state, json);
        }
    }

}
