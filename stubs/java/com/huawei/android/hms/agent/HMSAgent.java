// Stand-in for Huawei HMSAgent (not served): Huawei Mobile Services can't be had; init only records the application.
package com.huawei.android.hms.agent;

import android.app.Application;

public final class HMSAgent {
    static Application application;

    public static boolean init(Application app) {
        application = app;
        return true;
    }
}
