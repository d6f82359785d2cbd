/*
 * Builds a Gson instance with the custom NumberTypeAdapters registered for int, long, float and
 * double. Each type is registered in both its primitive and boxed form, so fields of either kind
 * go through the same adapter.
 */
package com.evrotia.bookv4.http;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
    /**
     * Returns a newly built Gson on every call. Http.java calls it once, when constructing its
     * Retrofit instance.
     */
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter((Type) int.class, (Object) NumberTypeAdapters.INTEGER_TYPE_ADAPTER)
                .registerTypeAdapter((Type) double.class, (Object) NumberTypeAdapters.DOUBLE_TYPE_ADATPER)
                .registerTypeAdapter((Type) float.class, (Object) NumberTypeAdapters.FLOAT_TYPE_ADATPER)
                .registerTypeAdapter((Type) long.class, (Object) NumberTypeAdapters.LONG_TYPE_ADAPTER)
                .registerTypeAdapter((Type) Integer.class, (Object) NumberTypeAdapters.INTEGER_TYPE_ADAPTER)
                .registerTypeAdapter((Type) Double.class, (Object) NumberTypeAdapters.DOUBLE_TYPE_ADATPER)
                .registerTypeAdapter((Type) Float.class, (Object) NumberTypeAdapters.FLOAT_TYPE_ADATPER)
                .registerTypeAdapter((Type) Long.class, (Object) NumberTypeAdapters.LONG_TYPE_ADAPTER)
                .create();
    }
}
