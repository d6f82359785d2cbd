package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.SharedPrefsHelper;

import static com.evrotia.bookv4.ui.BookDetailJobsTest.book;
import static com.evrotia.bookv4.ui.BookDetailJobsTest.texts;
import static com.evrotia.bookv4.ui.BookDetailJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's reward and recommend-ticket screen (as ReadMenuController opens it: bookId, bookInfo, type), the
 * end-of-book page (bookid, bookInfo) and the book's topics from the reader (bookInfo), for a signed-in reader whose
 * balance starts at zero.
 */
@RunWith(AppTestRunner.class)
public class RewardJobsTest {
    private Context app;
    private Store store;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        user = SignIn.newUser(store);
        user.put("recommend", 1);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        for (String table : new String[]{"recharges", "rewards", "votes", "booktopics", "history"}) {
            store.table(table).removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid"))));
        }
    }

    private RewardActivity reward(int type) throws Exception {
        Intent intent = new Intent(app, RewardActivity.class).putExtra("bookId", 1)
                .putExtra("bookInfo", book(1, "青云仙途")).putExtra("type", type);
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        TextView tickets = (TextView) activity.findViewById(R.id.commend_num);
        Await.until(() -> tickets.getText().toString().contains("1"));
        return activity;
    }

    private int balance() {
        return ((Number) user.get("balance")).intValue();
    }

    private Dialog dialogShowing(String text) throws Exception {
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rewardWithNoBalanceIsRefusedAndLeadsToRecharge() throws Exception {
        RewardActivity activity = reward(0);
        activity.findViewById(R.id.bt_reward_submit).performClick();
        Dialog refused = dialogShowing(app.getString(R.string.reward_nomoney_failed));
        assertEquals(0, store.table("rewards").stream().filter(r -> SignIn.GGID.equals(r.get("ggid"))).count());

        refused.findViewById(R.id.bt_dialog3_confirm).performClick();
        Intent recharge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(4, recharge.getIntExtra("pageid", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardAfterRechargeGoesThroughAndTheBalanceDrops() throws Exception {
        store.addBalance(SignIn.GGID, 1000);
        RewardActivity activity = reward(0);
        activity.findViewById(R.id.bt_reward_2).performClick();
        activity.findViewById(R.id.bt_reward_submit).performClick();
        Await.until(() -> balance() == 800);
        assertTrue(store.table("rewards").stream().anyMatch(r -> SignIn.GGID.equals(r.get("ggid"))
                && Integer.valueOf(200).equals(r.get("guli"))));
        Await.until(() -> SharedPrefsHelper.getBoolean2(app, "task", SignIn.GGID + "_19"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void recommendTicketIsCastThenRefusedWhenNoneIsLeft() throws Exception {
        RewardActivity activity = reward(1);
        activity.findViewById(R.id.rb_commend_1).performClick();
        activity.findViewById(R.id.bt_reward_submit).performClick();
        Await.until(() -> String.format(app.getString(R.string.recommend_true), "0").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.table("votes").stream().filter(v -> SignIn.GGID.equals(v.get("ggid"))).count());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(!activity.findViewById(R.id.rb_commend_1).isEnabled());

        activity.findViewById(R.id.bt_reward_submit).performClick();
        Await.until(() -> app.getString(R.string.no_commend).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.table("votes").stream().filter(v -> SignIn.GGID.equals(v.get("ggid"))).count());
    }

    private ReadLastActivity readLast() throws Exception {
        Intent intent = new Intent(app, ReadLastActivity.class).putExtra("bookid", 1)
                .putExtra("bookInfo", book(1, "青云仙途"));
        return Robolectric.buildActivity(ReadLastActivity.class, intent).setup().get();
    }

    @Test
    public void readLastRewardIsRefusedWithNoBalanceAndGoesThroughAfterRecharge() throws Exception {
        ReadLastActivity activity = readLast();
        activity.findViewById(R.id.bt_reward_submit).performClick();
        dialogShowing(app.getString(R.string.reward_nomoney_failed));
        assertEquals(0, balance());

        store.addBalance(SignIn.GGID, 600);
        activity.findViewById(R.id.bt_reward_2).performClick();
        activity.findViewById(R.id.bt_reward_submit).performClick();
        Await.until(() -> balance() == 100);
        assertTrue(store.table("rewards").stream().anyMatch(r -> SignIn.GGID.equals(r.get("ggid"))
                && Integer.valueOf(500).equals(r.get("guli"))));
    }

    @Test
    public void readLastGuessedBookOpensItsDetail() throws Exception {
        Map<String, Object> read = new java.util.HashMap<>();
        read.put("ggid", SignIn.GGID);
        read.put("book_id", 1);
        store.table("history").add(read);
        ReadLastActivity activity = readLast();
        TextView first = (TextView) activity.findViewById(R.id.tv_guess_book_2);
        Await.until(() -> first.getText().length() > 0);
        String name = first.getText().toString();
        activity.findViewById(R.id.iv_guess_book_2).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("readLast", open.getStringExtra("readLast"));
        assertEquals(name, ((unnamed.BookDetail) open.getSerializableExtra("bookInfo")).BookName);
    }

    @Test
    public void bookTopicsFromTheReaderAreListedAndPosted() throws Exception {
        BookReadTopicActivity activity = Robolectric.buildActivity(BookReadTopicActivity.class,
                new Intent(app, BookReadTopicActivity.class).putExtra("bookInfo", book(1, "青云仙途"))).setup().get();
        waitFor(activity, "第三章好燃，有人一起追吗？");
        waitFor(activity, "求更新！");

        EditText input = (EditText) activity.findViewById(R.id.ed_topic);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        input.setText("读到最后一章了，好看");
        activity.findViewById(R.id.bt_send).performClick();
        Await.until(() -> input.getText().length() == 0);
        waitFor(activity, "读到最后一章了，好看");
        assertTrue(store.table("booktopics").stream().anyMatch(t -> SignIn.GGID.equals(String.valueOf(t.get("ggid")))
                && "读到最后一章了，好看".equals(t.get("content"))));
    }
}
