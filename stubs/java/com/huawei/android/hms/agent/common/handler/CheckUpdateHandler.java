// Stand-in for Huawei HMSAgent's CheckUpdateHandler (not served): the answer of HMSAgent.checkUpdate.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
