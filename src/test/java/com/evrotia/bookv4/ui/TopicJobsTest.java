package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StandInServer;
import server.Store;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic jobs: the topics home, one topic's discussion, past topics and the publish screen, each opened as its
 * caller opens it, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class TopicJobsTest {
    private static final String MINE = "这本书我读了三遍";
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
    }

    @After
    public void tearDown() {
        store.table("reviews").removeIf(row -> String.valueOf(row.get("content")).startsWith(MINE));
        store.table("comments").removeIf(row -> String.valueOf(row.get("content")).startsWith(MINE));
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent, String shown) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(activity.getWindow().getDecorView()).contains(shown);
        });
        return activity;
    }

    /** Types into a field as a user does: the field is tapped (it holds the focus) and the text entered. */
    static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private Intent startedFrom(Activity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private Activity openTopicFromHistory(int row) throws Exception {
        Activity history = open(TopicHistoryActivity.class, new Intent(app, TopicHistoryActivity.class), "第3期");
        ListView list = (ListView) history.findViewById(R.id.history_list);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = startedFrom(history);
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        return open(TopicDetailActivity.class, intent, "林风，从杂役到仙门");
    }

    @Test
    public void topicsHomeShowsTheHeadTopicAndItsButtonOpensTheDiscussion() throws Exception {
        Intent intent = new Intent(app, TopicActivity.class);
        intent.putExtra("type", 0);
        Activity activity = open(TopicActivity.class, intent, "第3期");
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("推荐给大家"));
        assertTrue(shown, shown.contains("穿越小说聊起来"));

        activity.findViewById(R.id.rl_public_bt).performClick();
        Intent started = startedFrom(activity);
        assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(FragmentTopicDiscuss.TYPE, -1));
        assertNotNull(started.getSerializableExtra("topic"));
    }

    @Test
    public void pastTopicsAreListedAndOneOpensWithItsReplies() throws Exception {
        Activity detail = openTopicFromHistory(2);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("第1期"));
        assertTrue(shown, shown.contains("青云仙途"));
    }

    @Test
    public void aReplyPostedIsStoredAndListed() throws Exception {
        SignIn.as(app, "10001");
        Activity detail = openTopicFromHistory(2);
        type(detail, R.id.ed_topic, MINE + "，值得");
        detail.findViewById(R.id.bt_send).performClick();

        Await.until(() -> texts(detail.findViewById(R.id.my_listview)).contains(MINE));
        assertEquals("", ((EditText) detail.findViewById(R.id.ed_topic)).getText().toString());
        assertTrue(store.table("reviews").stream().anyMatch(r -> (MINE + "，值得").equals(r.get("content"))
                && "10001".equals(r.get("ggid"))));
    }

    @Test
    public void aReplyShorterThanFiveIsRefused() throws Exception {
        SignIn.as(app, "10001");
        Activity detail = openTopicFromHistory(2);
        int before = store.table("reviews").size();
        type(detail, R.id.ed_topic, "好");
        detail.findViewById(R.id.bt_send).performClick();

        assertEquals(app.getString(R.string.send_topic_word_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.table("reviews").size());
    }
}
