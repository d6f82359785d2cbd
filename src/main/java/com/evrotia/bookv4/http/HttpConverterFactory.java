/*
 * Gives Retrofit a response converter for each service method, chosen by the method's DataParse
 * annotation. The actual JSON handling is delegated to ResponseBodyConverter with a Gson adapter.
 */
package com.evrotia.bookv4.http;

import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public class HttpConverterFactory extends Converter.Factory {

    private final Gson gson;//Gson

    public static HttpConverterFactory create(Gson gson) {
        return new HttpConverterFactory(gson);
    }

    private HttpConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Takes the first DataParse found among the method annotations. Without one, DATA is used.
        DataParse.ParseType poJo = DataParse.TYPE_DEFAULT;//默认解析类型
        for (Annotation annotation : annotations) {
            if (annotation instanceof DataParse) {
                poJo = ((DataParse) annotation).value();
                break;
            }
        }
        // The adapter is built for the method's full declared return type, so with DATA the whole
        // response JSON must match that type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(new GsonResponseAdapter<>(adapter), poJo);
    }
}
