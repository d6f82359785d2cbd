package com.evrotia.bookv4.http;

import java.io.IOException;

import unnamed.anc;

public class GsonResponseAdapter<T> implements ResponseAdapter<T> {
    private anc<T> adapter;//Gson转换适配器

    public GsonResponseAdapter(anc<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T fromJson(String json) throws IOException {
        return adapter.fromJson(json);
    }
}
