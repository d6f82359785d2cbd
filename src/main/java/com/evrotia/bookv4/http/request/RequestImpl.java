package com.evrotia.bookv4.http.request;

import com.evrotia.bookv4.http.ObjectLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import unnamed.CacheStore;
import unnamed.DateTextUtils;

/** Rx 请求的缓存部分：按 key 取出缓存的 JSON，没有、过期或强制刷新时不发出 */
public class RequestImpl extends ObjectLoader {

    /** 上次 getCache 的 key，调用方用它缓存网络返回的数据 */
    public String key;
    /** 没有用缓存时为 true：数据来自网络，需要缓存 */
    public boolean isFromNet = true;

    public Observable<String> getCache(final String key, final int expireMinutes, final boolean forceFetch) {
        this.key = key;
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                CacheStore cache = CacheStore.getInstance();
                String cached = cache.get(key);
                if (!forceFetch && !DateTextUtils.isBlank(cached) && !cache.isExpired(key, expireMinutes)) {
                    isFromNet = false;
                    emitter.onNext(cached);
                }
                emitter.onComplete();
            }
        });
    }
}
