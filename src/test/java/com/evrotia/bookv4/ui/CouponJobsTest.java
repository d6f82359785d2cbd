package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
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

import java.util.LinkedHashMap;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.BookDetail;
import unnamed.Coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a coupon for an order: the list the order page opens shows the user's unused coupons, and the one
 * chosen comes back to the order page.
 */
@RunWith(AppTestRunner.class)
public class CouponJobsTest {
    private Context app;
    private Store store;
    private final Map<String, Object> coupon = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
        coupon.put("id", "951");
        coupon.put("ticketid", 1);
        coupon.put("ggid", SignIn.GGID);
        coupon.put("is_use", 0);
        coupon.put("starttime", "2020-01-01 00:00:00");
        coupon.put("endtime", "2099-12-31 23:59:59");
        store.table("usercoupons").add(coupon);
    }

    @After
    public void tearDown() {
        store.table("usercoupons").remove(coupon);
        SignIn.removeUser(store);
    }

    @Test
    public void theChosenCouponComesBackToTheOrder() throws Exception {
        BookDetail book = new BookDetail();
        book.BookId = 1;
        Intent orderIntent = new Intent(app, OrderActivity.class);
        orderIntent.putExtra("bookInfo", book);
        orderIntent.putExtra("bookid", 1);
        orderIntent.putExtra("menuid", 1);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup().get();
        order.findViewById(R.id.coupon_layout).performClick();
        Intent list = shadowOf(order).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), list.getComponent().getClassName());

        CouponListActivity activity = Robolectric.buildActivity(CouponListActivity.class, list).setup().get();
        ListView coupons = (ListView) activity.findViewById(R.id.lv_coupon);
        Await.until(() -> coupons.getAdapter() != null);
        assertEquals(app.getString(R.string.coupon_list_tip, list.getIntExtra("num", 0), list.getStringExtra("numAll")),
                ((TextView) activity.findViewById(R.id.tv_coupon_tip)).getText().toString());
        assertEquals(1, coupons.getAdapter().getCount());
        assertEquals("抵用券 5书币抵用券  " + app.getString(R.string.coupon_list_end, "2099-12-31"),
                coupons.getAdapter().getItem(0));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_coupon).getVisibility());

        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent chosen = shadowOf(activity).getResultIntent();
        assertEquals("951", ((Coupon) chosen.getSerializableExtra("coupon")).id);

        shadowOf(order).receiveResult(list, Activity.RESULT_OK, chosen);
        assertEquals("抵用券 5书币抵用券", ((TextView) order.findViewById(R.id.use_coupon)).getText().toString());
    }

    @Test
    public void withoutCouponsTheListSaysSo() throws Exception {
        store.table("usercoupons").remove(coupon);
        CouponListActivity activity = Robolectric.buildActivity(CouponListActivity.class,
                new Intent(app, CouponListActivity.class)).setup().get();
        Await.until(() -> ((ListView) activity.findViewById(R.id.lv_coupon)).getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_coupon).getVisibility());
    }
}
