package unnamed;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CommonDialog's kinds as the screens open them: what each shows and what its buttons call back.
 */
@RunWith(AppTestRunner.class)
public class CommonDialogTest {
    private Activity activity;
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = StandInServer.start().store();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CommonDialog open(CommonDialog dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(CommonDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void twoButtonDialogShowsItsTextsAndCallsBackConfirmOrCancel() {
        List<Integer> clicks = new ArrayList<>();
        CommonDialog dialog = open(new CommonDialog(activity, android.R.style.Theme_Dialog,
                CommonDialog.DIALOG_TEXT_TWO_TEXT_BUTTON, "退出", "确定要退出吗？", "退出", "再看看", which -> clicks.add(which)));
        assertEquals("退出", text(dialog, R.id.tv_dialog3_title));
        assertEquals("确定要退出吗？", text(dialog, R.id.tv_dialog3_content));
        assertEquals("再看看", text(dialog, R.id.bt_dialog3_canel));

        dialog.findViewById(R.id.bt_dialog3_confirm).performClick();
        assertEquals(CommonDialog.DIALOG_CONFIRM, (int) clicks.get(0));
        assertFalse(dialog.isShowing());

        dialog = open(new CommonDialog(activity, android.R.style.Theme_Dialog,
                CommonDialog.DIALOG_TEXT_TWO_TEXT_BUTTON, "退出", "确定要退出吗？", "退出", "再看看", which -> clicks.add(which)));
        dialog.findViewById(R.id.bt_dialog3_canel).performClick();
        assertEquals(CommonDialog.DIALOG_CANCEL, (int) clicks.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogAddsADotEachSecond() {
        CommonDialog dialog = open(new CommonDialog(activity, android.R.style.Theme_Dialog,
                CommonDialog.DIALOG_LOADING, "正在获取"));
        assertEquals("正在获取", text(dialog, R.id.tv_loading));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("正在获取...", text(dialog, R.id.tv_loading));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("正在获取", text(dialog, R.id.tv_loading));
        dialog.dismiss();
    }

    @Test
    public void attendTipDialogShowsTheServersNotice() throws Exception {
        CommonDialog dialog = open(new CommonDialog(activity, android.R.style.Theme_Dialog,
                CommonDialog.DIALOG_ATTEND_TIP, "签到规则", ""));
        assertEquals("签到规则", text(dialog, R.id.tv_dialog_title));
        Await.until(() -> dialog.findViewById(R.id.pb_attendance).getVisibility() == View.GONE);
        assertTrue(text(dialog, R.id.dialog_content).startsWith("每日签到送"));
    }

    @Test
    public void buyDialogShowsTheUsersCouponAndPassesTheDiscountChoice() throws Exception {
        SharedPrefsHelper.putString3(activity, "ggid", "10001");
        List<Object[]> buys = new ArrayList<>();
        CommonDialog dialog = open(new CommonDialog(activity, android.R.style.Theme_Dialog,
                CommonDialog.DIALOG_BUY_DOLL, "", "", "", "", (coupon, canCoupon) -> buys.add(new Object[]{coupon, canCoupon})));
        Await.until(() -> dialog.findViewById(R.id.coupon_layout).getVisibility() == View.VISIBLE);

        dialog.findViewById(R.id.bt_select).performClick();
        assertEquals("450充值谷粒", text(dialog, R.id.text_tip2));
        dialog.findViewById(R.id.bt_select).performClick();
        assertEquals("500充值谷粒", text(dialog, R.id.text_tip2));
        dialog.findViewById(R.id.bt_select).performClick();
        dialog.findViewById(R.id.bt_buy).performClick();

        Coupon coupon = (Coupon) buys.get(0)[0];
        assertEquals("抵用券 5书币抵用券", coupon.name);
        assertEquals(Boolean.TRUE, buys.get(0)[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signSuccessDialogShowsARecommendedBookAndOpensIt() throws Exception {
        SharedPrefsHelper.putString3(activity, "ggid", "10001");
        List<BookDetail> opened = new ArrayList<>();
        CommonDialog dialog = open(new CommonDialog(activity, android.R.style.Theme_Dialog,
                CommonDialog.DIALOG_SIGN_SUCCESS, "5豆豆", opened::add));
        assertEquals("签到成功，获得5豆豆", text(dialog, R.id.tv_title));
        Await.until(() -> !text(dialog, R.id.tv_index_name).isEmpty());

        String name = text(dialog, R.id.tv_index_name);
        Map<String, Object> book = store.table("books").stream().filter(b -> name.equals(b.get("BookName"))).findFirst().get();
        assertEquals(book.get("Author"), text(dialog, R.id.tv_index_type));
        dialog.findViewById(R.id.lo_layout).performClick();
        assertEquals(name, opened.get(0).BookName);
        assertFalse(dialog.isShowing());
    }
}
