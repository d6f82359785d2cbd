package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the list adapters that no screen test reaches: the shelf's member mark and add button, the audio rows'
 * play and loading states, a download already queued and cancelled, a bookmark deleted from its row, a topic row
 * tapped.
 */
@RunWith(AppTestRunner.class)
public class ListAdaptersTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
    }

    private Object await(int what) throws Exception {
        Await.until(() -> messages.stream().anyMatch(m -> m.what == what));
        Object obj = messages.stream().filter(m -> m.what == what).findFirst().get().obj;
        messages.clear();
        return obj;
    }

    /** Lays a list out on a tall screen so that every row is a child. */
    private static <V extends ViewGroup> V laidOut(V list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private ListView listOf(android.widget.ListAdapter adapter) {
        ListView list = new ListView(app);
        list.setAdapter(adapter);
        return laidOut(list);
    }

    private RecyclerView recyclerOf(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layout) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        return laidOut(list);
    }

    private static String text(ViewGroup list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int visibility(ViewGroup list, int row, int id) {
        return list.getChildAt(row).findViewById(id).getVisibility();
    }

    @SuppressWarnings("unchecked")
    private List<BookDetail> books() throws Exception {
        new ClassifyBookTask(app, handler, "tuijian", 1, 4).execute();
        return (List<BookDetail>) await(ClassifyBookTask.WHAT_CLASSIFY);
    }

    @Test
    public void shelfMarksMemberBooksAndEndsWithTheAddButton() throws Exception {
        List<BookDetail> books = books();
        books.get(0).IsMemberBook = "1";
        books.get(1).IsMemberBook = "0";
        books.add(new BookDetail());
        List<Integer> clicked = new ArrayList<>();
        BookShelfAdapter adapter = new BookShelfAdapter(app, books, v -> clicked.add(-1));
        adapter.setOnItemClickListener(new BookShelfAdapter.ShelfClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked.add(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        RecyclerView shelf = recyclerOf(adapter, new GridLayoutManager(app, 3));
        int last = books.size() - 1;
        assertEquals(books.size(), shelf.getChildCount());
        assertEquals(books.get(0).BookName, text(shelf, 0, R.id.book_name));
        assertEquals(View.VISIBLE, visibility(shelf, 0, R.id.iv_member));
        assertEquals(View.GONE, visibility(shelf, 1, R.id.iv_member));
        assertEquals(View.VISIBLE, visibility(shelf, last, R.id.add));
        assertEquals(View.GONE, visibility(shelf, last, R.id.iv_book_self_item));

        shelf.getChildAt(last).findViewById(R.id.add).performClick();
        assertEquals(Arrays.asList(-1), clicked);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void audioListShowsPlayAndLoadingStates() throws Exception {
        new VoiceInformalTask(app, handler).execute("11", "1", "10");
        List<VoiceInformal> audios = (List<VoiceInformal>) await(VoiceInformalTask.MSG_VOICE_INFORMAL);
        AudioListAdapter adapter = new AudioListAdapter(app, audios);
        ListView list = listOf(adapter);
        assertEquals(3, list.getChildCount());
        assertEquals("第一集 九尾", text(list, 0, R.id.menu_name));
        assertEquals(audios.get(0).BookName, text(list, 0, R.id.bookname));
        assertEquals(View.GONE, visibility(list, 0, R.id.rl_voice_item_play));

        audios.get(0).isPop = true;
        audios.get(0).isPlay = true;
        audios.get(1).isPop = true;
        audios.get(1).isLoading = true;
        adapter.notifyDataSetChanged();
        laidOut(list);
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.rl_voice_item_play));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.iv_item_informal_pause));
        assertEquals(View.GONE, visibility(list, 0, R.id.rl_item_informal_loading));
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.rl_item_informal_loading));
        assertEquals(View.GONE, visibility(list, 1, R.id.iv_item_informal_pause));
        assertEquals(View.GONE, visibility(list, 2, R.id.rl_voice_item_play));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void downloadListShowsAnAppQueuedInTheDownloadServiceAndCancelsIt() throws Exception {
        new ClearCacheListTask(app, handler).execute();
        List<CacheEntry> apps = (List<CacheEntry>) await(ClearCacheListTask.MSG_CACHE_CLEARED);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(apps.get(1).url)));
        AppService.pathMap.put(id, apps.get(1).id);
        try {
            ListView list = listOf(new DownloadAdapter(app, apps));
            assertEquals("下载", text(list, 0, R.id.bt_cooperation_download));
            assertEquals("取消下载", text(list, 1, R.id.bt_cooperation_download));

            list.getChildAt(1).findViewById(R.id.bt_cooperation_download).performClick();
            assertEquals("下载", text(list, 1, R.id.bt_cooperation_download));
            assertTrue(AppService.pathMap.isEmpty());
            assertEquals(0, downloads.query(new DownloadManager.Query().setFilterById(id)).getCount());
        } finally {
            AppService.pathMap.clear();
        }
    }

    @Test
    public void bookmarkListShowsTrimmedTextsAndDeletesTheTappedOne() throws Exception {
        new BookmarkManager(9101, "书签测试", "", "作者", 1, "第一章", 0, 40, "1%", "\u3000\u3000开篇第一句 ", handler)
                .execute(BookmarkManager.ACTION_SAVE_BOOKMARK);
        await(BookmarkManager.MSG_BOOKMARK_RESULT);
        new BookmarkManager(9101, "书签测试", "", "作者", 2, "第二章", 500, 540, "5%", "\u3000第二章开头", handler)
                .execute(BookmarkManager.ACTION_SAVE_BOOKMARK);
        await(BookmarkManager.MSG_BOOKMARK_RESULT);

        List<ReadHistory> marks = new BookmarkManager().getBookmarks(9101);
        ListView list = listOf(new BookLabelAdapter(app, marks, handler));
        assertEquals(2, list.getChildCount());
        List<String> texts = Arrays.asList(text(list, 0, R.id.tv_label_content), text(list, 1, R.id.tv_label_content));
        assertTrue(texts.toString(), texts.contains("开篇第一句") && texts.contains("第二章开头"));
        assertEquals(marks.get(0).read_time, text(list, 0, R.id.tv_label_time));

        int kept = marks.get(0).buf_begin;
        list.getChildAt(1).findViewById(R.id.label_delete_btn).performClick();
        Await.until(() -> messages.stream().anyMatch(m -> m.what == BookLabelAdapter.MSG_DELETE));
        assertEquals(1, messages.stream().filter(m -> m.what == BookLabelAdapter.MSG_DELETE).findFirst().get().arg1);
        List<ReadHistory> left = new BookmarkManager().getBookmarks(9101);
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).buf_begin);
    }

    @Test
    public void aTopicRowReusedForAnotherCommentActsOnThatOneAndForwardsALike() {
        List<CommentItem> comments = new ArrayList<>();
        for (String id : new String[] {"1", "2"}) {
            CommentItem comment = new CommentItem();
            comment.topicId = id;
            comment.topicContent = "话题" + id;
            comments.add(comment);
        }
        List<String> acted = new ArrayList<>();
        HotTopicAdapter hot = new HotTopicAdapter(app, comments, new TopicRingAdapter.TopicActionListener() {
            @Override
            public void zanOnclick(CommentItem topic) {
                acted.add("zan " + topic.topicId);
            }

            @Override
            public void commentOnclick(CommentItem topic) {
                acted.add("comment " + topic.topicId);
            }

            @Override
            public void introOnclick(CommentItem topic) {
                acted.add("intro " + topic.topicId);
            }
        });
        View row = hot.getView(0, null, null);
        hot.getView(1, row, null); // scrolled: the row now shows the second comment
        row.findViewById(R.id.iv_hot_topic_user).performClick();
        row.findViewById(R.id.iv_hot_topic_comment).performClick();
        row.findViewById(R.id.lo_zan).performClick();

        DiscussAdapter2 discuss = new DiscussAdapter2(app, comments, new DiscussAdapter.ItemActionListener() {
            @Override
            public void zanOnclick(CommentItem item) {
                acted.add("zan " + item.topicId);
            }

            @Override
            public void commentOnclick(CommentItem item) {
                acted.add("comment " + item.topicId);
            }
        });
        discuss.getView(0, null, null).findViewById(R.id.lo_zan).performClick();
        assertEquals(Arrays.asList("intro 2", "comment 2", "zan 2", "zan 1"), acted);
    }
}
