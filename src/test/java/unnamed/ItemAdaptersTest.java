package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ListView/GridView adapters and the month book view, filled from the stand-in server, and the rules inside them.
 */
@RunWith(AppTestRunner.class)
public class ItemAdaptersTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));
    private Context app;
    private Activity activity;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Object await(int what) throws Exception {
        Await.until(() -> messages.stream().anyMatch(m -> m.what == what));
        return messages.stream().filter(m -> m.what == what).findFirst().get().obj;
    }

    /** The seed table as the app's bean list. */
    private <T> List<T> seed(String table, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(store.table(table)), type);
    }

    /** Sets the adapter on the list, lays it out on screen and returns the item views shown. */
    private List<View> shown(AbsListView list, ListAdapter adapter) {
        activity.setContentView(list);
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i));
        }
        assertEquals(adapter.getCount(), views.size());
        return views;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchResultsShowNameAuthorAndReadCountOrPublisher() throws Exception {
        new SearchKeyTask(handler, 1, 10, "仙", "0", 0).runSearch();
        List<BookBrief> found = new ArrayList<>((List<BookBrief>) await(SearchKeyTask.SEARCH_RESULT_MESSAGE));
        assertFalse(found.isEmpty());
        BookBrief paper = new BookBrief();
        paper.BookName = "仙侠纸书";
        paper.Author = "某出版社作者";
        paper.PublishName = "示例出版社";
        paper.dependType = 1;
        found.add(paper);

        List<View> views = shown(new ListView(activity), new BookSearchAdapter(activity, found));
        for (int i = 0; i < found.size() - 1; i++) {
            assertEquals(found.get(i).BookName, text(views.get(i), R.id.tv_search_item_book_name));
            assertEquals(found.get(i).Author, text(views.get(i), R.id.tv_search_item_author));
            assertEquals("人气：" + found.get(i).Wapallhit + "次阅读", text(views.get(i), R.id.tv_search_item_update));
        }
        View last = views.get(found.size() - 1);
        assertEquals("仙侠纸书", text(last, R.id.tv_search_item_book_name));
        assertEquals("示例出版社", text(last, R.id.tv_search_item_update));
    }

    @Test
    public void searchKeysSyncedFromTheServerShowTheirWords() {
        assertTrue(new SearchKeySyncTask(app).syncSearchKeys());
        List<SearchKeyItem> keys = new SearchKeyDao(app).querySearchKeys("仙");
        assertFalse(keys.isEmpty());

        List<View> views = shown(new ListView(activity), new SearchKeyAdapter(activity, keys));
        for (int i = 0; i < keys.size(); i++) {
            assertTrue(text(views.get(i), R.id.tv_item_search_key).contains("仙"));
            assertEquals(keys.get(i).keyStr, text(views.get(i), R.id.tv_item_search_key));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void topicHistoryShowsPeriodAndContentWithoutThePublishButton() throws Exception {
        new TopicsListTask(app, handler, "1", 1, 10).execute();
        List<TopicItem> topics = (List<TopicItem>) await(TopicsListTask.TOPICS_MESSAGE);
        assertFalse(topics.isEmpty());
        TopicHeadAdapter adapter = new TopicHeadAdapter(activity);
        adapter.setTopics(topics);

        List<View> views = shown(new ListView(activity), adapter);
        for (int i = 0; i < topics.size(); i++) {
            assertEquals("第1期", text(views.get(i), R.id.new_topic_title));
            assertEquals(topics.get(i).content, text(views.get(i), R.id.new_topic_content));
            assertEquals(View.GONE, views.get(i).findViewById(R.id.rl_public_bt).getVisibility());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuMarksTheReadingChapterCachedVipAndBoughtOnes() throws Exception {
        new MenuLoader(app, 1, handler, true).startLoadMenu();
        List<MenuItem> menus = (List<MenuItem>) await(MenuLoader.MSG_MENU_LIST);
        assertTrue(menus.size() > 3);
        menus.get(0).isCache = true;
        MenuItem vip = new MenuItem();
        vip.MenuName = "已订阅的VIP章节";
        vip.IsVip = true;
        vip.HasOrder = true;
        menus.add(vip);

        List<View> views = shown(new ListView(activity), new MenuListAdapter(activity, menus, "2", "12.5%"));
        int titleBar = app.getResources().getColor(R.color.color_title_bar);
        for (int i = 0; i < menus.size(); i++) {
            MenuItem m = menus.get(i);
            TextView type = (TextView) views.get(i).findViewById(R.id.tv_menu_type);
            assertEquals(m.MenuName, text(views.get(i), R.id.tv_menu_name));
            String expected = i == 2 ? "[12.5%]" : m.isCache ? "[已缓存]" : m.IsVip && !m.HasOrder ? "[VIP]"
                    : m.IsVip ? "[已购买]" : "";
            assertEquals(expected, type.getText().toString());
            assertEquals(i == 2, type.getCurrentTextColor() == titleBar);
        }
        assertTrue(menus.stream().anyMatch(m -> m.IsVip && !m.HasOrder));

        List<View> unset = shown(new ListView(activity), new MenuListAdapter(activity, menus, "", null));
        assertEquals("[0.0%]", text(unset.get(0), R.id.tv_menu_type));
    }

    @Test
    public void recommendAppsShowTheirTextsAndOpenTheLinkWhenNotInstalled() {
        List<AppInfo> apps = seed("apps", new TypeToken<List<AppInfo>>() {}.getType());
        List<View> views = shown(new ListView(activity), new RecommendListAdapter(apps, activity, handler));
        for (int i = 0; i < apps.size(); i++) {
            assertEquals(apps.get(i).name, text(views.get(i), R.id.app_name));
            assertEquals(apps.get(i).title, text(views.get(i), R.id.app_recommend_tips));
            assertEquals(apps.get(i).size, text(views.get(i), R.id.app_size));
            assertEquals(apps.get(i).count, text(views.get(i), R.id.app_down_count));
            assertEquals(apps.get(i).guli, text(views.get(i), R.id.tv_guli_count));
        }

        AppInfo first = apps.get(0);
        views.get(0).findViewById(R.id.tv_guli_count).performClick();
        assertEquals(app.getString(R.string.app_down_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(first.id + "," + first.guli + "," + first.versionname, SharedPrefsHelper.getString(app, "app_guli_new"));
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(first.link, opened.getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = first.versionname;
        shadowOf(app.getPackageManager()).installPackage(installed);
        views.get(0).findViewById(R.id.tv_guli_count).performClick();
        assertEquals(app.getString(R.string.app_down_tips1), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((android.app.Application) app).getNextStartedActivity());
    }

    @Test
    public void monthBookGridShowsNamesInThreeAlignedColumns() {
        List<BookDetail> books = seed("books", new TypeToken<List<BookDetail>>() {}.getType());
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        List<View> views = shown(grid, new BookGridAdapter(activity, books));
        int[] rules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_RIGHT};
        for (int i = 0; i < books.size(); i++) {
            assertEquals(books.get(i).BookName, text(views.get(i), R.id.book_name));
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) views.get(i).findViewById(R.id.rl_content).getLayoutParams();
            for (int k = 0; k < 3; k++) {
                assertEquals(k == i % 3, params.getRules()[rules[k]] == RelativeLayout.TRUE);
            }
        }
    }

    @Test
    public void chooseListShortensUnlimitedAndMarksTheChosenItem() {
        List<String> items = Arrays.asList("不限类型", "完结", "连载");
        ChooseItemAdapter adapter = new ChooseItemAdapter(activity, items, R.color.color_title_bar, R.color._fffff2);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((v, position) -> clicked.add(position));
        ListView list = new ListView(activity);
        List<View> views = shown(list, adapter);
        assertEquals("不限", ((TextView) views.get(0)).getText().toString());
        assertEquals("完结", ((TextView) views.get(1)).getText().toString());

        views.get(2).performClick();
        assertEquals(Arrays.asList(2), clicked);
        assertEquals(2, adapter.getSelectedIndex());
        int selected = app.getResources().getColor(R.color.color_title_bar);
        List<View> rebound = shown(list, adapter);
        for (int i = 0; i < items.size(); i++) {
            assertEquals(i == 2, ((ColorDrawable) rebound.get(i).getBackground()).getColor() == selected);
        }
    }

    @Test
    public void monthAreaViewShowsPricesAndTheBoughtState() {
        List<AreaInfo> areas = seed("areas", new TypeToken<List<AreaInfo>>() {}.getType());
        AreaInfo area = areas.get(0);
        area.order_end_time = "2026-12-31";
        LinearLayout root = new LinearLayout(activity);
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setId(R.id.layout1);
        root.addView(layout);
        ImageView cover = new ImageView(activity);
        cover.setId(R.id.iv_book);
        root.addView(cover);
        int[] ids = {R.id.price1, R.id.title1, R.id.price_delete1, R.id.date1, R.id.detail1, R.id.bt_buy_now};
        for (int id : ids) {
            TextView tv = new TextView(activity);
            tv.setId(id);
            root.addView(tv);
        }

        BookItemView item = new BookItemView(activity, root);
        item.setBook(area);
        assertEquals(area.price + "元", text(root, R.id.price1));
        assertEquals(area.ogprice + "元", text(root, R.id.price_delete1));
        assertTrue((((TextView) root.findViewById(R.id.price_delete1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(area.title, text(root, R.id.title1));
        assertEquals("截止日期：2026-12-31", text(root, R.id.date1));
        assertEquals(area.apknotes, text(root, R.id.detail1));
        assertTrue(root.findViewById(R.id.bt_buy_now).isEnabled());

        area.is_buy = "1";
        item.setBook(area);
        TextView buy = (TextView) root.findViewById(R.id.bt_buy_now);
        assertEquals("已购买", buy.getText().toString());
        assertFalse(buy.isEnabled());
        assertTrue(buy.isSelected());
    }
}
