package com.evrotia.bookv4.http.request;

import com.evrotia.bookv4.http.ObjectLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import unnamed.CacheStore;
import unnamed.DateTextUtils;

/** The cache side of the Rx requests: emits the JSON kept under a key unless it is missing, too old or a fetch is forced. */
public class RequestImpl extends ObjectLoader {

    public Observable<String> getCache(final String key, final int expireMinutes, final boolean forceFetch) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                CacheStore cache = CacheStore.getInstance();
                String cached = cache.get(key);
                if (!forceFetch && !DateTextUtils.isBlank(cached) && !cache.isExpired(key, expireMinutes)) {
                    emitter.onNext(cached);
                }
                emitter.onComplete();
            }
        });
    }
}
