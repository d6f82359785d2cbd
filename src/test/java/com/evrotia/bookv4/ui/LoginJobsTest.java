package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with a password or a third party, and registering with an SMS code, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class LoginJobsTest {
    private static final String PHONE = "13912345678";
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        SignIn.newUser(store);
        SharedPrefsHelper.clear(app, "ggid");
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        store.table("users").removeIf(u -> PHONE.equals(u.get("userName")));
    }

    private UserLoginActivity open(String fromPage) {
        Intent intent = new Intent(app, UserLoginActivity.class);
        if (fromPage != null) {
            intent.putExtra("frompage", fromPage);
        }
        return Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
    }

    private void typeAndLogin(Activity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.ed_username)).setText(name);
        ((EditText) activity.findViewById(R.id.ed_password)).setText(password);
        activity.findViewById(R.id.bt_bogin).performClick();
    }

    @Test
    public void rightPasswordStoresTheGgidAndReturnsToTheCaller() throws Exception {
        UserLoginActivity activity = open("setting");
        typeAndLogin(activity, "g2reader", "123456");
        Await.until(activity::isFinishing);
        assertEquals(SignIn.GGID, SharedPrefsHelper.getString2(app, "ggid"));
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndMarksThePassword() throws Exception {
        UserLoginActivity activity = open("setting");
        typeAndLogin(activity, "g2reader", "000000");
        Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getColor(R.color._ff5959),
                ((ColorDrawable) activity.findViewById(R.id.line_p).getBackground()).getColor());
        assertFalse(activity.isFinishing());
        assertNull(SharedPrefsHelper.getString2(app, "ggid"));

        typeAndLogin(activity, "nobody", "000000");
        Await.until(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getColor(R.color._ff5959),
                ((ColorDrawable) activity.findViewById(R.id.line_u).getBackground()).getColor());
    }

    @Test
    public void emptyNameOrPasswordIsAskedForAndNothingIsSent() throws Exception {
        UserLoginActivity activity = open(null);
        typeAndLogin(activity, "", "123456");
        assertEquals(app.getString(R.string.username_null), ShadowToast.getTextOfLatestToast());
        typeAndLogin(activity, "g2reader", "");
        assertEquals(app.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(SharedPrefsHelper.getString2(app, "ggid"));
    }

    private Activity loginFrom(String fromPage) throws Exception {
        SharedPrefsHelper.clear(app, "ggid");
        UserLoginActivity activity = open(fromPage);
        typeAndLogin(activity, "g2reader", "123456");
        Await.until(activity::isFinishing);
        return activity;
    }

    @Test
    public void eachCallerGetsTheReturnItsFrompageNames() throws Exception {
        assertEquals(1004, shadowOf(loginFrom("read")).getResultCode());
        assertEquals(12202, shadowOf(loginFrom("menu")).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(loginFrom("discuss")).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(loginFrom("web")).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(loginFrom("usercenter")).getResultCode());

        Intent order = new Intent(app, UserLoginActivity.class);
        order.putExtra("frompage", "order");
        order.putExtra("bookid", 7);
        order.putExtra("menuid", 3);
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class, order).setup().get();
        typeAndLogin(activity, "g2reader", "123456");
        Await.until(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("bookid", 0));
        assertEquals(3, started.getIntExtra("menuid", 0));

        Intent home = shadowOf(loginFrom(null)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void thirdPartySignInIsCancelledAndNothingHappens() throws Exception {
        int users = store.table("users").size();
        UserLoginActivity activity = open("setting");
        activity.findViewById(R.id.bt_qq).performClick();
        activity.findViewById(R.id.bt_wechat).performClick();
        activity.findViewById(R.id.bt_sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SharedPrefsHelper.getString2(app, "ggid"));
        assertEquals(users, store.table("users").size());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newAccountIsRegisteredWithItsSmsCodeAndCanLogIn() throws Exception {
        UserLoginActivity login = open("setting");
        login.findViewById(R.id.bt_to_regist).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserRegistActivity.class.getName(), next.getComponent().getClassName());

        UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class, next).setup().get();
        type(regist, R.id.ed_phone, PHONE);
        regist.findViewById(R.id.bt_get_code).performClick();
        Await.until(() -> ("验证码已发送至" + PHONE).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = store.table("smscodes").stream()
                .filter(c -> PHONE.equals(c.get("mobile"))).findFirst().get();
        type(regist, R.id.ed_code, String.valueOf(sent.get("code")));
        type(regist, R.id.ed_password, "pass123");
        regist.findViewById(R.id.bt_regist).performClick();
        Await.until(regist::isFinishing);
        assertEquals(app.getString(R.string.regist_succeed), ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = store.table("users").stream()
                .filter(u -> PHONE.equals(u.get("userName"))).findFirst().get();
        assertEquals(String.valueOf(user.get("ggid")), SharedPrefsHelper.getString2(app, "ggid"));

        SharedPrefsHelper.clear(app, "ggid");
        typeAndLogin(login, PHONE, "pass123");
        Await.until(login::isFinishing);
        assertEquals(String.valueOf(user.get("ggid")), SharedPrefsHelper.getString2(app, "ggid"));
    }

    @Test
    public void takenNameOrWrongCodeGetsTheServersMessage() throws Exception {
        UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class,
                new Intent(app, UserRegistActivity.class)).setup().get();
        type(regist, R.id.ed_phone, "13800000002");
        type(regist, R.id.ed_code, "1234");
        type(regist, R.id.ed_password, "pass123");
        regist.findViewById(R.id.bt_regist).performClick();
        Await.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(regist, R.id.ed_phone, PHONE);
        regist.findViewById(R.id.bt_regist).performClick();
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
        assertTrue(store.table("users").stream().noneMatch(u -> PHONE.equals(u.get("userName"))));
    }
}
