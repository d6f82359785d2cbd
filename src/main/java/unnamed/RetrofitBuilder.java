package unnamed;

import com.evrotia.bookv4.http.GsonHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 广告配置接口的 Retrofit：应答是不带信封的 JSON，方法直接返回结果（在调用线程同步执行）
 */
public class RetrofitBuilder {

    public Retrofit build() {
        return new Retrofit.Builder()
                .baseUrl(ApiPaths.apkInfoUrl)
                .addConverterFactory(new GsonBodyFactory(GsonHelper.getGson()))
                .addCallAdapterFactory(new BodyCallAdapterFactory())
                .build();
    }

    private static class GsonBodyFactory extends Converter.Factory {
        private final Gson gson;

        GsonBodyFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    try {
                        return gson.fromJson(body.charStream(), type);
                    } finally {
                        body.close();
                    }
                }
            };
        }
    }

    private static class BodyCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) == Call.class) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return returnType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    try {
                        return call.execute().body();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            };
        }
    }
}
