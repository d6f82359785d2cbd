package com.evrotia.bookv4.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import unnamed.amn;

public class JsonBodyHelper{
    /**
     * 转换成json类型的body,并自动用gson转换对象
     */
    public static RequestBody parse(Object object) {
        amn gson = new amn();
        return RequestBody.create(MediaType.parse("Content-Type, application/json"),
                gson.b(object));
    }

    public static RequestBody parse(Object object, String removeFiledName) {
        amn gson = new amn();
        String json = gson.b(object);
        String jsonTemp = json.replaceAll(removeFiledName, "");
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonTemp);
    }
}
