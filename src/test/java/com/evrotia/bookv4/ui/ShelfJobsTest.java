package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import unnamed.BookCollectionTask;
import unnamed.BookDetail;
import unnamed.BookRackLoader;
import unnamed.CollectionSync;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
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
 * The shelf's jobs: the bookshelf tab and the plugin list, opened as their callers open them, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class ShelfJobsTest {
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        clearShelfFiles();
    }

    /** The shelf files the app keeps on the sd card outlive a test: each test starts without them. */
    static void clearShelfFiles() {
        File[] files = new File(BookRackLoader.userDir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    @After
    public void tearDown() {
        store.table("shelves").removeIf(row -> "10001".equals(String.valueOf(row.get("ggid"))));
        store.table("history").removeIf(row -> "10001".equals(String.valueOf(row.get("ggid"))));
        DisplayHelper.getPrefs(app).putString("rdreadspecialeffects", "0");
        clearShelfFiles();
    }

    private void onShelf(String bookId) {
        Map<String, Object> row = new HashMap<>();
        row.put("ggid", "10001");
        row.put("book_id", bookId);
        row.put("CollectTime", "2026-12-0" + bookId + " 10:00:00");
        store.table("shelves").add(row);
    }

    /** The home screen as WelcomeActivity opens it, on the shelf tab, once the shelf has loaded. */
    private MainActivity shelf() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("push", "")).setup().get();
        Await.until(() -> ((TextView) activity.findViewById(R.id.current_read_book_name_tv)).getText().length() > 0
                && grid(activity).getChildCount() > 1);
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycle_view);
    }

    private static String book(Activity activity, int i) {
        return text(grid(activity).getChildAt(i), R.id.book_name);
    }

    @Test
    public void aShelfBookOpensTheReaderItsSettingPicks() throws Exception {
        SignIn.as(app, "10001");
        onShelf("2");
        MainActivity activity = shelf();
        assertEquals("异界星辰", book(activity, 0));
        assertEquals("4章未读", text(grid(activity).getChildAt(0), R.id.tv_writing_progress));
        assertEquals(app.getString(R.string.no_read), text(activity.getWindow().getDecorView(), R.id.current_read_book_name_tv));
        ViewGroup banner = activity.findViewById(R.id.viewpager);
        Await.until(() -> banner.getChildCount() > 1);
        assertEquals("星光恋曲", text(banner.getChildAt(0), R.id.tv_rank_item_book_name));
        assertEquals("凤临天下", text(banner.getChildAt(1), R.id.tv_rank_item_book_name));

        grid(activity).getChildAt(0).findViewById(R.id.rl_content).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, ((BookDetail) read.getSerializableExtra("bookInfo")).BookId);
        assertEquals("bookself", read.getStringExtra("from"));

        DisplayHelper.getPrefs(activity).putString("rdreadspecialeffects", "1");
        grid(activity).getChildAt(0).findViewById(R.id.rl_content).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(BookReadVerticalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteModeRemovesABookFromTheServersShelf() throws Exception {
        SignIn.as(app, "10001");
        onShelf("2");
        onShelf("3");
        MainActivity activity = shelf();
        int city = "都市之巅".equals(book(activity, 0)) ? 0 : 1;
        assertEquals("都市之巅", book(activity, city));
        grid(activity).getChildAt(city).findViewById(R.id.rl_content).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lo_bookself_delete_menu).getVisibility());
        grid(activity).getChildAt(city).findViewById(R.id.rl_content).performClick();
        activity.findViewById(R.id.bt_collection_delete).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lo_bookself_delete_menu).getVisibility());
        assertEquals("异界星辰", book(activity, 0));
        Await.until(() -> store.table("shelves").stream().noneMatch(s -> "3".equals(String.valueOf(s.get("book_id")))
                && "10001".equals(String.valueOf(s.get("ggid")))));
        assertTrue(store.table("shelves").stream().anyMatch(s -> "2".equals(String.valueOf(s.get("book_id")))));
    }

    @Test
    public void backClosesDeleteModeAndStaysOnTheShelf() throws Exception {
        SignIn.as(app, "10001");
        onShelf("2");
        MainActivity activity = shelf();
        grid(activity).getChildAt(0).findViewById(R.id.rl_content).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lo_bookself_delete_menu).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.lo_bookself_delete_menu).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theShelfMenuSwitchesToTheListAndKeepsTheChoice() throws Exception {
        SignIn.as(app, "10001");
        onShelf("2");
        MainActivity activity = shelf();
        activity.findViewById(R.id.iv_store_bookshelf).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
        menu.performItemClick(null, 0, 0);
        ListView list = activity.findViewById(R.id.lv_collection);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid(activity).getVisibility());
        assertEquals(1, SharedPrefsHelper.getInt2(app, "bookrack", "bookrack_list_or_grid", 2));
        shadowOf(list).populateItems();
        assertEquals("异界星辰", text(list.getChildAt(0), R.id.book_name));
    }

    @Test
    public void theServersHistoryIsShownAfterLoginAndOpensTheReader() throws Exception {
        SignIn.as(app, "10001");
        Map<String, Object> read = new HashMap<>();
        read.put("ggid", "10001");
        read.put("book_id", 1);
        read.put("menu_id", 3);
        read.put("book_name", "青云仙途");
        read.put("author_name", "云中客");
        read.put("menu_name", "第三章");
        read.put("read_time", "2026-12-05 10:00:00");
        read.put("percent", "10");
        read.put("buf_begin", 0);
        read.put("buf_end", 0);
        read.put("dependType", 0);
        store.table("history").add(read);
        SharedPrefsHelper.putBoolean2(app, "attend", "login", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("push", "")).setup().get();
        TextView current = activity.findViewById(R.id.current_read_book_name_tv);
        Await.until(() -> current.getText().toString().contains("青云仙途"));
        assertEquals(app.getString(R.string.current_read_tips) + "《青云仙途》", current.getText().toString());
        assertFalse(SharedPrefsHelper.getBoolean2(app, "attend", "login"));

        activity.findViewById(R.id.current_read_layout).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, ((BookDetail) reader.getSerializableExtra("bookInfo")).BookId);
        assertEquals(3, reader.getIntExtra("menuid", 0));
    }

    @Test
    public void theSignInTipLeadsToLoginOrToTheCalendar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("push", "")).setup().get();
        activity.findViewById(R.id.view_sign).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("usercenter", login.getStringExtra("frompage"));

        SharedPrefsHelper.putString(app, "ggid", "10001");
        activity.findViewById(R.id.view_sign).performClick();
        assertEquals(UserAttendanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static BookDetail collected(int id, String name) {
        BookDetail book = new BookDetail();
        book.BookId = id;
        book.BookName = name;
        book.MaxMenuId = 5;
        return book;
    }

    @Test
    public void aTouristsShelfIsMergedIntoTheUsersAtTheFirstStart() {
        List<BookDetail> tourist = Collections.singletonList(collected(5, "午夜古宅"));
        new BookCollectionTask(app, tourist, "tourist").mergeAndSave(tourist);
        SharedPrefsHelper.putString(app, "ggid", "10001");
        List<BookDetail> mine = Collections.singletonList(collected(2, "异界星辰"));
        new BookCollectionTask(app, mine, "10001").mergeAndSave(mine);
        new CollectionSync(app).mergeCollections();
        List<String> names = new ArrayList<>();
        for (BookDetail book : new BookCollectionTask(app, "10001").getSortedBooksByOrder()) {
            names.add(book.BookName);
        }
        assertTrue(names.contains("异界星辰"));
        assertTrue(names.contains("午夜古宅"));
        assertFalse(app.getSharedPreferences("first", 0).getBoolean("collection_first", true));
    }

    private PlugListActivity plugins() throws Exception {
        PlugListActivity activity = Robolectric.buildActivity(PlugListActivity.class,
                new Intent(app, PlugListActivity.class).putExtra("backPackageName", "com.evrotia.nativereaderplugin"))
                .setup().get();
        Await.until(() -> activity.findViewById(R.id.pb_attendance).getVisibility() == View.GONE);
        shadowOf((ListView) activity.findViewById(R.id.plug_list)).populateItems();
        return activity;
    }

    private static View row(Activity activity, int i) {
        return ((ListView) activity.findViewById(R.id.plug_list)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aMissingPluginIsDownloadedAndHandedToTheInstaller() throws Exception {
        PlugListActivity activity = plugins();
        assertEquals("本地阅读插件", text(row(activity, 0), R.id.plug_name));
        assertEquals("转码阅读插件", text(row(activity, 1), R.id.plug_name));
        assertEquals(app.getString(R.string.more_plugin), text(row(activity, 2), R.id.plug_name));
        assertEquals(app.getString(R.string.plug_install), text(row(activity, 0), R.id.plug_action));

        row(activity, 0).findViewById(R.id.action_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2_submit).performClick();
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("download/nativereader.apk"));

        activity.onBackPressed();
        assertEquals(PlugListActivity.RESULT_NO_PLUG, shadowOf(activity).getResultCode());
    }

    @Test
    public void anInstalledPluginIsOpenedByItsAction() throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.evrotia.nativereaderplugin";
        plugin.sharedUserId = "com.evrotia";
        shadowOf(app.getPackageManager()).installPackage(plugin);
        PlugListActivity activity = plugins();
        assertEquals(app.getString(R.string.import_novel), text(row(activity, 0), R.id.plug_action));

        row(activity, 0).findViewById(R.id.action_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evrotia.nativereaderplugin.BookREActivity", open.getAction());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
