package com.evrotia.bookv4.http;

import unnamed.cjq;
import unnamed.cki;
import unnamed.dhz;

public class ObjectLoader {
    // 切换订阅与观察所在的线程
    protected <T> cjq<T> observe(cjq<T> observable) {
        return observable.subscribeOn(dhz.b())
                .unsubscribeOn(dhz.b())
                .observeOn(cki.a());
    }
}
