package com.evrotia.bookv4.http.request;

import com.evrotia.bookv4.http.ObjectLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import unnamed.CacheStore;
import unnamed.DateTextUtils;

/** The cache side of the Rx requests: emits the JSON kept under a key unless it is missing, too old or a fetch is forced. */
public class RequestImpl extends ObjectLoader {

    /** The key of the last getCache, under which the caller keeps what the network answers. */
    public String key;
    /** True when the cache was not used, so the answer comes from the network and is to be kept. */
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
