package unnamed;

import com.google.gson.Gson;

/**
 * Gson 工具：对象转 JSON
 */
public class JsonUtils {

    public static String toJson(Object o) {
        return new Gson().toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
