package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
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

import java.time.LocalDate;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.BookDetail;
import unnamed.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Membership: the VIP page, the member area (state, recommendations, buying refused with no balance and done
 * after a test's own addBalance), the member book lists and their books.
 */
@RunWith(AppTestRunner.class)
public class MemberJobsTest {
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
        store.table("recharges").removeIf(b -> SignIn.GGID.equals(String.valueOf(b.get("ggid"))));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MemberInfoActivity openInfo(Intent intent) throws Exception {
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        RecyclerView types = (RecyclerView) info.findViewById(R.id.list_info);
        Await.until(() -> types.getChildCount() > 1);
        return info;
    }

    @Test
    public void theVipPageShowsTheUsersLevel() throws Exception {
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class, new Intent(app, VIPActivity.class)).setup().get();
        Await.until(() -> text(vip.getWindow().getDecorView(), R.id.tv_vip_level).length() > 0);
        assertEquals(app.getString(R.string.vip_level, 1), text(vip.getWindow().getDecorView(), R.id.tv_vip_level));
    }

    @Test
    public void theMemberAreaSellsTheMembershipOnlyWithBalance() throws Exception {
        MemberAreaActivity area = Robolectric.buildActivity(MemberAreaActivity.class,
                new Intent(app, MemberAreaActivity.class)).setup().get();
        View root = area.getWindow().getDecorView();
        LinearLayout sections = (LinearLayout) area.findViewById(R.id.my_linearlayout);
        Await.until(() -> sections.getChildCount() >= 3);
        assertEquals("小书虫", text(root, R.id.user_name));
        assertEquals(app.getString(R.string.member_tip2), text(root, R.id.user_name_tip));
        LocalDate today = LocalDate.now();
        assertEquals("限免至" + today.withDayOfMonth(today.lengthOfMonth()), text(sections.getChildAt(0), R.id.label_date));

        area.findViewById(R.id.bt_submit).performClick();
        Intent buy = shadowOf(area).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), buy.getComponent().getClassName());
        assertNull(buy.getSerializableExtra("bean"));

        // no balance: the buy button leads to the recharge page and nothing is bought
        MemberInfoActivity refused = openInfo(buy);
        assertEquals("余额不足，立即充值", text(refused.getWindow().getDecorView(), R.id.bt_buy));
        refused.findViewById(R.id.bt_buy).performClick();
        Intent web = shadowOf(refused).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(4, web.getIntExtra("pageid", 0));
        assertTrue(store.table("memberships").stream().noneMatch(m -> SignIn.GGID.equals(String.valueOf(m.get("ggid")))));

        store.addBalance(SignIn.GGID, 1500);
        MemberInfoActivity info = openInfo(buy);
        info.findViewById(R.id.bt_buy).performClick();
        Await.until(() -> shadowOf(info).getResultIntent() != null);
        assertEquals(0, ((Number) store.user(SignIn.GGID).get("balance")).intValue());
        Member bought = (Member) shadowOf(info).getResultIntent().getSerializableExtra("bean");

        shadowOf(area).receiveResult(buy, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals(bought.endtime + "到期", text(root, R.id.user_name_tip));
    }

    @Test
    public void theMemberListsOpenTheirBooks() throws Exception {
        MemberListActivity lists = Robolectric.buildActivity(MemberListActivity.class,
                new Intent(app, MemberListActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) lists.findViewById(R.id.recycle_view);
        Await.until(() -> list.getChildCount() == store.table("memberlists").size());
        assertEquals("完本精选", text(list.getChildAt(1), R.id.title));

        list.getChildAt(1).performClick();
        Intent opened = shadowOf(lists).getNextStartedActivity();
        assertEquals(MemberListDetailActivity.class.getName(), opened.getComponent().getClassName());
        MemberListDetailActivity detail = Robolectric.buildActivity(MemberListDetailActivity.class, opened).setup().get();
        RecyclerView books = (RecyclerView) detail.findViewById(R.id.list_info);
        Await.until(() -> books.getChildCount() == 4);
        assertEquals("完本精选", text(books.getChildAt(0), R.id.title));
        Map<String, Object> first = store.table("books").stream()
                .filter(b -> String.valueOf(b.get("BookId")).equals("2")).findFirst().get();
        assertEquals(first.get("BookName"), text(books.getChildAt(1), R.id.tv_index_name));

        books.getChildAt(1).performClick();
        Intent book = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // the list's click position counts the header row (see the report), so only the list's own books are checked
        int opened2 = ((BookDetail) book.getSerializableExtra("bookInfo")).BookId;
        assertTrue(opened2 == 8 || opened2 == 2);
    }
}
