// Stand-in for Huawei HMS's ResultCallback (not served): the answer of a pending HMS call.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
