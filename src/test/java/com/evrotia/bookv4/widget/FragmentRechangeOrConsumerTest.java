package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.FragmentListPagerAdapter;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;

/**
 * The recharge and consumption records (ConsumerRechargeActivity, opened from the user centre with no extras):
 * each page shows the signed-in user's records from the stand-in server, newest first, and their sum.
 */
@RunWith(AppTestRunner.class)
public class FragmentRechangeOrConsumerTest {
    private final List<Map<String, Object>> recharges = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = StandInServer.start().store();
        SharedPrefsHelper.putString3(RuntimeEnvironment.getApplication(), "ggid", "10002");
        recharges.add(row("money", 30, "info", "充值30书币", "reach_time", "2026-12-01 10:00:00"));
        recharges.add(row("money", 20, "info", "充值20书币", "reach_time", "2026-12-05 10:00:00"));
        orders.add(row("pay_money", 12, "info", "订阅第1章", "add_time", "2026-12-02 09:00:00", "order_type", "1"));
        store.table("recharges").addAll(recharges);
        store.table("orders").addAll(orders);
    }

    @After
    public void tearDown() {
        store.table("recharges").removeAll(recharges);
        store.table("orders").removeAll(orders);
    }

    private Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ggid", "10002");
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private int sum(String table, String field) {
        int sum = 0;
        for (Map<String, Object> r : store.table(table)) {
            if ("10002".equals(String.valueOf(r.get("ggid")))) {
                sum += ((Number) r.get(field)).intValue();
            }
        }
        return sum;
    }

    private View page(ConsumerRechargeActivity activity, int index) {
        return ((FragmentListPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp_consumer_recharge)).getAdapter())
                .getItem(index).getView();
    }

    private String record(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_consumer_records)).getText() + " "
                + ((TextView) list.getChildAt(position).findViewById(R.id.tv_consumer_date)).getText();
    }

    @Test
    public void rechargeAndConsumptionPagesShowTheRecordsAndTheirSums() throws Exception {
        ConsumerRechargeActivity activity = Robolectric.buildActivity(ConsumerRechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsumerRechargeActivity.class)).setup().get();
        String rechargeSum = "近三个月充值：" + sum("recharges", "money");
        String consumerSum = "近三个月消费：" + sum("orders", "pay_money");
        ListView rechargeList = (ListView) page(activity, 0).findViewById(R.id.lv_consumer);
        ListView consumerList = (ListView) page(activity, 1).findViewById(R.id.lv_consumer);
        TextView rechargeTips = (TextView) page(activity, 0).findViewById(R.id.tv_consumer_count);
        TextView consumerTips = (TextView) page(activity, 1).findViewById(R.id.tv_consumer_count);
        Await.until(() -> rechargeList.getAdapter() != null && consumerList.getAdapter() != null
                && rechargeTips.getText().toString().equals(rechargeSum)
                && consumerTips.getText().toString().equals(consumerSum)
                && rechargeList.getChildCount() > 1 && consumerList.getChildCount() > 0);

        assertEquals("充值20书币 2026-12-05 10:00:00", record(rechargeList, 0));
        assertEquals("充值30书币 2026-12-01 10:00:00", record(rechargeList, 1));
        assertEquals("订阅第1章 2026-12-02 09:00:00", record(consumerList, 0));
    }
}
