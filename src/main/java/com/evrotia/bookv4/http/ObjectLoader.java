package com.evrotia.bookv4.http;

import unnamed.cjq;
import unnamed.cki;
import io.reactivex.schedulers.Schedulers;

public class ObjectLoader {
    // 切换订阅与观察所在的线程
    protected <T> cjq<T> observe(cjq<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(cki.a());
    }
}
