package com.evrotia.bookv4.http;

import java.lang.reflect.Type;

import unnamed.amn;
import unnamed.amo;

public class GsonHelper {
    public static amn getGson() {
        return new amo()
                .a((Type) int.class, (Object) NumberTypeAdapters.INTEGER_TYPE_ADAPTER)
                .a((Type) double.class, (Object) NumberTypeAdapters.DOUBLE_TYPE_ADATPER)
                .a((Type) float.class, (Object) NumberTypeAdapters.FLOAT_TYPE_ADATPER)
                .a((Type) long.class, (Object) NumberTypeAdapters.LONG_TYPE_ADAPTER)
                .a((Type) Integer.class, (Object) NumberTypeAdapters.INTEGER_TYPE_ADAPTER)
                .a((Type) Double.class, (Object) NumberTypeAdapters.DOUBLE_TYPE_ADATPER)
                .a((Type) Float.class, (Object) NumberTypeAdapters.FLOAT_TYPE_ADATPER)
                .a((Type) Long.class, (Object) NumberTypeAdapters.LONG_TYPE_ADAPTER)
                .j();
    }
}
