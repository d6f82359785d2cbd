package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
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

import server.StandInServer;
import server.Store;
import unnamed.ApiPaths;
import unnamed.AreaInfo;
import unnamed.FragmentListPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recharge: the recharge page as the user centre opens it, and the recharge, consumption and free records with
 * their sums after a package bought with a test's own balance and a gift pack claimed.
 */
@RunWith(AppTestRunner.class)
public class RechargeJobsTest {
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        for (String table : new String[]{"areabuys", "recharges", "gifts", "claims"}) {
            store.table(table).removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid"))));
        }
    }

    @Test
    public void theUserCentreOpensTheRechargePage() throws Exception {
        Intent intent = new Intent(app, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pageid", 4);
        bundle.putString("from", "usercenter_activity");
        intent.putExtras(bundle);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.web_recharge), ((TextView) web.findViewById(R.id.tv_head)).getText().toString());
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(ApiPaths.apkInfoUrl + ApiPaths.huaweiPayUrl + SignIn.GGID, shadowOf(view).getLastLoadedUrl());
    }

    private View page(ConsumerRechargeActivity activity, int index) {
        return ((FragmentListPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp_consumer_recharge)).getAdapter())
                .getItem(index).getView();
    }

    private String first(ConsumerRechargeActivity activity, int index) {
        ListView list = (ListView) page(activity, index).findViewById(R.id.lv_consumer);
        int id = index == 2 ? R.id.sign_guli_tv : R.id.tv_consumer_records;
        return list.getChildCount() < 2 ? "" : ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private String sum(ConsumerRechargeActivity activity, int index) {
        return ((TextView) page(activity, index).findViewById(R.id.tv_consumer_count)).getText().toString();
    }

    @Test
    public void theRecordsShowAPurchaseMadeWithTheBalance() throws Exception {
        store.addBalance(SignIn.GGID, 1000);
        AreaInfo area = new AreaInfo();
        area.area_id = "3";
        Intent order = new Intent(app, MonthOrderActivity.class);
        order.putExtra("data", area);
        MonthOrderActivity orderActivity = Robolectric.buildActivity(MonthOrderActivity.class, order).setup().get();
        Await.until(() -> orderActivity.findViewById(R.id.three_layout).getVisibility() == View.VISIBLE);
        orderActivity.findViewById(R.id.btn_order).performClick();
        Await.until(orderActivity::isFinishing);

        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, new Intent(app, GiftActivity.class)).setup().get();
        ListView giftList = (ListView) gifts.findViewById(R.id.lv_gift);
        Await.until(() -> giftList.getAdapter() != null);
        giftList.getAdapter().getView(0, null, giftList).findViewById(R.id.gift_btn).performClick();
        Await.until(() -> store.table("gifts").stream().anyMatch(g -> SignIn.GGID.equals(String.valueOf(g.get("ggid")))));

        ConsumerRechargeActivity records = Robolectric.buildActivity(ConsumerRechargeActivity.class,
                new Intent(app, ConsumerRechargeActivity.class)).setup().get();
        Await.until(() -> !first(records, 0).isEmpty() && !first(records, 1).isEmpty() && sum(records, 1).endsWith("800"));
        assertEquals("充值1000书币", first(records, 0));
        assertEquals("近三个月充值：1000", sum(records, 0));
        assertEquals("包月：往期精选", first(records, 1));
        assertEquals("近三个月消费：800", sum(records, 1));

        records.findViewById(R.id.tv_free_record).performClick();
        Await.until(() -> page(records, 2) != null && !first(records, 2).isEmpty());
        assertTrue(first(records, 2), first(records, 2).contains("新手礼包"));
        assertEquals(200, ((Number) store.user(SignIn.GGID).get("balance")).intValue());
    }
}
