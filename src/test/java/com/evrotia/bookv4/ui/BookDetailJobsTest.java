package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.BookDetail;
import unnamed.BookRackLoader;
import unnamed.DisplayHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book detail screens as a book cover opens them (bookInfo): the intro page with shelf, read and share, the
 * related page with its voice reviews, the book's discussion, a topic's comments and a reader's card.
 */
@RunWith(AppTestRunner.class)
public class BookDetailJobsTest {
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
        DisplayHelper.getInstance(app).putString("rdreadspecialeffects", "0");
        SignIn.removeUser(store);
        ReaderJobsTest.forgetReading();
        store.table("messages").removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("from"))));
        for (String table : new String[]{"shelves", "booktopics", "comments"}) {
            store.table(table).removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid"))));
        }
        for (Map<String, Object> topic : store.table("booktopics")) {
            ((List<?>) topic.get("likes")).remove(SignIn.GGID);
        }
    }

    static BookDetail book(int id, String name) {
        BookDetail book = new BookDetail();
        book.BookId = id;
        book.BookName = name;
        return book;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static void waitFor(Activity activity, String text) throws Exception {
        Await.until(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    private BookDetailActivity detail(int id, String name) throws Exception {
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookInfo", book(id, name))).setup().get();
        waitFor(activity, name);
        return activity;
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailShowsTheBookAndAddsItToTheShelf() throws Exception {
        BookDetailActivity activity = detail(1, "青云仙途");
        waitFor(activity, "少年林风误入青云山");
        assertEquals("萧然", ((TextView) activity.findViewById(R.id.tv_intro_author)).getText().toString());

        activity.findViewById(R.id.bt_intro_shelf).performClick();
        Await.until(() -> store.table("shelves").stream().anyMatch(s -> SignIn.GGID.equals(String.valueOf(s.get("ggid")))
                && "1".equals(String.valueOf(s.get("book_id")))));
        assertTrue(BookRackLoader.isBookInRack(app, 1));
        Await.until(() -> app.getString(R.string.had_add_bookself).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.book_had_collected),
                ((TextView) activity.findViewById(R.id.bt_intro_shelf)).getText().toString());
    }

    @Test
    public void readOpensTheReaderOfThePageEffect() throws Exception {
        BookDetailActivity activity = detail(1, "青云仙途");
        activity.findViewById(R.id.bt_intro_read).performClick();
        Intent read = nextStarted();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("menuid", 0));
        assertEquals(1, ((BookDetail) read.getSerializableExtra("bookInfo")).BookId);

        DisplayHelper.getInstance(app).putString("rdreadspecialeffects", "1");
        activity.findViewById(R.id.bt_intro_read).performClick();
        assertEquals(BookReadVerticalActivity.class.getName(), nextStarted().getComponent().getClassName());
        DisplayHelper.getInstance(app).putString("rdreadspecialeffects", "2");
        activity.findViewById(R.id.bt_intro_read).performClick();
        assertEquals(BookReadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void readContinuesAtThePlaceRead() throws Exception {
        ActivityController<BookReadActivity> reading = Robolectric.buildActivity(BookReadActivity.class,
                ReaderJobsTest.readerIntent(app, BookReadActivity.class, 4, 2, 0)).setup().visible();
        ReaderJobsTest.awaitPage(reading.get(), 2);
        reading.pause().stop().destroy();

        detail(4, "商海沉浮").findViewById(R.id.bt_intro_read).performClick();
        Intent read = nextStarted();
        assertEquals(2, read.getIntExtra("menuid", 0));
        assertEquals(1, read.getIntExtra("continueread", 0));
    }

    @Test
    public void buyIsRefusedAtZeroBalanceAndLeadsToRecharge() throws Exception {
        detail(1, "青云仙途").findViewById(R.id.bt_intro_buy).performClick();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, nextStarted()).setup().visible().get();
        TextView price = order.findViewById(R.id.tv_now1);
        Await.until(() -> price.getText().length() > 0);
        order.findViewById(R.id.btn_order).performClick();
        Intent web = shadowOf(order).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(4, web.getIntExtra("pageid", 0));
    }

    @Test
    public void shareToWechatIsCancelled() throws Exception {
        BookDetailActivity activity = detail(1, "青云仙途");
        activity.findViewById(R.id.iv_intro_share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowToast.reset();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.tv_wechat).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedShowsBooksOfTheCategoryAndPlaysAVoiceReview() throws Exception {
        BookDetailActivity activity = detail(12, "夜雨听书（有声）");
        activity.findViewById(R.id.bt_intro_related).performClick();
        Await.until(() -> activity.findViewById(R.id.lv_informal) != null);
        ListView voices = (ListView) activity.findViewById(R.id.lv_informal);
        Await.until(() -> voices.getAdapter().getCount() == 2);
        waitFor(activity, "第一集 伞");

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        voices.performItemClick(voices.getAdapter().getView(1, null, voices), 1, 1);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals("http://files.example/audio/12_2.mp3", play.getStringExtra("path"));
        assertEquals(1, play.getIntExtra("position", 0));
    }

    private BookDetailActivity discussion() throws Exception {
        BookDetailActivity activity = detail(1, "青云仙途");
        activity.findViewById(R.id.bt_intro_discuss).performClick();
        waitFor(activity, "求更新！");
        return activity;
    }

    private void send(Activity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.ed_topic);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        input.setText(text);
        activity.findViewById(R.id.bt_send).performClick();
    }

    @Test
    public void discussionListsTheBookTopicsAndAPostedOne() throws Exception {
        BookDetailActivity activity = discussion();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("第三章好燃，有人一起追吗？"));

        send(activity, "萧然这一章写得真好");
        EditText input = (EditText) activity.findViewById(R.id.ed_topic);
        Await.until(() -> input.getText().length() == 0);
        waitFor(activity, "萧然这一章写得真好");
        assertTrue(store.table("booktopics").stream().anyMatch(t -> SignIn.GGID.equals(String.valueOf(t.get("ggid")))
                && "萧然这一章写得真好".equals(t.get("content"))));
    }

    @Test
    public void shortTopicIsRefused() throws Exception {
        BookDetailActivity activity = discussion();
        int topics = store.table("booktopics").size();
        send(activity, "好看");
        assertEquals(app.getString(R.string.send_topic_word_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(topics, store.table("booktopics").size());
    }

    @Test
    public void hotTopicIsLiked() throws Exception {
        BookDetailActivity activity = discussion();
        TextView zan = (TextView) activity.findViewById(R.id.tv_hot_topic_zan);
        assertEquals("1", zan.getText().toString());
        zan.performClick();
        Await.until(() -> "2".equals(zan.getText().toString()));
        assertTrue(((List<?>) store.table("booktopics").get(0).get("likes")).contains(SignIn.GGID));
    }

    private CommentActivity comments() throws Exception {
        BookDetailActivity activity = discussion();
        ListView list = (ListView) activity.findViewById(R.id.lv_discuss);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = nextStarted();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        waitFor(comments, "求更新！");
        return comments;
    }

    @Test
    public void commentIsPostedAndListed() throws Exception {
        CommentActivity activity = comments();
        send(activity, "同求更新，等不及了");
        EditText input = (EditText) activity.findViewById(R.id.ed_topic);
        Await.until(() -> input.getText().length() == 0);
        waitFor(activity, "同求更新，等不及了");
        assertTrue(store.table("comments").stream().anyMatch(c -> SignIn.GGID.equals(String.valueOf(c.get("ggid")))
                && "同求更新，等不及了".equals(c.get("content"))));
    }

    @Test
    public void aReplyToACommentIsListedUnderIt() throws Exception {
        CommentActivity activity = comments();
        send(activity, "同求更新，等不及了");
        Await.until(() -> ((EditText) activity.findViewById(R.id.ed_topic)).getText().length() == 0);
        ListView list = (ListView) activity.findViewById(R.id.lv_comment);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("同求更新，等不及了")) {
                row.findViewById(R.id.rl_item_comment).performClick();
            }
        }
        Intent publish = shadowOf(activity).getNextStartedActivity();
        TopicPublishActivity reply = Robolectric.buildActivity(TopicPublishActivity.class, publish).setup().get();
        TopicJobsTest.type(reply, R.id.ed_discuss_topic, "我也在等下一章");
        reply.findViewById(R.id.bt_topic_submit).performClick();
        Await.until(reply::isFinishing);
        shadowOf(activity).receiveResult(publish, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("回复@小书虫 我也在等下一章"));

        CommentActivity again = Robolectric.buildActivity(CommentActivity.class, activity.getIntent()).setup().get();
        waitFor(again, "回复@小书虫 我也在等下一章");
        // after the reply, the page's own box comments on the topic again
        send(activity, "再顶一下这个话题");
        Await.until(() -> store.table("comments").stream().anyMatch(c -> "再顶一下这个话题".equals(c.get("content")) && "".equals(c.get("reply_to"))));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        CommentActivity activity = comments();
        int comments = store.table("comments").size();
        send(activity, "");
        assertEquals(app.getString(R.string.send_topic_word_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(comments, store.table("comments").size());
    }

    private UserCardActivity card() throws Exception {
        BookDetailActivity detail = discussion();
        detail.findViewById(R.id.iv_hot_topic_user).performClick();
        Intent open = nextStarted();
        assertEquals(UserCardActivity.class.getName(), open.getComponent().getClassName());
        UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, open).setup().get();
        waitFor(card, "第一集 九尾");
        return card;
    }

    @Test
    public void userCardShowsWhatTheWriterReads() throws Exception {
        Map<String, Object> read = new java.util.HashMap<>();
        read.put("ggid", "10002");
        read.put("book_id", 3);
        read.put("read_time", "2026-12-10 20:00:00");
        store.table("history").add(read);
        try {
            assertEquals("都市之巅", ((TextView) card().findViewById(R.id.reading_book_name_tv)).getText().toString());
        } finally {
            store.table("history").remove(read);
        }
    }

    @Test
    public void aPrivateMessageFromTheUserCardReachesTheWriter() throws Exception {
        UserCardActivity card = card();
        card.findViewById(R.id.send_private_msg).performClick();
        TopicPublishActivity message = Robolectric.buildActivity(TopicPublishActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        TopicJobsTest.type(message, R.id.ed_discuss_topic, "你好，你的有声书很好听");
        message.findViewById(R.id.bt_topic_submit).performClick();
        Await.until(message::isFinishing);

        SignIn.as(app, "10002");
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)).setup().get();
        waitFor(inbox, "你好，你的有声书很好听");
    }

    @Test
    public void userCardShowsTheTopicWriterAndPlaysTheirVoice() throws Exception {
        UserCardActivity card = card();
        assertEquals("爱书人", ((TextView) card.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("3", ((TextView) card.findViewById(R.id.audio_num_tv)).getText().toString());

        ListView voices = (ListView) card.findViewById(R.id.lv_voice_list);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        voices.performItemClick(voices.getChildAt(2), 2, 2);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals("http://files.example/audio/11_2.mp3", play.getStringExtra("path"));
    }
}
