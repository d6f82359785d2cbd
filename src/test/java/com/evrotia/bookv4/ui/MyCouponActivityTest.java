package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import unnamed.FragmentListPagerAdapter;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;

/**
 * My coupons (opened from the user centre with no extras): the unused, in-use and expired pages list the
 * signed-in user's coupons from the stand-in server, and a reading coupon is activated from the unused page.
 */
@RunWith(AppTestRunner.class)
public class MyCouponActivityTest {
    private final List<Map<String, Object>> seeded = new ArrayList<>();
    private MyCouponActivity activity;

    @Before
    public void setUp() throws Exception {
        SharedPrefsHelper.putString3(RuntimeEnvironment.getApplication(), "ggid", "10003");
        seed("901", 3, "2099-12-31 23:59:59");
        seed("902", 2, "2099-12-31 23:59:59");
        seed("903", 4, "2020-01-31 23:59:59");
        activity = Robolectric.buildActivity(MyCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.start().store().table("usercoupons").removeAll(seeded);
    }

    /** A coupon of the seed's kind (type 3 money, 2 reading, 4 discount) given to the user. */
    private void seed(String id, int type, String endtime) throws Exception {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        for (Map<String, Object> kind : StandInServer.start().store().table("coupons")) {
            if (((Number) kind.get("type")).intValue() == type) {
                c.put("ticketid", kind.get("ticketid"));
            }
        }
        c.put("ggid", "10003");
        c.put("is_use", 0);
        c.put("starttime", "2020-01-01 00:00:00");
        c.put("endtime", endtime);
        seeded.add(c);
        StandInServer.start().store().table("usercoupons").add(c);
    }

    private View page(int index) {
        return ((FragmentListPagerAdapter) ((android.support.v4.view.ViewPager) activity.findViewById(R.id.my_vierpager))
                .getAdapter()).getItem(index).getView();
    }

    private List<String> titles(int index) {
        RecyclerView list = (RecyclerView) page(index).findViewById(R.id.recycle_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.coupon_title)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.coupon_date)).getText());
        }
        return out;
    }

    private void awaitLoaded() throws Exception {
        Await.until(() -> titles(0).size() == 2 && titles(2).size() == 1
                && page(1).findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theThreePagesListTheUsersCouponsByState() throws Exception {
        awaitLoaded();
        List<String> unused = titles(0);
        assertEquals("抵用券 有效期至 2099-12-31", unused.get(0));
        assertEquals("阅读券 有效期至 2099-12-31", unused.get(1));
        assertEquals("折扣券 失效时间 2020-01-31", titles(2).get(0));
        RecyclerView unusedList = (RecyclerView) page(0).findViewById(R.id.recycle_view);
        assertEquals(View.GONE, unusedList.getChildAt(0).findViewById(R.id.bt_use).getVisibility());
        assertEquals(View.VISIBLE, unusedList.getChildAt(1).findViewById(R.id.bt_use).getVisibility());
    }

    @Test
    public void usingAReadingCouponActivatesItAndMovesItToTheInUsePage() throws Exception {
        awaitLoaded();
        RecyclerView unusedList = (RecyclerView) page(0).findViewById(R.id.recycle_view);
        unusedList.getChildAt(1).findViewById(R.id.bt_use).performClick();
        Await.until(() -> titles(0).size() == 1);
        assertEquals("1", String.valueOf(seeded.get(1).get("is_use")));
        assertEquals("抵用券 有效期至 2099-12-31", titles(0).get(0));
        RecyclerView usingList = (RecyclerView) page(1).findViewById(R.id.recycle_view);
        assertEquals(1, usingList.getAdapter().getItemCount());
    }
}
