package com.evrotia.bookv4.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import server.StandInServer;
import server.Store;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in calendar (opened from the store's sign-in button): the month with its signed days, today's sign-in
 * sent once, a make-up sign-in, the month's doll bought only with balance, and the task list.
 */
@RunWith(AppTestRunner.class)
public class AttendanceJobsTest {
    private Context app;
    private Store store;
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID; the Retrofit calls send it as imei and refuse a null one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        store = StandInServer.start().store();
        SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        for (String table : new String[]{"signs", "dolls", "prizes", "taskstates", "recharges", "gifts"}) {
            store.table(table).removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid"))));
        }
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private UserAttendanceActivity open() throws Exception {
        UserAttendanceActivity activity = Robolectric.buildActivity(UserAttendanceActivity.class,
                new Intent(app, UserAttendanceActivity.class)).setup().get();
        Await.until(() -> activity.findViewById(R.id.bt_sign).isEnabled() || text(activity.getWindow().getDecorView(), R.id.bt_sign)
                .equals(app.getString(R.string.had_signed)));
        return activity;
    }

    /** The calendar cell of a day of this month. */
    private View day(UserAttendanceActivity activity, int day) {
        GridView grid = (GridView) activity.findViewById(R.id.gv_calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text(cell, R.id.tv_attendance_date).equals(String.valueOf(day))) {
                return cell;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private long signs(String date) {
        return store.table("signs").stream()
                .filter(s -> SignIn.GGID.equals(String.valueOf(s.get("ggid"))) && date.equals(s.get("date"))).count();
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : GiftJobsTest.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void todaysSignInIsSentOnceAndShown() throws Exception {
        UserAttendanceActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertEquals(app.getString(R.string.sign_for_grains), text(root, R.id.bt_sign));
        assertEquals("3次", text(root, R.id.count_tv));
        assertEquals("0天", text(root, R.id.sign_tv));
        String offered = text(root, R.id.guli_tv);

        activity.findViewById(R.id.bt_sign).performClick();
        Await.until(() -> text(root, R.id.bt_sign).equals(app.getString(R.string.had_signed)));
        assertEquals(1, signs(today.toString()));
        assertEquals("1天", text(root, R.id.sign_tv));
        assertTrue(SharedPrefsHelper.getBoolean2(app, "task", SignIn.GGID + "_23"));
        assertEquals(1000, shadowOf(activity).getResultCode());
        int gift = ((Number) store.user(SignIn.GGID).get("doudou")).intValue();
        assertEquals(gift, shadowOf(activity).getResultIntent().getIntExtra("money_count", -1));
        assertEquals(app.getString(R.string.attend_sign_txt, String.valueOf(gift)), offered);
        assertFalse(activity.findViewById(R.id.bt_sign).isEnabled());

        // signed again from another opening: the server refuses it and says so
        UserAttendanceActivity again = open();
        assertEquals(app.getString(R.string.had_signed), text(again.getWindow().getDecorView(), R.id.bt_sign));
        again.findViewById(R.id.bt_sign).performClick();
        Await.until(() -> dialogText().contains(app.getString(R.string.attend_failed_4)));
        assertEquals(1, signs(today.toString()));
    }

    @Test
    public void aPastDayIsSignedWithAMakeUpSign() throws Exception {
        Assume.assumeTrue(today.getDayOfMonth() > 1);
        UserAttendanceActivity activity = open();
        View root = activity.getWindow().getDecorView();
        day(activity, 1).findViewById(R.id.content).performClick();
        String first = today.withDayOfMonth(1).toString();
        Await.until(() -> text(root, R.id.count_tv).equals("2次"));
        assertEquals(1, signs(first));
        assertEquals(0, ((Number) store.user(SignIn.GGID).get("doudou")).intValue());
    }

    @Test
    public void theMonthsDollIsBoughtOnlyWithBalance() throws Exception {
        UserAttendanceActivity activity = open();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.unsign_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_buy).performClick();
        Await.until(() -> dialogText().contains(app.getString(R.string.buy_doll_content)));
        assertTrue(store.table("dolls").stream().noneMatch(d -> SignIn.GGID.equals(String.valueOf(d.get("ggid")))));

        store.addBalance(SignIn.GGID, 500);
        activity.findViewById(R.id.unsign_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_buy).performClick();
        Await.until(() -> app.getString(R.string.doll_buy_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8次", text(root, R.id.count_tv));
        assertEquals(0, ((Number) store.user(SignIn.GGID).get("balance")).intValue());
        // with the doll, today is signed by itself
        Await.until(() -> signs(today.toString()) == 1);
    }

    @Test
    public void theTaskListShowsTheTasks() throws Exception {
        UserAttendanceActivity activity = open();
        LinearLayout tasks = (LinearLayout) activity.findViewById(R.id.layout_task);
        Await.until(() -> tasks.getChildCount() > 0);
        String shown = GiftJobsTest.texts(tasks);
        assertTrue(shown, shown.contains("推荐一本书"));
        activity.findViewById(R.id.tv_bottom).performClick();
        assertEquals(DailyTaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSignTaskIsDoneBySigningAndItsRewardClaimedOnce() throws Exception {
        UserAttendanceActivity activity = open();
        activity.findViewById(R.id.bt_sign).performClick();
        Await.until(() -> SharedPrefsHelper.getBoolean2(app, "task", SignIn.GGID + "_23"));
        int doudou = ((Number) store.user(SignIn.GGID).get("doudou")).intValue();

        activity.findViewById(R.id.tv_bottom).performClick();
        DailyTaskActivity tasks = Robolectric.buildActivity(DailyTaskActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout groups = (LinearLayout) tasks.findViewById(R.id.layout);
        Await.until(() -> groups.getChildCount() > 0);
        android.support.v7.widget.RecyclerView daily = (android.support.v7.widget.RecyclerView)
                groups.getChildAt(0).findViewById(R.id.recycle_view);
        assertEquals("每日签到", text(daily.getChildAt(0), R.id.title));
        assertEquals("领取奖励", text(daily.getChildAt(0), R.id.tv_state));

        daily.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(tasks).getNextStartedActivity();
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.bt_intro_read).performClick();
        Await.until(() -> shadowOf(detail).getResultCode() == android.app.Activity.RESULT_OK);
        assertEquals(doudou + 5, ((Number) store.user(SignIn.GGID).get("doudou")).intValue());

        // the same task claimed a second time: the server refuses and the button comes back
        TaskDetailActivity again = Robolectric.buildActivity(TaskDetailActivity.class, detailIntent).setup().get();
        again.findViewById(R.id.bt_intro_read).performClick();
        Await.until(() -> again.findViewById(R.id.bt_intro_read).isEnabled());
        assertEquals(doudou + 5, ((Number) store.user(SignIn.GGID).get("doudou")).intValue());
        assertEquals(app.getString(R.string.task_finish), text(again.getWindow().getDecorView(), R.id.bt_intro_read));
        assertEquals(1, store.table("prizes").stream().filter(p -> SignIn.GGID.equals(String.valueOf(p.get("ggid")))).count());
    }
}
