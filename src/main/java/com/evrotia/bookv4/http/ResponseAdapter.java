/*
 * Converts a JSON string into T for ResponseBodyConverter. GsonResponseAdapter is the
 * implementation shown here.
 */
package com.evrotia.bookv4.http;

import java.io.IOException;

public interface ResponseAdapter<T> {
    T fromJson(String json) throws IOException;
}
