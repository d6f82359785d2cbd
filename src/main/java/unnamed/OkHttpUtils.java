package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3 的简单封装：GET 一个地址，结果回到主线程的 ResultCallback
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public GetBuilder url(String url) {
        return new GetBuilder(url);
    }

    public class GetBuilder {
        private final String url;

        GetBuilder(String url) {
            this.url = url;
        }

        public RequestCall build() {
            return new RequestCall(client.newCall(new Request.Builder().url(url).get().build()));
        }
    }

    public class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        public void execute(final ResultCallback callback) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        final IOException error = new IOException("Unexpected code " + response.code());
                        response.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(call, error, 0);
                            }
                        });
                        return;
                    }
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                        }
                    });
                }
            });
        }
    }
}
