package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.StandInServer;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order result: nothing starts the screen in the app, so it is opened with the extras it reads.
 */
@RunWith(AppTestRunner.class)
public class PayResultActivityTest {

    private String text(PayResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderItIsGivenAndItsStateOnTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> order = new HashMap<>();
        order.put("order_id", "PR-G1");
        order.put("ggid", "20105");
        order.put("money", 30);
        order.put("status", "0");
        StandInServer.start().store().table("payorders").add(order);

        Intent intent = new Intent(app, PayResultActivity.class);
        intent.putExtra("ggid", "20105");
        intent.putExtra("mer_trade_code", "PR-G1");
        intent.putExtra("money", "30");
        PayResultActivity activity = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
        assertEquals("20105", text(activity, R.id.tv_pay_merchant));
        assertEquals("PR-G1", text(activity, R.id.tv_pay_number));
        assertEquals("30", text(activity, R.id.tv_pay_money));
        String unpaid = app.getString(R.string.pay_order_refresh_noorder);
        Await.until(() -> text(activity, R.id.tv_pay_num).equals(unpaid));
        assertTrue(activity.findViewById(R.id.pay_refresh).isEnabled());

        // paid meanwhile: a tap on refresh asks again
        order.put("status", "1");
        activity.findViewById(R.id.pay_refresh).performClick();
        Await.until(() -> text(activity, R.id.tv_refresh_delay).equals(app.getString(R.string.pay_order_refresh_success)));
        assertEquals("0" + app.getString(R.string.doll_money), text(activity, R.id.tv_pay_num));
        assertFalse(activity.findViewById(R.id.pay_refresh).isEnabled());
        assertTrue(SharedPrefsHelper.getBoolean(app, "usercenter", "login"));

        activity.onBackPressed();
        assertEquals(12222, shadowOf(activity).getResultCode());
    }
}
