/*
 * Connects a Gson TypeAdapter to the ResponseAdapter interface, so ResponseBodyConverter can turn
 * JSON text into T without depending on Gson directly.
 */
package com.evrotia.bookv4.http;

import java.io.IOException;

import com.google.gson.TypeAdapter;

public class GsonResponseAdapter<T> implements ResponseAdapter<T> {
    private TypeAdapter<T> adapter;//Gson转换适配器

    public GsonResponseAdapter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T fromJson(String json) throws IOException {
        return adapter.fromJson(json);
    }
}
