// Stand-in for Huawei HMSAgent (not served): Huawei Mobile Services can't be had; init only records the application.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;

public final class HMSAgent {
    static final int CONNECT_FAILED = -1005;

    static Application application;

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    /** HMS never connects here: answers the connect failure code. */
    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(CONNECT_FAILED);
        }
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        if (handler != null) {
            handler.onResult(CONNECT_FAILED);
        }
    }
}
