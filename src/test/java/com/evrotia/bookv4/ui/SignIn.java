package com.evrotia.bookv4.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.SharedPrefsHelper;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

/**
 * Signs a seed user in as the app keeps it: the ggid in the prefs and the profile the user centre loads into appConfig.
 */
final class SignIn {

    static void as(Context app, String ggid) throws Exception {
        SharedPrefsHelper.putString(app, "ggid", ggid);
        List<UserInfo> loaded = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> loaded.add((UserInfo) msg.obj));
        new UserInfoTask(app, handler, true).execute(ggid);
        Await.until(() -> !loaded.isEmpty());
        ReaderApplication.getApplicationInstance().appConfig = loaded.get(0);
    }
}
