package com.evrotia.bookv4.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store;
import unnamed.SharedPrefsHelper;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

/**
 * Signs a user in as the app keeps it: the ggid in the prefs and the profile the user centre loads into appConfig.
 * The tests' own user lives in the stand-in server's store only while a test runs, so other tests see the seed data.
 */
final class SignIn {
    static final String GGID = "29001";

    static Map<String, Object> newUser(Store store) {
        Map<String, Object> user = new HashMap<>();
        user.put("ggid", GGID);
        user.put("userName", "g2reader");
        user.put("password", "123456");
        user.put("site_nick_name", "小书虫");
        user.put("tel", "");
        user.put("level", 1);
        user.put("face_pic", "");
        user.put("balance", 0);
        user.put("doudou", 0);
        store.table("users").add(user);
        return user;
    }

    static void removeUser(Store store) {
        for (String table : new String[]{"users", "orders", "memberships"}) {
            store.table(table).removeIf(row -> GGID.equals(String.valueOf(row.get("ggid"))));
        }
    }

    static void as(Context app, String ggid) throws Exception {
        SharedPrefsHelper.putString(app, "ggid", ggid);
        List<UserInfo> loaded = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> loaded.add((UserInfo) msg.obj));
        new UserInfoTask(app, handler, true).execute(ggid);
        Await.until(() -> !loaded.isEmpty());
        ReaderApplication.getApplicationInstance().appConfig = loaded.get(0);
    }
}
