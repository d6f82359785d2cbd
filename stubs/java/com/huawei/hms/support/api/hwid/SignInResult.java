// Stand-in for Huawei HMS's SignInResult (not served): a Huawei sign-in here always answers cancelled.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

public class SignInResult {
    static final int CANCELLED = 16;

    private final Status status;

    public SignInResult(Status status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status.getStatusCode() == 0;
    }

    public Status getStatus() {
        return status;
    }

    public Intent getData() {
        return null;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return null;
    }
}
