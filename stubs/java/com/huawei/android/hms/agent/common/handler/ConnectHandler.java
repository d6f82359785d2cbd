// Stand-in for Huawei HMSAgent's ConnectHandler (not served): the answer of HMSAgent.connect.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
