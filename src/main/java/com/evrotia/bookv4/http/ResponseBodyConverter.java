/*
 * Converts a Retrofit response body into T according to the DataParse type. NONE returns the raw
 * text, DATA parses the whole JSON with the adapter, and NOT_DATA returns the "Content" field as a
 * string. Every other path ends in ServerException with C1000001, and the body is always closed.
 */
package com.evrotia.bookv4.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final ResponseAdapter<T> adapter;
    private String name = "Content";//后台返回的解析字段
    private DataParse.ParseType parseType = DataParse.TYPE_DEFAULT;

    public ResponseBodyConverter(ResponseAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public ResponseBodyConverter(ResponseAdapter<T> adapter, DataParse.ParseType parseType) {
        this.adapter = adapter;
        this.parseType = parseType;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            String response = value.string();

            if (parseType == DataParse.ParseType.NONE) {
                // The raw text is cast to T without checking, so this only works when the method's
                // return type is String.
                return (T) response;
            }

            JSONObject json = new JSONObject(response);
            boolean success = json.optBoolean("Success");
            Object content;

            if (json.has(name)) {
                content = json.get(name);

                if (parseType == DataParse.ParseType.DATA) {
                    // The adapter gets the full response text, not just the "Content" value.
                    return adapter.fromJson(response);
                } else if (parseType == DataParse.ParseType.NOT_DATA) {
                    return (T) content.toString();
                }
            } else {
                if (!success) {
                    // Even when "Success" is true but "Content" is missing, control still falls
                    // through to the same exception below.
                    throw new ServerException(StateCode.C1000001);
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged here and then ends in the C1000001 exception.
            Log.e("ResponseBodyConverter", e.getMessage());
        } finally {//关闭body
            value.close();
        }
        //都没有成功走到上面，说明属于服务器未知错误
        throw new ServerException(StateCode.C1000001);
    }
}
