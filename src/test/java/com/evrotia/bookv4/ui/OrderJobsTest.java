package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.StandInServer;
import server.Store;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying chapters: OrderActivity as the reader and the catalogue open it, with the seeded zero balance and after a recharge.
 */
@RunWith(AppTestRunner.class)
public class OrderJobsTest {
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
        ReaderJobsTest.forgetReading();
        for (String table : new String[]{"bought", "usercoupons"}) {
            store.table(table).removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid"))));
        }
    }

    /** OrderActivity for a paid chapter of book 2 (8 a chapter), as the reader opens it, its prices shown. */
    private OrderActivity open(int menuId) throws Exception {
        Intent intent = new Intent(app, OrderActivity.class);
        intent.putExtra("bookInfo", ReaderJobsTest.book(2, "异界星辰"));
        intent.putExtra("bookid", 2);
        intent.putExtra("menuid", menuId);
        intent.putExtra("auto_order", "no_auto_order");
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().visible().get();
        TextView price = order.findViewById(R.id.tv_now1);
        Await.until(() -> price.getText().length() > 0);
        return order;
    }

    private static int balance(Map<String, Object> user) {
        return Integer.parseInt(String.valueOf(user.get("balance")));
    }

    /** Clicks the order button and lets the result tip run its 1.5 s. */
    private static void buy(OrderActivity order) throws Exception {
        order.findViewById(R.id.btn_order).performClick();
        Await.until(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return order.isFinishing();
        });
    }

    @Test
    public void zeroBalanceIsRefusedAndLeadsToRecharge() throws Exception {
        OrderActivity order = open(3);
        assertEquals(app.getString(R.string.offline_pay_tip), ((TextView) order.findViewById(R.id.btn_order)).getText().toString());

        order.findViewById(R.id.btn_order).performClick();
        Intent web = shadowOf(order).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(4, web.getIntExtra("pageid", 0));
        assertEquals(0, balance(user));
        assertTrue(store.table("bought").stream().noneMatch(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid")))));
    }

    @Test
    public void afterARechargeOneChapterIsBoughtAndOpensInTheReader() throws Exception {
        store.addBalance(SignIn.GGID, 100);
        OrderActivity order = open(3);
        buy(order);
        assertEquals(OrderActivity.resultPurchased, shadowOf(order).getResultCode());
        assertEquals(3, shadowOf(order).getResultIntent().getIntExtra("menuid", 0));
        assertEquals(92, balance(user));

        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class,
                ReaderJobsTest.readerIntent(app, BookReadActivity.class, 2, 3, 0)).setup().visible().get();
        ReaderJobsTest.awaitPage(reader, 3);
        assertTrue(ReaderJobsTest.page(reader).contains("夜色渐深"));
    }

    @Test
    public void tenChaptersBuyTheRestOfTheBook() throws Exception {
        store.addBalance(SignIn.GGID, 100);
        OrderActivity order = open(3);
        order.findViewById(R.id.rb_load2).performClick();
        buy(order);
        assertEquals(84, balance(user));
        assertEquals(2, store.table("bought").stream().filter(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid")))).count());
    }

    @Test
    public void couponPickedInCouponListLowersThePrice() throws Exception {
        store.addBalance(SignIn.GGID, 100);
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("id", "29001");
        coupon.put("ticketid", 1);
        coupon.put("ggid", SignIn.GGID);
        coupon.put("is_use", 0);
        coupon.put("starttime", "2026-12-01 00:00:00");
        coupon.put("endtime", "2099-12-31 23:59:59");
        store.table("usercoupons").add(coupon);
        OrderActivity order = open(3);

        order.findViewById(R.id.coupon_layout).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
        ListView coupons = list.findViewById(R.id.lv_coupon);
        Await.until(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() > 0);
        coupons.performItemClick(null, 0, 0);
        shadowOf(order).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("抵用券 5书币抵用券", ((TextView) order.findViewById(R.id.use_coupon)).getText().toString());

        buy(order);
        assertEquals(97, balance(user));
        assertEquals(2, Integer.parseInt(String.valueOf(coupon.get("is_use"))));
    }

    @Test
    public void signedOutOrderLeadsToLogin() throws Exception {
        SharedPrefsHelper.putString(app, "ggid", "");
        Intent intent = new Intent(app, OrderActivity.class);
        intent.putExtra("bookInfo", ReaderJobsTest.book(2, "异界星辰"));
        intent.putExtra("bookid", 2);
        intent.putExtra("menuid", 3);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        Intent login = shadowOf(order).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("order", login.getStringExtra("frompage"));
    }
}
