// Stand-in for Huawei HMS's HuaweiId (not served): HMS never connects here, so a sign-in answers cancelled.
package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiId {
    public static final Object SIGN_IN_API = new Object();

    public static class HuaweiIdApi {
        public static PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client) {
            return new PendingResult<>(cancelled());
        }

        public static SignInResult getSignInResultFromIntent(Intent data) {
            return cancelled();
        }

        private static SignInResult cancelled() {
            return new SignInResult(new Status(SignInResult.CANCELLED));
        }
    }
}
