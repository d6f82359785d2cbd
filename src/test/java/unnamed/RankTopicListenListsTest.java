package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list adapters, filled from the stand-in server's answers (the tasks their screens run) or its seed data,
 * bound into real ListViews and RecyclerViews: what each row shows and the rules inside.
 */
@RunWith(AppTestRunner.class)
public class RankTopicListenListsTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
    }

    private Object await(int what) throws Exception {
        Await.until(() -> messages.stream().anyMatch(m -> m.what == what));
        Message found = messages.stream().filter(m -> m.what == what).findFirst().get();
        messages.clear();
        return found.obj;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 6000);
    }

    private ListView bind(BaseAdapter adapter) {
        ListView list = new ListView(app);
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    private RecyclerView bind(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @SuppressWarnings("unchecked")
    private List<BookDetail> rank(String sort) throws Exception {
        new RankListTask2(app, handler).execute("week", sort, 1, 10);
        return (List<BookDetail>) await(RankListTask2.WHAT_RANK);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rankListsShowServerBooksWithTheCountTheirSortNames() throws Exception {
        List<BookDetail> hits = rank("newhit");
        assertFalse(hits.isEmpty());
        RecyclerView list = bind(new RankUpdateAdapter(app, hits, 0));
        assertEquals(hits.size(), list.getChildCount());
        for (int i = 0; i < hits.size(); i++) {
            View row = list.getChildAt(i);
            assertEquals(hits.get(i).BookName, text(row, R.id.tv_rank_item_book_name));
            assertEquals(app.getString(R.string.book_reanking_tip1) + hits.get(i).Wapallhit + app.getString(R.string.book_reanking_tip2),
                    text(row, R.id.tv_rank_item_update));
            assertEquals(View.GONE, visibility(row, R.id.tv_rank_item_book_type));
        }

        List<BookDetail> recommended = rank("tuijian");
        View first = bind(new RankUpdateAdapter(app, recommended, 7)).getChildAt(0);
        assertEquals(recommended.get(0).Wapallcollect + app.getString(R.string.book_reanking_tip6), text(first, R.id.tv_rank_item_update));
        assertEquals(View.VISIBLE, visibility(first, R.id.tv_rank_item_book_type));
        assertEquals(recommended.get(0).SubmitTime + "更新", text(first, R.id.tv_rank_item_book_type));

        new ClassifyBookTask(app, handler, "finish", 1, 10).execute();
        List<BookDetail> finished = (List<BookDetail>) await(ClassifyBookTask.WHAT_CLASSIFY);
        RankBookAdapter words = new RankBookAdapter(app, finished, 1);
        int[] clicked = {-1};
        words.setOnItemClickListener(position -> clicked[0] = position);
        RecyclerView wordList = bind(words);
        View second = wordList.getChildAt(1);
        assertEquals(finished.get(1).Author, text(second, R.id.tv_rank_item_author));
        assertEquals(app.getString(R.string.book_reanking_tip3) + finished.get(1).Wordsum + app.getString(R.string.book_reanking_tip4),
                text(second, R.id.tv_rank_item_update));
        second.findViewById(R.id.rl_item_rank).performClick();
        assertEquals(1, clicked[0]);
    }

    @SuppressWarnings("unchecked")
    private List<CommentItem> topicsOf(String ggid) throws Exception {
        new TopicListTask(app, handler, ggid, 1, 10).execute();
        return (List<CommentItem>) await(TopicListTask.MSG_TOPIC_LIST);
    }

    @Test
    public void topicListsShowServerTopicsAndOnlyUnlikedOnesCanBeLiked() throws Exception {
        List<CommentItem> topics = new ArrayList<>(topicsOf("10002"));
        topics.addAll(topicsOf("10003"));
        assertEquals(2, topics.size());
        List<CommentItem> liked = new ArrayList<>();
        TopicListAdapter2.TopicActionListener listener = new TopicListAdapter2.TopicActionListener() {
            public void zanOnclick(CommentItem topic) { liked.add(topic); }
            public void commentOnclick(CommentItem topic) { }
            public void introOnclick(CommentItem topic) { }
        };
        ListView list = bind(new TopicListAdapter2(app, topics, listener));
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("爱书人" + app.getString(R.string.topic_index_tip, topics.get(0).getBookName()), text(first, R.id.tv_item_hot_topic_uname));
        assertEquals("第三章好燃，有人一起追吗？", text(first, R.id.tv_item_topic_content));
        assertEquals("1", text(first, R.id.tv_item_zan));
        assertEquals(View.VISIBLE, visibility(first, R.id.lo_join_topics));
        assertEquals(View.GONE, visibility(second, R.id.lo_join_topics));

        first.findViewById(R.id.lo_item_zan).performClick();
        assertEquals(Arrays.asList(topics.get(0)), liked);
        topics.get(1).isZan = true;
        second.findViewById(R.id.lo_item_zan).performClick();
        assertEquals(1, liked.size());
        assertEquals(app.getString(R.string.zan_limited), ShadowToast.getTextOfLatestToast());

        topics.get(1).topStyle = 1;
        ListView hot = bind(new HotTopicAdapter(app, topics, listener));
        View top = hot.getChildAt(1);
        assertEquals("夜猫子", text(top, R.id.tv_hot_topic_uname));
        assertEquals(View.VISIBLE, visibility(top, R.id.top_tips));
        assertEquals(app.getResources().getColor(R.color._ff0000), ((TextView) top.findViewById(R.id.tv_hot_topic_uname)).getCurrentTextColor());
        assertEquals(View.GONE, visibility(top, R.id.tips));
        assertEquals(View.GONE, visibility(hot.getChildAt(0), R.id.top_tips));
        assertEquals(View.VISIBLE, visibility(hot.getChildAt(0), R.id.tips));

        List<CommentItem> zanClicks = new ArrayList<>();
        ListView plain = bind(new TopicListAdapter(app, topics, new TopicListAdapter.TopicActionListener() {
            public void onZanClick(CommentItem topic) { zanClicks.add(topic); }
            public void onCommentClick(CommentItem topic) { }
        }));
        assertEquals(topics.get(1).topicTime, text(plain.getChildAt(1), R.id.tv_item_topic_date));
        plain.getChildAt(1).findViewById(R.id.iv_item_zan).performClick();
        assertSame(topics.get(1), zanClicks.get(0));
    }

    /** The audio chapters of a book from the server's seed data, as the listen screens hold them. */
    private List<MusicInfo> chaptersOf(int bookId) {
        List<MusicInfo> chapters = new ArrayList<>();
        for (Map<String, Object> a : store.table("audios")) {
            if (((Number) a.get("BookId")).intValue() == bookId) {
                Map<String, Object> m = new HashMap<>();
                m.put("id", a.get("BookAudioId"));
                m.put("bookId", a.get("BookId"));
                m.put("index", a.get("MenuId"));
                m.put("mp3Name", a.get("AudioTitle"));
                m.put("mp3URL", a.get("AudioUrl"));
                m.put("mp3Size", "1.2M");
                m.put("bookName", "书" + bookId);
                chapters.add(new Gson().fromJson(new Gson().toJson(m), MusicInfo.class));
            }
        }
        return chapters;
    }

    @Test
    public void listenListsShowTheirAudioAndMarkThePlayingChapter() throws Exception {
        new ListenAreaTask(app, handler).execute();
        RecommendResult area = (RecommendResult) await(ListenAreaTask.MSG_LISTEN_AREA);
        BookDetail book = area.editorlist.get(0);
        View bookRow = bind(new VoiceBookAdapter(app, area.editorlist)).getChildAt(0);
        assertEquals(book.BookName, text(bookRow, R.id.tv_index_name));
        assertEquals(book.FtypeName + " | " + book.Author, text(bookRow, R.id.tv_index_type));
        assertEquals(app.getString(R.string.boutique_menu_count, book.AudioCount), text(bookRow, R.id.tv_index_intro));

        List<MusicInfo> chapters = chaptersOf(11);
        assertEquals(3, chapters.size());
        ListenChapterAdapter adapter = new ListenChapterAdapter(app, chapters);
        ListView list = bind(adapter);
        assertEquals("第二集 毕方", text(list.getChildAt(1), R.id.tv_chapter));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, visibility(list.getChildAt(i), R.id.iv_playing));
        }
        adapter.setPlayingPosition(1, true);
        layout(list);
        assertEquals(View.VISIBLE, visibility(list.getChildAt(1), R.id.iv_playing));
        assertEquals(View.GONE, visibility(list.getChildAt(0), R.id.iv_playing));
        assertTrue(chapters.get(1).isPlay());
        adapter.setPlayingPosition(1, false);
        assertTrue(chapters.get(1).isPause());
        assertFalse(chapters.get(1).isPlay());

        int[] downloads = {-1};
        View menuRow = bind(new ListenMenuAdapter(app, chapters, position -> downloads[0] = position)).getChildAt(2);
        assertEquals("第三集 白泽", text(menuRow, R.id.tv_name));
        assertEquals("1.2M", text(menuRow, R.id.tv_size));
        menuRow.findViewById(R.id.iv_download).performClick();
        assertEquals(2, downloads[0]);

        List<MusicInfo> voiced = new ArrayList<>();
        View voiceRow = bind(new VoiceAdapter(app, chapters, voiced::add)).getChildAt(0);
        assertEquals("书11", text(voiceRow, R.id.tv_index_name));
        assertEquals("第一集 九尾", text(voiceRow, R.id.tv_index_intro));
        voiceRow.findViewById(R.id.iv_voice).performClick();
        assertSame(chapters.get(0), voiced.get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void labelAndSortListsShowTheirNamesAndKeepTheirChecks() throws Exception {
        Map<String, Object> fantasy = store.table("categories").get(0);
        List<Map<String, Object>> stypes = (List<Map<String, Object>>) fantasy.get("Stype");
        List<ClassicalType> labels = new ArrayList<>();
        List<SellWellItem> sorts = new ArrayList<>();
        for (Map<String, Object> s : stypes) {
            ClassicalType label = new ClassicalType();
            label.StypeId = (String) s.get("StypeId");
            label.StypeName = (String) s.get("StypeName");
            labels.add(label);
            SellWellItem item = new SellWellItem();
            item.name = label.StypeName;
            item.typeId = label.StypeId;
            sorts.add(item);
        }
        labels.get(1).selected = 1;
        ListView labelList = bind(new LabelAdapter(app, labels));
        assertEquals("东方玄幻", text(labelList.getChildAt(0), R.id.tv_label_name));
        assertFalse(labelList.getChildAt(0).findViewById(R.id.lable_bg_lo).isSelected());
        assertTrue(labelList.getChildAt(1).findViewById(R.id.lable_bg_lo).isSelected());

        // the type filter: several types may be checked; none checked means all of them
        SortPopAdapter2 typeFilter = new SortPopAdapter2(app, sorts);
        ListView typeList = bind(typeFilter);
        assertEquals("异世大陆", text(typeList.getChildAt(1), R.id.tv_name));
        assertEquals("11,12,", typeFilter.getTypeIds());
        typeList.getChildAt(1).findViewById(R.id.lable_bg_lo).performClick();
        assertEquals("12,", typeFilter.getTypeIds());
        typeFilter.toggleCheck(1);
        assertEquals("11,12,", typeFilter.getTypeIds());

        // the status filter: one item checked at a time
        SellWellAdapter status = new SellWellAdapter(app, sorts);
        int[] picked = {-1};
        status.setItemClickListener((view, index) -> picked[0] = index);
        ListView statusList = bind(status);
        statusList.getChildAt(1).findViewById(R.id.lable_bg_lo).performClick();
        layout(statusList);
        assertEquals(1, picked[0]);
        assertEquals(1, status.getCheckedPosition());
        assertFalse(sorts.get(0).isCheck);
        assertTrue(statusList.getChildAt(1).findViewById(R.id.lable_bg_lo).isSelected());
        LabelListAdapter labelNames = new LabelListAdapter(app, sorts);
        labelNames.selectPosition(0);
        assertEquals(0, labelNames.getSelectedPosition());
        assertTrue(bind(labelNames).getChildAt(0).findViewById(R.id.lable_bg_lo).isSelected());

        // the word-count ranges show as "first-last"
        List<SortItem> ranges = new ArrayList<>();
        for (int[] r : new int[][]{{0, 30}, {30, 100}}) {
            SortItem range = new SortItem();
            range.first = r[0];
            range.last = r[1];
            ranges.add(range);
        }
        SortPopAdapter rangeAdapter = new SortPopAdapter(app);
        rangeAdapter.setSortItems(ranges);
        rangeAdapter.setChecked(1);
        ListView rangeList = bind(rangeAdapter);
        assertEquals("30-100", text(rangeList.getChildAt(1), R.id.tv_name));
        assertSame(ranges.get(1), rangeAdapter.getCheckedItem());
        assertTrue(rangeList.getChildAt(1).findViewById(R.id.lable_bg_lo).isSelected());

        new ClassifyBookTask(app, handler, "tuijian", 1, 10).execute();
        List<BookDetail> books = (List<BookDetail>) await(ClassifyBookTask.WHAT_CLASSIFY);
        View bookRow = bind(new LabelBookAdapter(app, books)).getChildAt(0);
        assertEquals(books.get(0).BookName, text(bookRow, R.id.tv_label_book_name));
        assertEquals("[" + books.get(0).FtypeName + "]", text(bookRow, R.id.tv_label_book_type));

        String[] keywords = {"热血", "升级"};
        assertEquals("升级", text(bind(new IntroLabelAdapter(app, keywords)).getChildAt(1), R.id.tv_label_name));
    }

    @Test
    public void readSettingListsMarkOnlyTheSelectedOption() throws Exception {
        List<ReadBgItem> bgs = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ReadBgItem bg = new ReadBgItem();
            bg.setBg(i == 0 ? R.string.expect : R.string.confirm_str);
            bg.setSelect(i == 2);
            bgs.add(bg);
        }
        ListView bgList = bind(new ReadBgAdapter(app, bgs));
        assertEquals(View.VISIBLE, visibility(bgList.getChildAt(2), R.id.iv_readsetting_select));
        assertTrue(bgList.getChildAt(2).findViewById(R.id.iv_readseting_bg).isSelected());
        assertEquals(View.GONE, visibility(bgList.getChildAt(1), R.id.iv_readsetting_select));
        assertFalse(bgList.getChildAt(1).findViewById(R.id.iv_readseting_bg).isSelected());

        ListView effects = bind(new ReadEffectAdapter(app, bgs));
        assertEquals(app.getString(R.string.expect), text(effects.getChildAt(0), R.id.iv_readseting_bg));
        assertEquals(View.VISIBLE, visibility(effects.getChildAt(2), R.id.iv_readsetting_select));
        assertEquals(View.GONE, visibility(effects.getChildAt(0), R.id.iv_readsetting_select));

        List<ReadHabitItem> habits = new ArrayList<>();
        for (String name : new String[]{"原创", "出版"}) {
            ReadHabitItem habit = new ReadHabitItem();
            habit.setHabit(name);
            habit.setSelect(name.equals("出版"));
            habits.add(habit);
        }
        ListView habitList = bind(new ReadHabitAdapter(app, habits));
        assertEquals("原创", text(habitList.getChildAt(0), R.id.iv_readseting_habit));
        assertEquals(View.GONE, visibility(habitList.getChildAt(0), R.id.iv_readsetting_select));
        assertEquals(View.VISIBLE, visibility(habitList.getChildAt(1), R.id.iv_readsetting_select));

        // the shelf style popup: a divider under every style but the last
        ListView styles = bind(new PopupStyleAdapter(app, new String[]{"封面", "列表"}));
        assertEquals("列表", text(styles.getChildAt(1), R.id.bookrack_style_tv));
        assertEquals(View.VISIBLE, visibility(styles.getChildAt(0), R.id.line));
        assertEquals(View.GONE, visibility(styles.getChildAt(1), R.id.line));
    }
}
