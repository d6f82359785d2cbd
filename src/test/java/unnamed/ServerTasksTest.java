package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tasks that call the server, run against the stand-in server the way their screens run them.
 */
@RunWith(AppTestRunner.class)
public class ServerTasksTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
    }

    private Message await(int what) throws Exception {
        Await.until(() -> messages.stream().anyMatch(m -> m.what == what));
        return messages.stream().filter(m -> m.what == what).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private List<BookDetail> classify(String sort, int page) throws Exception {
        messages.clear();
        new ClassifyBookTask(app, handler, sort, page, 2).execute();
        return (List<BookDetail>) await(ClassifyBookTask.WHAT_CLASSIFY).obj;
    }

    @Test
    public void rankListPagesAndFilters() throws Exception {
        List<BookDetail> first = classify("finish", 1);
        List<BookDetail> second = classify("finish", 2);
        List<String> finished = new ArrayList<>();
        for (Map<String, Object> b : store.table("books")) {
            if (((Number) b.get("Status")).intValue() == 2) {
                finished.add(String.valueOf(b.get("BookName")));
            }
        }
        assertEquals(2, first.size());
        List<BookDetail> all = new ArrayList<>(first);
        all.addAll(second);
        assertEquals(Math.min(4, finished.size()), all.size());
        for (int i = 0; i < all.size(); i++) {
            assertTrue(finished.contains(all.get(i).BookName));
            if (i > 0) {
                assertTrue(Integer.parseInt(all.get(i - 1).Wapallhit) >= Integer.parseInt(all.get(i).Wapallhit));
            }
        }
        assertFalse(first.get(0).BookId == second.get(0).BookId);
    }

    @SuppressWarnings("unchecked")
    private List<BookBrief> search(String keyword) throws Exception {
        messages.clear();
        new SearchKeyTask(handler, 1, 10, keyword, "0", 0).runSearch();
        return (List<BookBrief>) await(SearchKeyTask.SEARCH_RESULT_MESSAGE).obj;
    }

    @Test
    public void searchReturnsTheBooksMatchingItsKeyword() throws Exception {
        List<BookBrief> found = search("仙");
        assertFalse(found.isEmpty());
        for (BookBrief book : found) {
            assertTrue(book.BookName + " / " + book.Author, (book.BookName + book.Author + book.Detail).contains("仙"));
        }
        assertTrue(search("没有这本书zzz").isEmpty());
    }

    @Test
    public void loginChecksThePasswordAndStoresTheGgid() throws Exception {
        SharedPrefsHelper.clear(app, "ggid");
        new LoginTask(app, handler).execute("reader", "wrong");
        ApiResponse refused = (ApiResponse) await(LoginTask.MSG_LOGIN).obj;
        assertFalse(refused.Success);
        assertNull(SharedPrefsHelper.getString2(app, "ggid"));

        messages.clear();
        new LoginTask(app, handler).execute("reader", "123456");
        ApiResponse accepted = (ApiResponse) await(LoginTask.MSG_LOGIN).obj;
        assertTrue(accepted.Success);
        assertEquals("10001", SharedPrefsHelper.getString2(app, "ggid"));
    }

    @Test
    public void rewardWithoutBalanceComesBackNoMoney() throws Exception {
        new PurchaseTask(app, handler, 2, 10, "10003").execute();
        await(PurchaseTask.MSG_PURCHASE_NO_MONEY);

        store.addBalance("10003", 10);
        messages.clear();
        new PurchaseTask(app, handler, 2, 10, "10003").execute();
        assertEquals(Boolean.TRUE, await(PurchaseTask.MSG_PURCHASE_OK).obj);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postedCommentIsListedAfterwards() throws Exception {
        new SendCommentTask("2", "同求更新", "10001", handler).execute();
        BookComment posted = (BookComment) await(SendCommentTask.SEND_COMMENT).obj;
        assertEquals("同求更新", posted.commentContent);

        new CommentListLoadTask(app, handler, "2", 1, 20).execute();
        List<BookComment> listed = (List<BookComment>) await(CommentListLoadTask.MSG_COMMENT_LIST).obj;
        assertTrue(listed.stream().anyMatch(c -> "同求更新".equals(c.commentContent)));
    }

    @Test
    public void offlineListAnswersFromItsCacheOrNull() throws Exception {
        List<BookDetail> online = classify("tuijian", 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        List<BookDetail> offline = classify("tuijian", 1);
        assertEquals(online.get(0).BookName, offline.get(0).BookName);

        CacheStore.getInstance().deleteCache("classify_book_store");
        assertNull(classify("tuijian", 1));
    }
}
