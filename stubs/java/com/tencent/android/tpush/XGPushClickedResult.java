// Stand-in for Tencent XG push's clicked-notification result (not served); no notification is ever clicked.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private String customContent;

    public String getCustomContent() {
        return customContent;
    }
}
