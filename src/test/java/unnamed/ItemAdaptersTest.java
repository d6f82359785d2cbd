package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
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
import java.util.Collections;
import java.util.List;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the list adapters that no screen test reaches: a paper book's publisher in the search results, the
 * catalogue's cached, bought and reading marks, a recommended app already installed, a boutique section of nested
 * books.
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
    public void aPaperBookFoundShowsItsPublisherInsteadOfTheReadCount() throws Exception {
        new SearchKeyTask(handler, 1, 10, "仙", "0", 0).runSearch();
        List<BookBrief> found = new ArrayList<>((List<BookBrief>) await(SearchKeyTask.SEARCH_RESULT_MESSAGE));
        BookBrief paper = new BookBrief();
        paper.BookName = "仙侠纸书";
        paper.Author = "某出版社作者";
        paper.PublishName = "示例出版社";
        paper.dependType = 1;
        found.add(paper);

        List<View> views = shown(new ListView(activity), new BookSearchAdapter(activity, found));
        assertEquals("人气：" + found.get(0).Wapallhit + "次阅读", text(views.get(0), R.id.tv_search_item_update));
        View last = views.get(found.size() - 1);
        assertEquals("仙侠纸书", text(last, R.id.tv_search_item_book_name));
        assertEquals("示例出版社", text(last, R.id.tv_search_item_update));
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
    public void aRecommendedAppAlreadyInstalledIsNotOpenedAgain() {
        List<AppInfo> apps = seed("apps", new TypeToken<List<AppInfo>>() {}.getType());
        List<View> views = shown(new ListView(activity), new RecommendListAdapter(apps, activity, handler));
        AppInfo first = apps.get(0);
        PackageInfo installed = new PackageInfo();
        installed.packageName = first.versionname;
        shadowOf(app.getPackageManager()).installPackage(installed);
        views.get(0).findViewById(R.id.tv_guli_count).performClick();
        assertEquals(app.getString(R.string.app_down_tips1), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((android.app.Application) app).getNextStartedActivity());
    }

    @Test
    public void aNestedSectionListsItsBooksAndOpensTheTappedOne() {
        BookIndexItem section = new BookIndexItem();
        section.type = BoutiqueListAdapter.TYPE_NESTED_RECYCLER;
        section.title = "精品推荐";
        section.list = seed("books", new TypeToken<List<BookDetail>>() {}.getType());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(new BoutiqueListAdapter(activity, Collections.singletonList(section), -1));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);

        RecyclerView nested = list.getChildAt(0).findViewById(R.id.recycle_view);
        assertEquals(section.list.size(), nested.getChildCount());
        assertEquals(section.list.get(1).BookName, text(nested.getChildAt(1), R.id.tv_index_name));
        nested.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(section.list.get(1).BookId, ((BookDetail) detail.getSerializableExtra("bookInfo")).BookId);
    }
}
