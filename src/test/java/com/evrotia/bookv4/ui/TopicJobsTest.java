package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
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
import java.util.HashMap;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.BookDetail;
import unnamed.FragmentsPagerAdapter;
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
        ShelfJobsTest.clearShelfFiles();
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
        Activity activity = open(TopicActivity.class, intent, "穿越小说聊起来");
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("第3期"));
        assertTrue(shown, shown.contains("推荐给大家"));

        activity.findViewById(R.id.rl_public_bt).performClick();
        Intent started = startedFrom(activity);
        assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(FragmentTopicDiscuss.TYPE, -1));
        assertNotNull(started.getSerializableExtra("topic"));
    }

    @Test
    public void topicsHomeListsTheTopicsTheUserJoined() throws Exception {
        SignIn.as(app, "10001");
        Intent intent = new Intent(app, TopicActivity.class);
        intent.putExtra("type", 0);
        Activity activity = open(TopicActivity.class, intent, "穿越小说聊起来");
        ListView joined = (ListView) activity.findViewById(R.id.lv_my_join_topics);
        Await.until(() -> texts(joined).contains("凤临天下|穿越小说聊起来"));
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

    @Test
    public void theTopicsBookIsCollectedAndRead() throws Exception {
        Activity detail = openTopicFromHistory(2);
        View recommend = detail.findViewById(R.id.recommend);
        TextView collect = (TextView) recommend.findViewById(R.id.topic_pulg_collect);
        assertEquals(app.getString(R.string.intro_book_add_to_bookself), collect.getText().toString());
        collect.performClick();
        assertEquals(app.getString(R.string.book_had_collected), collect.getText().toString());

        recommend.findViewById(R.id.topic_pulg_read).performClick();
        Intent read = startedFrom(detail);
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, ((BookDetail) read.getSerializableExtra("bookInfo")).BookId);
    }

    @Test
    public void aBookTopicsCommentsArePagedPastTheFifth() throws Exception {
        for (int i = 1; i <= 6; i++) {
            store.table("comments").add(new HashMap<>(Map.of("id", "90" + i, "topic_id", "2", "reply_to", "", "ggid", "10003",
                    "content", MINE + "，第" + i + "条", "add_time", "2026-11-0" + (7 - i) + " 08:00:00")));
        }
        Activity topics = open(BookReadTopicActivity.class, new Intent(app, BookReadTopicActivity.class)
                .putExtra("bookInfo", ReaderJobsTest.book(1, "青云仙途")), "求更新！");
        ListView list = (ListView) topics.findViewById(R.id.lv_discuss);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains("求更新！")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Activity comments = open(CommentActivity.class, startedFrom(topics), MINE + "，第1条");
        ListView rows = (ListView) comments.findViewById(R.id.lv_comment);
        assertEquals(7, rows.getAdapter().getCount());

        // the user drags the list up to its footer
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, actions[step], rows.getWidth() / 2f, rows.getHeight() * (0.9f - step * 0.25f), 0));
        }
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getAdapter().getCount() == 8;
        });
        assertTrue(texts(rows.getAdapter().getView(6, null, rows)).contains(MINE + "，第6条"));
    }

    private Activity publish(Intent intent) throws Exception {
        return Robolectric.buildActivity(TopicPublishActivity.class, intent).setup().get();
    }

    @Test
    public void aReplyToATopicReviewIsPublishedFromTheMessageEntry() throws Exception {
        SignIn.as(app, "10001");
        Intent intent = new Intent(app, TopicPublishActivity.class);
        intent.putExtra("flag", 3);
        intent.putExtra("topicId", "1");
        intent.putExtra("reviewId", "1");
        Activity activity = publish(intent);
        type(activity, R.id.ed_discuss_topic, MINE + "，同意");
        activity.findViewById(R.id.bt_topic_submit).performClick();

        Await.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(store.table("reviews").stream().anyMatch(r -> (MINE + "，同意").equals(r.get("content"))
                && "1".equals(String.valueOf(r.get("upid")))));
    }

    @Test
    public void anEmptyPublishIsRefusedAndWithoutSignInTheLoginOpens() throws Exception {
        SharedPrefsHelper.putString(app, "ggid", "");
        Intent intent = new Intent(app, TopicPublishActivity.class);
        intent.putExtra("flag", 3);
        intent.putExtra("topicId", "1");
        Activity activity = publish(intent);
        activity.findViewById(R.id.bt_topic_submit).performClick();
        assertEquals(app.getString(R.string.send_topic_word_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.ed_discuss_topic, MINE + "，同意");
        activity.findViewById(R.id.bt_topic_submit).performClick();
        assertEquals(UserLoginActivity.class.getName(), startedFrom(activity).getComponent().getClassName());
    }

    @Test
    public void aCircleTopicIsLikedOpenedAndAReplyWrittenThereIsListed() throws Exception {
        SignIn.as(app, "10001");
        Activity circle = open(TopicCircleActivity.class, new Intent(app, TopicCircleActivity.class), "你心中最强的玄幻主角是谁");
        ViewGroup rows = (ViewGroup) circle.findViewById(R.id.my_listview);
        View row = rows.getChildAt(2);
        assertTrue(texts(row).contains("你心中最强的玄幻主角是谁"));
        row.findViewById(R.id.lo_item_zan).performClick();
        Await.until(() -> "1".equals(((TextView) row.findViewById(R.id.tv_item_zan)).getText().toString()));
        assertTrue(((java.util.List<?>) store.table("topics").get(0).get("praises")).contains("10001"));

        row.findViewById(R.id.layout_item).performClick();
        Intent intent = startedFrom(circle);
        assertEquals(1, intent.getIntExtra("topicId", 0));
        Activity ring = open(TopicRingActivity.class, intent, "林风，从杂役到仙门");
        assertTrue(texts(ring.getWindow().getDecorView()).contains("青云仙途"));

        ring.findViewById(R.id.bt_send).performClick();
        Intent replyIntent = startedFrom(ring);
        assertEquals(CommentReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
        Activity reply = Robolectric.buildActivity(CommentReplyActivity.class, replyIntent).setup().get();
        reply.findViewById(R.id.bt_send).performClick();
        assertEquals(app.getString(R.string.reply_empty), ShadowToast.getTextOfLatestToast());

        type(reply, R.id.et_reply, MINE + "，主角林风");
        reply.findViewById(R.id.bt_send).performClick();
        Await.until(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        shadowOf(ring).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertTrue(texts(ring.findViewById(R.id.my_listview)).contains(MINE + "，主角林风"));
    }

    @Test
    public void aSmileyGoesIntoTheInputOfEachScreenThatHostsTheExpressionPanel() throws Exception {
        Intent intent = new Intent(app, CommentReplyActivity.class);
        intent.putExtra("topicId", 1);
        FragmentActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
        pickSmiley(reply.getSupportFragmentManager().findFragmentById(R.id.expression_frame));
        assertEquals("[1]", ((EditText) reply.findViewById(R.id.et_reply)).getText().toString());

        Intent publish = new Intent(app, TopicPublishActivity.class);
        publish.putExtra("flag", 3);
        FragmentActivity topicPublish = (FragmentActivity) publish(publish);
        topicPublish.findViewById(R.id.iv_expression).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) topicPublish.findViewById(R.id.viewpager);
        pickSmiley(((FragmentsPagerAdapter) pager.getAdapter()).getItem(0));
        assertEquals("[1]", ((EditText) topicPublish.findViewById(R.id.ed_discuss_topic)).getText().toString());
    }

    private void pickSmiley(Fragment expression) {
        GridView grid = (GridView) expression.getView().findViewById(R.id.gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }
}
