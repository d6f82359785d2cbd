package com.evrotia.bookv4.http;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import com.google.gson.TypeAdapter;

public class NumberTypeAdapters {

    public static final DoubleTypeAdatper DOUBLE_TYPE_ADATPER = new DoubleTypeAdatper();
    public static final FloatTypeAdatper FLOAT_TYPE_ADATPER = new FloatTypeAdatper();
    public static final LongTypeAdapter LONG_TYPE_ADAPTER = new LongTypeAdapter();
    public static final IntegerTypeAdapter INTEGER_TYPE_ADAPTER = new IntegerTypeAdapter();

    abstract static class NumberTypeAdapter<T extends Number> extends TypeAdapter<T> {

        private NumberTypeAdapter() {
        }

        // 只用于读取，不写出
        @Override
        public void write(JsonWriter out, T value) throws IOException {
        }

        @Override
        public T read(JsonReader in) throws IOException {
            T result;
            try {
                String stringValue = in.nextString();
                if (!stringValue.equals("")) {
                    result = parse(stringValue);
                } else {
                    result = parse("0");
                }
            } catch (Exception e) {
                result = parse("0");
            }
            return result;
        }

        protected abstract T parse(String value);
    }

    static class DoubleTypeAdatper extends NumberTypeAdapter<Double> {

        private DoubleTypeAdatper() {
            super();
        }

        @Override
        protected Double parse(String value) {
            return Double.valueOf(value);
        }
    }

    static class FloatTypeAdatper extends NumberTypeAdapter<Float> {

        private FloatTypeAdatper() {
            super();
        }

        @Override
        protected Float parse(String value) {
            return Float.valueOf(value);
        }
    }

    static class LongTypeAdapter extends NumberTypeAdapter<Long> {

        private LongTypeAdapter() {
            super();
        }

        @Override
        protected Long parse(String value) {
            return Long.valueOf(value);
        }
    }

    static class IntegerTypeAdapter extends NumberTypeAdapter<Integer> {

        private IntegerTypeAdapter() {
            super();
        }

        @Override
        protected Integer parse(String value) {
            return Integer.valueOf(value);
        }
    }
}
