/*
 * Turns objects into JSON request bodies for Retrofit calls.
 */
package com.evrotia.bookv4.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JsonBodyHelper{
    /**
     * 转换成json类型的body,并自动用gson转换对象
     */
    public static RequestBody parse(Object object) {
        // Uses a plain Gson, not GsonHelper's, so the custom number adapters do not apply to
        // request bodies.
        Gson gson = new Gson();
        return RequestBody.create(MediaType.parse("Content-Type, application/json"),
                gson.toJson(object));
    }

    /**
     * Removes only a top-level field, and only when the object serialises to a JSON object. An
     * absent field name leaves the JSON unchanged.
     */
    public static RequestBody parse(Object object, String removeFiledName) {
        Gson gson = new Gson();
        JsonElement tree = gson.toJsonTree(object);
        if (tree.isJsonObject()) {
            tree.getAsJsonObject().remove(removeFiledName);
        }
        String jsonTemp = gson.toJson(tree);
        return RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonTemp);
    }
}
