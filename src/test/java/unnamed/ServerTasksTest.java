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

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list task that calls the server answers from its cache when the device is offline, and null without one.
 */
@RunWith(AppTestRunner.class)
public class ServerTasksTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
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
