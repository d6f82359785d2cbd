package com.evrotia.bookv4.http;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AppConfig;

/**
 * OkHttp缓存：有网络时缓存1分钟，无网络时使用4周内的缓存
 */
public class HttpCacheInterceptor implements Interceptor {
    private Context context;

    public HttpCacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean networkAvailable = AppConfig.isNetworkAvailable(context);
        String cacheControl = networkAvailable
                ? "public, max-age=60"
                : "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28;
        Request request = chain.request();
        if (!networkAvailable) {
            request = request.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .build();
        }
        Response response = chain.proceed(request);
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControl)
                .build();
    }
}
