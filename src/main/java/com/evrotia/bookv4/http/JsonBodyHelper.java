package com.evrotia.bookv4.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;

public class JsonBodyHelper{
    /**
     * 转换成json类型的body,并自动用gson转换对象
     */
    public static RequestBody parse(Object object) {
        Gson gson = new Gson();
        return RequestBody.create(MediaType.parse("Content-Type, application/json"),
                gson.toJson(object));
    }

    public static RequestBody parse(Object object, String removeFiledName) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        String jsonTemp = json.replaceAll(removeFiledName, "");
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonTemp);
    }
}
