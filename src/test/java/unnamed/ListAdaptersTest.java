package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.view.FlowLayout;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list adapters, filled from the stand-in server's data the way their screens fill them, bound into real lists.
 */
@RunWith(AppTestRunner.class)
public class ListAdaptersTest {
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

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private List<BookDetail> books() throws Exception {
        new ClassifyBookTask(app, handler, "tuijian", 1, 4).execute();
        return (List<BookDetail>) await(ClassifyBookTask.WHAT_CLASSIFY);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordListsShowTheUsersRecordsNewestFirst() throws Exception {
        SharedPrefsHelper.putString(app, "ggid", "10001");
        store.table("orders").add(row("ggid", "10001", "info", "订阅第1章", "add_time", "2026-12-01 10:00:00"));
        store.table("orders").add(row("ggid", "10001", "info", "订阅第2章", "add_time", "2026-12-02 10:00:00"));
        store.table("orders").add(row("ggid", "10002", "info", "别人的订阅", "add_time", "2026-12-03 10:00:00"));
        store.table("gifts").add(row("ggid", "10001", "info", "签到获得5谷粒", "add_date", "2026-12-01", "validate_date", "2026-12-31", "blank", "15"));
        store.table("recharges").add(row("ggid", "10001", "info", "充值100书币", "reach_time", "2026-12-05 09:00:00", "money", 100));

        new ConsumerListTask(app, handler, 1, 20).execute();
        ListView orders = listOf(new ConsumerRecordAdapter(app, (List<ConsumerRecord>) await(ConsumerListTask.MSG_LIST_LOADED)));
        assertEquals(2, orders.getChildCount());
        assertEquals("订阅第2章", text(orders, 0, R.id.tv_consumer_records));
        assertEquals("2026-12-02 10:00:00", text(orders, 0, R.id.tv_consumer_date));
        assertEquals("订阅第1章", text(orders, 1, R.id.tv_consumer_records));

        new RechargeListTask(app, handler, 1, 20).execute();
        ListView gifts = listOf(new FreeRecordAdapter(app, (List<FreeGrainRecord>) await(RechargeListTask.MSG_RECHARGE_LIST)));
        assertEquals("赠送时间：2026-12-01", text(gifts, 0, R.id.free_time_tv));
        assertEquals("失效时间：2026-12-31", text(gifts, 0, R.id.limit_time_tv));
        assertEquals("签到获得5谷粒", text(gifts, 0, R.id.sign_guli_tv));
        assertEquals("剩余谷粒：15", text(gifts, 0, R.id.last_guli_tv));

        new RechargeListTask2(app, handler, 1, 20).execute();
        ListView recharges = listOf(new ConsumeRecordAdapter(app, (List<RechargeRecord>) await(RechargeListTask2.MSG_RECHARGE_LIST_OK)));
        assertEquals("充值100书币", text(recharges, 0, R.id.tv_consumer_records));
        assertEquals("2026-12-05 09:00:00", text(recharges, 0, R.id.tv_consumer_date));
    }

    @SuppressWarnings("unchecked")
    private RecyclerView fontList() throws Exception {
        new FontListTask(app, handler).execute();
        List<FontItem> fonts = (List<FontItem>) await(FontListTask.MSG_FONT_LIST);
        return recyclerOf(new FontAdapter(app, handler, fonts), new GridLayoutManager(app, 2));
    }

    @Test
    public void fontListDownloadsAFontThenUsesIt() throws Exception {
        RecyclerView list = fontList();
        assertEquals(3, list.getChildCount());
        assertEquals("系统文字", text(list, 0, R.id.font_tv));
        assertEquals("正在使用", text(list, 0, R.id.use_tv));
        assertTrue(list.getChildAt(0).findViewById(R.id.use_tv).isSelected());
        assertEquals("下载", text(list, 1, R.id.use_tv));
        assertEquals("下载", text(list, 2, R.id.use_tv));

        list.getChildAt(1).findViewById(R.id.use_tv).performClick();
        Await.until(() -> "使用".equals(text(list, 1, R.id.use_tv)));
        assertEquals(View.GONE, visibility(list, 1, R.id.download_progress));

        RecyclerView again = fontList();
        assertEquals("使用", text(again, 1, R.id.use_tv));
        assertEquals("下载", text(again, 2, R.id.use_tv));
        again.getChildAt(1).findViewById(R.id.use_tv).performClick();
        assertEquals("正在使用", text(again, 1, R.id.use_tv));
        assertTrue(again.getChildAt(1).findViewById(R.id.use_tv).isSelected());
        assertEquals("使用", text(again, 0, R.id.use_tv));
        assertFalse(again.getChildAt(0).findViewById(R.id.use_tv).isSelected());
    }

    @Test
    public void shelfShowsSelectionAndEndsWithTheAddButton() throws Exception {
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
        assertEquals(View.GONE, visibility(shelf, 0, R.id.cb_collection_delete1));

        adapter.selectionMode = true;
        adapter.checkedItems.put(0, true);
        adapter.notifyDataSetChanged();
        assertTrue(((CheckBox) shelf.getChildAt(0).findViewById(R.id.cb_collection_delete1)).isChecked());
        assertEquals(View.VISIBLE, visibility(shelf, 1, R.id.cb_collection_delete1));
        assertFalse(((CheckBox) shelf.getChildAt(1).findViewById(R.id.cb_collection_delete1)).isChecked());
        assertEquals(View.GONE, visibility(shelf, last, R.id.cb_collection_delete1));

        shelf.getChildAt(1).findViewById(R.id.rl_content).performClick();
        shelf.getChildAt(last).findViewById(R.id.add).performClick();
        assertEquals(Arrays.asList(1, -1), clicked);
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
    public void downloadListStartsTheDownloadServiceOrShowsItQueued() throws Exception {
        new ClearCacheListTask(app, handler).execute();
        List<CacheEntry> apps = (List<CacheEntry>) await(ClearCacheListTask.MSG_CACHE_CLEARED);
        DownloadAdapter adapter = new DownloadAdapter(app, apps);
        ListView list = listOf(adapter);
        assertEquals(apps.size(), list.getChildCount());
        assertEquals("示例漫画", text(list, 0, R.id.tv_download_name));
        assertEquals("下载", text(list, 0, R.id.bt_cooperation_download));

        list.getChildAt(0).findViewById(R.id.bt_cooperation_download).performClick();
        assertEquals("取消下载", text(list, 0, R.id.bt_cooperation_download));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra("type", 0));
        assertEquals(apps.get(0).id, ((CacheEntry) started.getSerializableExtra("soft")).id);

        AppService.pathMap.put(7L, apps.get(1).id);
        try {
            adapter.notifyDataSetChanged();
            laidOut(list);
            assertEquals("下载", text(list, 0, R.id.bt_cooperation_download));
            assertEquals("取消下载", text(list, 1, R.id.bt_cooperation_download));
        } finally {
            AppService.pathMap.clear();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void classifyListsReportTheTappedItemAndCheckOneOrder() throws Exception {
        new LabelRepository(app, handler, 3, "1").dispatch("1");
        List<BigLabel> labels = (List<BigLabel>) await(1002);
        List<Integer> tapped = new ArrayList<>();
        ClassifyAdapter classify = new ClassifyAdapter(app, labels);
        classify.setItemClickListener(tapped::add);
        RecyclerView big = recyclerOf(classify, new LinearLayoutManager(app));
        assertEquals(labels.size(), big.getChildCount());
        assertEquals(labels.get(1).FtypeName, text(big, 1, R.id.tv_name));
        assertEquals(labels.get(1).Count, text(big, 1, R.id.tv_num));
        big.getChildAt(1).findViewById(R.id.lable_bg_lo).performClick();

        ClassicalTypeAdapter types = new ClassicalTypeAdapter(app, labels.get(0).Stype);
        types.setOnItemClickListener(tapped::add);
        RecyclerView small = recyclerOf(types, new GridLayoutManager(app, 3));
        assertEquals(labels.get(0).Stype.get(0).StypeName, text(small, 0, R.id.tv_name));
        small.getChildAt(0).findViewById(R.id.lable_bg_lo).performClick();

        List<OrderOption> options = new ArrayList<>();
        for (String name : new String[] {"人气", "更新", "字数"}) {
            OrderOption option = new OrderOption();
            option.name = name;
            options.add(option);
        }
        ClassifyPopAdapter pop = new ClassifyPopAdapter(app, options);
        pop.setItemClickListener((view, index) -> tapped.add(index));
        ListView orders = listOf(pop);
        assertEquals("字数", text(orders, 2, R.id.order_text));
        orders.getChildAt(2).findViewById(R.id.order_layout).performClick();
        laidOut(orders);
        assertEquals(View.VISIBLE, visibility(orders, 2, R.id.order_image));
        assertEquals(View.GONE, visibility(orders, 0, R.id.order_image));
        assertEquals(Arrays.asList(1, 0, 2), tapped);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boutiqueIndexFillsTheHotBooksAndTheAdviceFlipper() throws Exception {
        new BoutiqueIndexLoader(app, handler, 10, 1, true);
        List<BookIndexItem> sections = (List<BookIndexItem>) await(BoutiqueIndexLoader.MSG_BOUTIQUE_INDEX);
        BookIndexItem section = sections.stream().filter(s -> s.list != null && s.list.size() > 1).findFirst().get();

        List<Integer> tapped = new ArrayList<>();
        BoutiqueHotBookAdapter adapter = new BoutiqueHotBookAdapter(app, section.list);
        adapter.setOnItemClickListener(tapped::add);
        RecyclerView hot = new RecyclerView(app);
        hot.setLayoutManager(new FullyLinearLayoutManager(app));
        hot.setAdapter(adapter);
        hot.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int firstRow = hot.getChildAt(0).getMeasuredHeight();
        assertEquals(section.list.size(), hot.getChildCount());
        assertTrue(firstRow > 0);
        assertEquals(section.list.size() * firstRow, hot.getMeasuredHeight());
        laidOut(hot);
        assertEquals(section.list.get(1).BookName, text(hot, 1, R.id.textView1));
        assertEquals(section.list.get(1).Author, text(hot, 1, R.id.tv_type1));
        hot.getChildAt(1).findViewById(R.id.iv_index_lay1).performClick();
        assertEquals(Arrays.asList(1), tapped);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout item = new FrameLayout(activity);
        ViewFlipper flipper = new ViewFlipper(activity);
        flipper.setId(R.id.vf_user_advice);
        item.addView(flipper);
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setId(R.id.vf_user_layout);
        item.addView(layout);
        new AdviceViewHolder(activity, item).bind(section);
        assertEquals(section.list.size(), flipper.getChildCount());
        assertEquals(section.list.get(0).BookName,
                ((TextView) flipper.getChildAt(0).findViewById(R.id.tv_user_advise)).getText().toString());
        assertTrue(flipper.isFlipping());
    }

    @Test
    public void foundListPutsEachTopicsBookNamesInItsFlowLayout() throws Exception {
        List<BookDetail> books = books();
        FoundItem withBooks = new FoundItem();
        withBooks.title = "本周书单";
        withBooks.zanNum = "12";
        withBooks.contentNum = "3";
        withBooks.bookNames = books.subList(0, 2);
        FoundItem noBooks = new FoundItem();
        noBooks.title = "闲聊";
        noBooks.zanNum = "0";
        noBooks.contentNum = "0";
        FoundListAdapter adapter = new FoundListAdapter(app, null);
        adapter.setData(Arrays.asList(withBooks, noBooks));
        ListView list = listOf(adapter);

        assertEquals("本周书单", text(list, 0, R.id.tv_item_hot_topic_uname));
        assertEquals("12", text(list, 0, R.id.tv_item_zan));
        assertEquals("3", text(list, 0, R.id.tv_item_comment));
        FlowLayout names = (FlowLayout) list.getChildAt(0).findViewById(R.id.book_layout);
        assertEquals(2, names.getChildCount());
        assertEquals(books.get(1).BookName, ((TextView) names.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, visibility(list, 1, R.id.book_layout));
        ShadowLooper.idleMainLooper();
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
}
