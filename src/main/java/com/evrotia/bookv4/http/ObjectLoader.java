/*
 * Adds thread switching to an Observable: work and unsubscription run on the io scheduler, and
 * results are delivered on the Android main thread.
 */
package com.evrotia.bookv4.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObjectLoader {
    // 切换订阅与观察所在的线程
    protected <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
