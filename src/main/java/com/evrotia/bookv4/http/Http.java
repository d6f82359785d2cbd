/*
 * Builds the app's single Retrofit client on top of OkHttp, with a disk cache, 30-second timeouts,
 * interceptors and a converter. ReaderApplication.onCreate calls initHttp to create it eagerly,
 * and getInstance creates it lazily if that has not happened yet. Services are then obtained
 * through createApi.
 */
package com.evrotia.bookv4.http;

import android.content.Context;
import android.os.Environment;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import unnamed.ApiPaths;
import com.google.gson.Gson;
import io.reactivex.schedulers.Schedulers;

public class Http {
    public static String token = "";

    private Retrofit mRetrofit;
    public static Http http;
    /**
     * Read only when an Http is constructed, so changing it afterwards affects only instances
     * built later.
     */
    public static String baseUrl = ApiPaths.apkInfoUrl;

    public static void initHttp(Context context) {
        http = new Http(context);
    }

    public Http(Context context) {
        File cacheFile = new File(Environment.getExternalStorageDirectory(), "HttpCache");
        // A 10 MiB cache (10 * 1024 * 1024 = 10485760 bytes) in an "HttpCache" folder on external
        // storage.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
        // Application interceptors run in the order they are added, so HttpCacheInterceptor wraps
        // LoggingInterceptor. A separate HttpCacheInterceptor instance also runs at the network
        // level.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new HttpCacheInterceptor(context))
                .addInterceptor(new HttpCacheInterceptor(context))
                .addInterceptor(new LoggingInterceptor())
                .cache(cache).build();

        Gson gson = GsonHelper.getGson();
        mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(HttpConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public <T> T createApi(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }

    /**
     * Double-checked creation that falls back to the application context when initHttp has not
     * been called yet.
     */
    public static Http getInstance() {
        if (http == null) {
            synchronized (Http.class) {
                if (http == null) {
                    http = new Http(ReaderApplication.getInstance()
                            .getApplicationContext());
                }
            }
        }
        return http;
    }
}
