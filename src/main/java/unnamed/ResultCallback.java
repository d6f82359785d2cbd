package unnamed;

import okhttp3.Call;

/**
 * OkHttpUtils 请求的回调（主线程）：成功时给出响应文本
 */
public abstract class ResultCallback {

    public abstract void onResponse(Object response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
