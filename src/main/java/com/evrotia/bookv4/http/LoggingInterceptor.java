/*
 * Runs on every request in the Http client: it adds JSON headers, logs the request and the
 * response body, and turns failed or error responses into exceptions. Because the response body
 * can only be read once, it rebuilds the body from the logged string so later converters can still
 * read it.
 */
package com.evrotia.bookv4.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Every request is rebuilt with JSON Content-Type and Accept headers before it is logged
        // and sent.
        Request request = chain.request()
                .newBuilder()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .addHeader("Accept", "application/json;charset=UTF-8")
                .build();

        RequestBody requestBody = request.body();
        String rLogs = String.format("%s %s", request.method(), request.url());
        if (null != requestBody) {
            Buffer buffer = new Buffer();
            // Copies the body into a separate buffer so it can be logged, while the request still
            // sends its own body.
            requestBody.writeTo(buffer);
            rLogs = rLogs.concat("?\n").concat(buffer.readUtf8());
        }
        Log.i("LoggingInterceptor", rLogs);
        Response response = null;
        try {
            // An IOException here is logged and swallowed. The null response then leads to
            // checkJsonState(null), which throws ServerException with C1000000.
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.e("LoggingInterceptor", e + ",url:" + rLogs);
        }
        if (null != response && response.isSuccessful() && null != response.body()) {
            MediaType mediaType = response.body().contentType();
            // Reading the body consumes it, so a new body with the same media type is built from
            // this string further down.
            String body = response.body().string();
            Log.e("LoggingInterceptor", body);
            checkJsonState(body);
            ResponseBody responseBody = ResponseBody.create(mediaType, body);
            return response.newBuilder().body(responseBody).build();
        }
        // Reached for a failed call, a non-successful status or a missing body, and it always
        // throws.
        checkJsonState(null);
        return response;
    }

    /**
     * Throws when "Success" is missing or false, using the "Content" text as the message or a
     * fixed message if that text is empty. For {"Success":false,"Content":"token expired"} it
     * throws "token expired". If "Content" is missing or the body is not JSON, the JSONException
     * is only logged and the response passes through.
     */
    private void checkJsonState(String body) {
        if (null == body) {
            throw new ServerException(StateCode.C1000000);
        }
        try {
            JSONObject json = new JSONObject(body);
            boolean success = json.optBoolean("Success", false);
            if (!success) {
                String message = json.getString("Content");
                if (!TextUtils.isEmpty(message)) {
                    throw new RuntimeException(message);
                } else {
                    throw new RuntimeException("网络请求失败");
                }
            }
        } catch (JSONException e) {
            Log.e("LoggingInterceptor", e.getMessage());
        }
    }
}
