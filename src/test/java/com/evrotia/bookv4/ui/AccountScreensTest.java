package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.ApiResponse;
import unnamed.LoginTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The password and nickname screens, opened from the profile as UserInfoActivity opens them, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {
    private Context app;
    private Store store;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        user = SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
    }

    private UpdatePasswordActivity openPassword(String old, String fresh, String again) {
        UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class,
                new Intent(app, UpdatePasswordActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.ed_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.ed_new_password)).setText(fresh);
        ((EditText) activity.findViewById(R.id.ed_new_password_again)).setText(again);
        activity.findViewById(R.id.bt_save).performClick();
        return activity;
    }

    @Test
    public void changedPasswordReachesTheServerAndLogsIn() throws Exception {
        UpdatePasswordActivity activity = openPassword("123456", "654321", "654321");
        Await.until(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", user.get("password"));

        List<ApiResponse> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add((ApiResponse) msg.obj));
        new LoginTask(app, handler).execute("g2reader", "654321");
        Await.until(() -> !answers.isEmpty());
        assertTrue(answers.get(0).Success);
    }

    @Test
    public void emptyOrUnmatchedPasswordShowsItsMessageAndSendsNothing() throws Exception {
        UpdatePasswordActivity activity = openPassword("", "654321", "654321");
        assertEquals("密码不能低于6位数", ShadowToast.getTextOfLatestToast());
        openPassword("123456", "", "");
        assertEquals("新密码不能低于6位数", ShadowToast.getTextOfLatestToast());
        activity = openPassword("123456", "654321", "654322");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("两次密码必须一样", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("123456", user.get("password"));
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() throws Exception {
        UpdatePasswordActivity activity = openPassword("000000", "654321", "654321");
        Await.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("123456", user.get("password"));
    }

    private UpdateUserNameActivity openName() {
        Intent intent = new Intent(app, UpdateUserNameActivity.class);
        intent.putExtra("name", "小书虫");
        return Robolectric.buildActivity(UpdateUserNameActivity.class, intent).setup().get();
    }

    @Test
    public void nicknameChangesOnTheServerAndOkReturns() throws Exception {
        UpdateUserNameActivity activity = openName();
        EditText name = (EditText) activity.findViewById(R.id.ed_bind_username);
        assertEquals("小书虫", name.getText().toString());
        name.requestFocus();
        shadowOf(activity).setCurrentFocus(name);
        name.setText("读书郎");
        activity.findViewById(R.id.bt_save).performClick();
        Await.until(activity::isFinishing);
        assertEquals("读书郎", user.get("site_nick_name"));
        assertEquals("读书郎", ReaderApplication.getApplicationInstance().appConfig.site_nick_name);

        UpdateUserNameActivity again = openName();
        again.findViewById(R.id.bt_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void emptyNicknameShowsItsMessageAndSendsNothing() throws Exception {
        UpdateUserNameActivity activity = openName();
        ((EditText) activity.findViewById(R.id.ed_bind_username)).setText("  ");
        activity.findViewById(R.id.bt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.modify_name_tip0), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("小书虫", user.get("site_nick_name"));
    }
}
