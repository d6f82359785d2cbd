package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.DailyTaskInfo;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day's tasks against the stand-in server's tasks (stubs/server/data/tasks.json), and the claim of one.
 */
@RunWith(AppTestRunner.class)
public class DailyTaskActivityTest {
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
    }

    /** A user of this test's own in the stand-in server's store, logged in. */
    private void logIn(String ggid) {
        if (store.user(ggid) == null) {
            Map<String, Object> user = new HashMap<>();
            user.put("ggid", ggid);
            user.put("doudou", 0);
            user.put("balance", 0);
            store.table("users").add(user);
        }
        SharedPrefsHelper.putString(app, "ggid", ggid);
    }

    private void signToday(String ggid) {
        Map<String, Object> sign = new HashMap<>();
        sign.put("ggid", ggid);
        sign.put("date", LocalDate.now().toString());
        store.table("signs").add(sign);
    }

    /** Opens the list as FragmentUserCenter does and waits for the task groups. */
    private DailyTaskActivity openList() throws Exception {
        DailyTaskActivity activity = Robolectric.buildActivity(DailyTaskActivity.class,
                new Intent(app, DailyTaskActivity.class)).setup().get();
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout);
        Await.until(() -> layout.getChildCount() > 0);
        return activity;
    }

    private RecyclerView group(Activity activity, int i) {
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout);
        return (RecyclerView) layout.getChildAt(i).findViewById(R.id.recycle_view);
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDaysTasksWithTheirProgress() throws Exception {
        logIn("20102");
        signToday("20102");
        DailyTaskActivity activity = openList();

        List<Map<String, Object>> daily = new ArrayList<>();
        for (Map<String, Object> t : store.table("tasks")) {
            if (((Number) t.get("group")).intValue() == 0) {
                daily.add(t);
            }
        }
        RecyclerView first = group(activity, 0);
        assertEquals(daily.size(), first.getChildCount());
        for (int i = 0; i < daily.size(); i++) {
            View item = first.getChildAt(i);
            boolean signTask = "sign".equals(daily.get(i).get("condition"));
            assertEquals(daily.get(i).get("title"), text(item, R.id.title));
            assertEquals(daily.get(i).get("text"), text(item, R.id.content));
            assertEquals(signTask ? "领取奖励" : "进行中", text(item, R.id.tv_state));
            ProgressBar progress = (ProgressBar) item.findViewById(R.id.progress);
            assertEquals(1, progress.getMax());
            assertEquals(signTask ? 1 : 0, progress.getProgress());
        }
        // the server's finished task is kept as done in the prefs
        assertTrue(SharedPrefsHelper.getBoolean2(app, "task", "20102_23"));
    }

    @Test
    public void aTaskDoneOnThePhoneShowsFinishedAndIsReported() throws Exception {
        logIn("20103");
        SharedPrefsHelper.putBoolean2(app, "task", "20103_21", true);
        DailyTaskActivity activity = openList();

        RecyclerView first = group(activity, 0);
        List<String> states = new ArrayList<>();
        for (int i = 0; i < first.getChildCount(); i++) {
            states.add(text(first.getChildAt(i), R.id.title) + " " + text(first.getChildAt(i), R.id.tv_state));
        }
        assertTrue(states.contains("推荐一本书 领取奖励"));
        Await.until(() -> store.table("taskstates").stream()
                .anyMatch(s -> "20103".equals(s.get("ggid")) && "21|0".equals(s.get("data"))));
    }

    @Test
    public void aClickOpensTheTaskAndItsClaimTakesItOffTheList() throws Exception {
        logIn("20101");
        signToday("20101");
        DailyTaskActivity activity = openList();
        RecyclerView first = group(activity, 0);
        int count = first.getChildCount();
        int position = -1;
        for (int i = 0; i < count; i++) {
            if (text(first.getChildAt(i), R.id.tv_state).equals("领取奖励")) {
                position = i;
            }
        }
        first.getChildAt(position).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("index", -1));
        assertEquals(position, opened.getIntExtra("position", -1));
        DailyTaskInfo task = (DailyTaskInfo) opened.getSerializableExtra("task");
        assertEquals(23, task.id);

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, opened).setup().get();
        assertEquals(task.title, ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(task.text, ((TextView) detail.findViewById(R.id.tv_num)).getText().toString());
        Button claim = (Button) detail.findViewById(R.id.bt_intro_read);
        assertEquals(app.getString(R.string.task_finish), claim.getText().toString());
        int doudou = ((Number) store.user("20101").get("doudou")).intValue();

        claim.performClick();
        Await.until(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertEquals(app.getString(R.string.task_receive), claim.getText().toString());
        assertFalse(claim.isEnabled());
        assertEquals(doudou + 5, ((Number) store.user("20101").get("doudou")).intValue());
        assertTrue(store.table("prizes").stream()
                .anyMatch(p -> "20101".equals(p.get("ggid")) && "23".equals(String.valueOf(p.get("taskid")))));

        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(count - 1, first.getChildCount());
    }
}
