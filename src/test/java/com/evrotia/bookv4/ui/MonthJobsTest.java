package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import unnamed.BookDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Monthly packages: the package area, one package's books, its order (refused with no balance, done after a
 * test's own addBalance), the books put on the shelf, and my packages whose books open in the reader.
 */
@RunWith(AppTestRunner.class)
public class MonthJobsTest {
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
        store.table("areabuys").removeIf(b -> SignIn.GGID.equals(String.valueOf(b.get("ggid"))));
        store.table("shelves").removeIf(b -> SignIn.GGID.equals(String.valueOf(b.get("ggid"))));
        store.table("recharges").removeIf(b -> SignIn.GGID.equals(String.valueOf(b.get("ggid"))));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Map<String, Object> area(String id) {
        return store.table("areas").stream().filter(a -> id.equals(String.valueOf(a.get("area_id")))).findFirst().get();
    }

    /** The area list as the boutique page opens it; a tap on the past package opens its detail. */
    private Intent openPastPackage() throws Exception {
        MonthAreaActivity areaActivity = Robolectric.buildActivity(MonthAreaActivity.class,
                new Intent(app, MonthAreaActivity.class)).setup().get();
        LinearLayout others = (LinearLayout) areaActivity.findViewById(R.id.online_month);
        Await.until(() -> others.getChildCount() > 0);
        assertEquals(1, others.getChildCount());
        assertEquals("往期精选", text(others.getChildAt(0), R.id.title1));
        assertEquals("往期包月好书合集", text(others.getChildAt(0), R.id.detail1));
        View thisMonth = areaActivity.findViewById(R.id.month_now);
        assertEquals("玄幻包月", text(thisMonth, R.id.title1));
        others.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent detail = shadowOf(areaActivity).getNextStartedActivity();
        assertEquals(MonthDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    private MonthDetailActivity openDetail(Intent intent) throws Exception {
        MonthDetailActivity detail = Robolectric.buildActivity(MonthDetailActivity.class, intent).setup().get();
        LinearLayout books = (LinearLayout) detail.findViewById(R.id.book_list_layout);
        Await.until(() -> books.getChildCount() == 2);
        return detail;
    }

    private MonthOrderActivity openOrder(Intent intent) throws Exception {
        MonthOrderActivity order = Robolectric.buildActivity(MonthOrderActivity.class, intent).setup().get();
        Await.until(() -> order.findViewById(R.id.pb_order).getVisibility() == View.GONE);
        return order;
    }

    @Test
    public void aPackageShowsItsBooksAndItsOrderIsRefusedWithNoBalance() throws Exception {
        MonthDetailActivity detail = openDetail(openPastPackage());
        View head = detail.findViewById(R.id.month_detail);
        assertEquals("往期精选", text(head, R.id.title1));
        LinearLayout books = (LinearLayout) detail.findViewById(R.id.book_list_layout);
        for (int i = 0; i < 2; i++) {
            Object id = ((java.util.List<?>) area("3").get("books")).get(i);
            Map<String, Object> book = store.table("books").stream()
                    .filter(b -> String.valueOf(b.get("BookId")).equals(String.valueOf(id))).findFirst().get();
            assertEquals(book.get("BookName"), text(books.getChildAt(i), R.id.tv_index_name));
        }

        detail.findViewById(R.id.bt_buy_now).performClick();
        Intent orderIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MonthOrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        MonthOrderActivity order = openOrder(orderIntent);
        assertEquals(View.VISIBLE, order.findViewById(R.id.two_layout).getVisibility());
        assertEquals(app.getString(R.string.offline_pay_tip), text(order.getWindow().getDecorView(), R.id.btn_order));

        order.findViewById(R.id.btn_order).performClick();
        Intent web = shadowOf(order).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(4, web.getIntExtra("pageid", 0));
        assertTrue(order.isFinishing());
        assertTrue(store.table("areabuys").stream().noneMatch(b -> SignIn.GGID.equals(String.valueOf(b.get("ggid")))));
    }

    @Test
    public void withBalanceThePackageIsBoughtShelvedAndListedUnderMyPackages() throws Exception {
        store.addBalance(SignIn.GGID, 2000);
        Intent detailIntent = openPastPackage();
        MonthDetailActivity detail = openDetail(detailIntent);
        detail.findViewById(R.id.bt_buy_now).performClick();
        Intent orderIntent = shadowOf(detail).getNextStartedActivity();
        MonthOrderActivity order = openOrder(orderIntent);
        assertEquals(View.VISIBLE, order.findViewById(R.id.three_layout).getVisibility());
        assertEquals(app.getString(R.string.month_confir), text(order.getWindow().getDecorView(), R.id.btn_order));

        order.findViewById(R.id.btn_order).performClick();
        Await.until(order::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertEquals(1200, ((Number) store.user(SignIn.GGID).get("balance")).intValue());

        // back on the detail: bought, and the tip offers to put the package's books on the shelf
        shadowOf(detail).receiveResult(orderIntent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.had_buy), text(detail.getWindow().getDecorView(), R.id.bt_buy_now));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().findViewById(R.id.button_ok).performClick();
        Await.until(() -> store.table("shelves").stream().filter(s -> SignIn.GGID.equals(String.valueOf(s.get("ggid")))).count() == 2);

        MyMonthAreaActivity mine = Robolectric.buildActivity(MyMonthAreaActivity.class,
                new Intent(app, MyMonthAreaActivity.class)).setup().get();
        LinearLayout list = (LinearLayout) mine.findViewById(R.id.book_list_layout);
        Await.until(() -> list.getChildCount() > 0);
        assertEquals("往期精选", text(list.getChildAt(0), R.id.title1));
        AdapterView<?> grid = (AdapterView<?>) list.getChildAt(0).findViewById(R.id.gr_bookself);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, (ViewGroup) grid), 0, 0);
        Intent[] read = new Intent[1];
        Await.until(() -> (read[0] = shadowOf(mine).getNextStartedActivity()) != null);
        assertEquals(BookReadActivity.class.getName(), read[0].getComponent().getClassName());
        assertEquals(3, ((BookDetail) read[0].getSerializableExtra("bookInfo")).BookId);
    }
}
