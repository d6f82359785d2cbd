package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The membership purchase screen, opened from the member area with or without the user's membership (extra bean).
 */
@RunWith(AppTestRunner.class)
public class MemberInfoActivityTest {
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

    private MemberInfoActivity open(Member member) throws Exception {
        Intent intent = new Intent(app, MemberInfoActivity.class);
        if (member != null) {
            intent.putExtra("bean", member);
        }
        MemberInfoActivity activity = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_info);
        Await.until(() -> list.getChildCount() > 1);
        return activity;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTypesAndBuysTheMembership() throws Exception {
        user.put("balance", 2000);
        MemberInfoActivity activity = open(null);
        assertEquals("暂未开通", text(activity, R.id.user_name_tip));
        assertEquals("小书虫", text(activity, R.id.user_name));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_info);
        assertEquals(store.table("membertypes").size() + 1, list.getChildCount());
        assertEquals("月度会员", ((TextView) list.getChildAt(0).findViewById(R.id.ori_price)).getText().toString());
        assertEquals("15元", ((TextView) list.getChildAt(0).findViewById(R.id.now_price)).getText().toString());
        assertEquals("需支付1500谷粒", text(activity, R.id.text2));
        assertEquals("账户余额：2000谷粒", text(activity, R.id.text3));

        activity.findViewById(R.id.bt_buy).performClick();
        Await.until(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Member bought = (Member) shadowOf(activity).getResultIntent().getSerializableExtra("bean");
        Map<String, Object> membership = store.table("memberships").stream()
                .filter(m -> SignIn.GGID.equals(String.valueOf(m.get("ggid")))).findFirst().get();
        assertEquals(membership.get("endtime"), bought.endtime);
        assertEquals(bought.endtime + "到期", text(activity, R.id.user_name_tip));
        assertEquals(500, ((Number) user.get("balance")).intValue());
    }

    @Test
    public void aMemberSeesTheRenewalPrices() throws Exception {
        user.put("balance", 2000);
        Member member = new Member();
        member.endtime = "2027-01-01 00:00:00";
        MemberInfoActivity activity = open(member);
        assertEquals("2027-01-01 00:00:00到期", text(activity, R.id.user_name_tip));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_info);
        assertEquals("12元", ((TextView) list.getChildAt(0).findViewById(R.id.now_price)).getText().toString());
        assertEquals("需支付1200谷粒", text(activity, R.id.text2));
    }

    @Test
    public void choosingATypeTooDearLeadsToTheRecharge() throws Exception {
        user.put("balance", 2000);
        MemberInfoActivity activity = open(null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_info);
        list.getChildAt(1).performClick();
        assertEquals("余额不足，立即充值", text(activity, R.id.bt_buy));
        assertEquals("需支付4000谷粒", text(activity, R.id.text2));

        activity.findViewById(R.id.bt_buy).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("pageid", 0));
        assertNull(shadowOf(activity).getResultIntent());
    }
}
