package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BigLabel;
import unnamed.BookDetail;
import unnamed.BoutiqueIndexLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's jobs from the home screen: the boutique and found tabs, the channels and discount lists, the category
 * grid and its sorted lists, the ranks, guess-you-like and the search screens, each against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class StoreJobsTest {

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text as a user taps it: the nearest view around it that listens for clicks. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown: " + texts(root), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void shows(View root, String... wanted) throws Exception {
        Await.until(() -> {
            for (String w : wanted) {
                if (find(root, w) == null) {
                    return false;
                }
            }
            return true;
        });
    }

    static View first(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static Intent started(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static Intent startedFrom(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static MainActivity home() {
        return open(MainActivity.class, new Intent());
    }

    @Test
    public void theBoutiqueTabShowsTheServersSectionsAndABookOpensItsDetail() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.bt_index_guess).performClick();
        View content = main.findViewById(R.id.content);
        shows(content, "都市", "都市之巅", "商海沉浮");
        tap(content, "都市之巅");
        Intent detail = startedFrom(main, BookDetailActivity.class);
        assertEquals("都市之巅", ((BookDetail) detail.getSerializableExtra("bookInfo")).BookName);
    }

    @Test
    public void theBoutiqueBannerOpensTheBookShown() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.bt_index_guess).performClick();
        View content = main.findViewById(R.id.content);
        shows(content, "都市");
        View banner = main.getSupportFragmentManager().findFragmentByTag("boutique").getView().findViewById(R.id.viewpager);
        long now = android.os.SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        Intent detail = startedFrom(main, BookDetailActivity.class);
        // the banner turns by itself: the book opened is one of the first section's (玄幻)
        assertTrue(Arrays.asList("青云仙途", "异界星辰", "山海异闻（有声）").contains(((BookDetail) detail.getSerializableExtra("bookInfo")).BookName));
    }

    @Test
    public void aChannelShowsItsListsAndABookOpensItsDetail() throws Exception {
        ChannelDetailActivity boys = open(ChannelDetailActivity.class, new Intent().putExtra("type", 1));
        View root = boys.getWindow().getDecorView();
        shows(root, "男生榜", "男生热门", "青云仙途", "异界星辰");
        tap(root, "异界星辰");
        assertEquals("异界星辰", ((BookDetail) startedFrom(boys, BookDetailActivity.class).getSerializableExtra("bookInfo")).BookName);

        ChannelDetailActivity girls = open(ChannelDetailActivity.class, new Intent().putExtra("type", 2));
        shows(girls.getWindow().getDecorView(), "女生榜", "星光恋曲");
        assertTrue(find(girls.getWindow().getDecorView(), "异界星辰") == null);
    }

    @Test
    public void theDiscountZoneAndTheDiscountListShowTheirBooks() throws Exception {
        DiscountActivity zone = open(DiscountActivity.class, new Intent().putExtra("type", 1).putExtra("title", "2折"));
        shows(zone.getWindow().getDecorView(), "2折", "总裁的契约");
        DiscountListActivity list = open(DiscountListActivity.class, new Intent());
        View root = list.getWindow().getDecorView();
        shows(root, "限时特价", "午夜古宅", "商海沉浮");
        tap(root, "午夜古宅");
        assertEquals("午夜古宅", ((BookDetail) startedFrom(list, BookDetailActivity.class).getSerializableExtra("bookInfo")).BookName);
    }

    @Test
    public void theFoundTabShowsItsEntriesAndTheDiscussions() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.bt_index_topic).performClick();
        View content = main.findViewById(R.id.content);
        shows(content, "包月专区", "排行榜");
        tap(content, "包月专区");
        assertEquals(9, startedFrom(main, MonthAreaActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void aCategoryLabelOpensItsSortedList() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.iv_store_search).performClick();
        View content = main.findViewById(R.id.content);
        shows(content, "玄幻", "言情");
        tap(content, "玄幻");
        Intent sorted = startedFrom(main, ClassifySortActivity.class);
        assertEquals("玄幻", ((BigLabel) sorted.getSerializableExtra("data")).FtypeName);
        ClassifySortActivity list = open(ClassifySortActivity.class, sorted);
        View root = list.getWindow().getDecorView();
        shows(root, "青云仙途", "异界星辰");
        List<String> byHits = texts(root);
        assertTrue(byHits.indexOf("青云仙途") < byHits.indexOf("异界星辰"));
        tap(root, "排序");
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pane = popup.getContentView();
        pane.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
        pane.layout(0, 0, pane.getMeasuredWidth(), pane.getMeasuredHeight());
        tap(pane, "最近更新");
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> byUpdate = texts(root);
        assertTrue(byUpdate.indexOf("异界星辰") < byUpdate.indexOf("青云仙途"));
    }

    @Test
    public void aRankShowsItsListForEachTimeRange() throws Exception {
        RankActivity rank = open(RankActivity.class, new Intent().putExtra("rank_sort", 0));
        View root = rank.getWindow().getDecorView();
        shows(root, "新书榜", "青云仙途");
        rank.findViewById(R.id.bt_rank_collection_count).performClick();
        assertEquals(3, ((android.support.v4.view.ViewPager) rank.findViewById(R.id.rank_viewPager)).getCurrentItem());

        RankActivity fantasy = open(RankActivity.class, new Intent().putExtra("rank_sort", 3));
        View fantasyRoot = fantasy.getWindow().getDecorView();
        shows(fantasyRoot, fantasy.getString(R.string.hot_xuan), "青云仙途");
        assertTrue(find(fantasyRoot, "都市之巅") == null);
    }

    @Test
    public void theBookListAndTheStoreRankShowTheirBooks() throws Exception {
        BookListActivity list = open(BookListActivity.class, new Intent().putExtra("type", 1));
        shows(list.getWindow().getDecorView(), "收藏榜", "星光恋曲", "1500人收藏");
        TopicActivity rank = open(TopicActivity.class, new Intent().putExtra("type", 3));
        View root = rank.getWindow().getDecorView();
        shows(root, "排行榜", "都市之巅");
    }

    @Test
    public void guessYouLikeShowsTheBooksOfTheLabelsChosenInTheLabelSetting() throws Exception {
        forgetLabels();
        try {
            guessAfterChoosingALabel();
        } finally {
            forgetLabels();
        }
    }

    /** The chosen labels live in files that outlast a test; other tests start without any. */
    private static void forgetLabels() {
        new java.io.File(unnamed.LabelRepository.BASE_PATH + "label_boy.dat").delete();
        new java.io.File(unnamed.LabelRepository.BASE_PATH + "label_girl.dat").delete();
    }

    private void guessAfterChoosingALabel() throws Exception {
        LabelSettingActivity setting = open(LabelSettingActivity.class, new Intent());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) setting.findViewById(R.id.lable_viewPager);
        shows(pager, "玄幻", "言情");
        View category = (View) find(pager, "玄幻").getParent();
        while (category.findViewById(R.id.label_gv) == null) {
            category = (View) category.getParent();
        }
        com.evrotia.bookv4.widget.DollGridView grid = (com.evrotia.bookv4.widget.DollGridView) category.findViewById(R.id.label_gv);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Await.until(() -> unnamed.LabelRepository.getSelectedNames().contains("玄幻"));

        TopicActivity guess = open(TopicActivity.class, new Intent().putExtra("type", 1));
        View root = guess.getWindow().getDecorView();
        shows(root, "玄幻", "异界星辰");
        assertTrue(find(root, "都市之巅") == null);
    }

    @Test
    public void theOldSearchScreenSearchesTheSameWay() throws Exception {
        BookSearchActivity search = open(BookSearchActivity.class, new Intent());
        EditText input = (EditText) search.findViewById(R.id.ed_book_search);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("北斗");
        search.findViewById(R.id.ibt_book_search).performClick();
        shows(search.getWindow().getDecorView(), "异界星辰");
    }

    @Test
    public void aSearchListsItsHitsAndAHitOpensItsDetail() throws Exception {
        BookSearchNewActivity search = open(BookSearchNewActivity.class, new Intent().putExtra("hitName", "都市"));
        View root = search.getWindow().getDecorView();
        EditText input = (EditText) search.findViewById(R.id.ed_book_search);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("陈默");
        search.findViewById(R.id.ibt_book_search).performClick();
        shows(root, "都市之巅");
        android.widget.ListView results = (android.widget.ListView) search.findViewById(R.id.lv_search_list);
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertEquals("都市之巅", ((BookDetail) startedFrom(search, BookDetailActivity.class).getSerializableExtra("bookInfo")).BookName);
    }

    @Test
    public void aSearchWithoutHitsSaysNothingWasFound() throws Exception {
        BookSearchNewActivity search = open(BookSearchNewActivity.class, new Intent());
        EditText input = (EditText) search.findViewById(R.id.ed_book_search);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("无此书名");
        search.findViewById(R.id.ibt_book_search).performClick();
        shows(search.getWindow().getDecorView(), search.getString(R.string.book_search_none));
    }

    @Test
    public void theServersSearchKeysAreKeptAndSuggestedWhileTyping() throws Exception {
        BookSearchNewActivity search = open(BookSearchNewActivity.class, new Intent());
        unnamed.SearchKeyDao dao = new unnamed.SearchKeyDao(search);
        Await.until(() -> !dao.querySearchKeys("星").isEmpty());
        ((EditText) search.findViewById(R.id.ed_book_search)).setText("星");
        android.widget.ListView suggestions = (android.widget.ListView) search.findViewById(R.id.lv_quick_search);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertTrue(((unnamed.SearchKeyItem) suggestions.getAdapter().getItem(0)).keyStr.contains("星"));
    }

    @Test
    public void anEmptySearchBoxIsRefused() throws Exception {
        BookSearchNewActivity search = open(BookSearchNewActivity.class, new Intent());
        search.findViewById(R.id.ibt_book_search).performClick();
        assertEquals(search.getString(R.string.search_no_input), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLabelSearchListsTheBooksOfItsKey() throws Exception {
        BookLabelSearchActivity search = open(BookLabelSearchActivity.class, new Intent().putExtra("key", "都市"));
        shows(search.getWindow().getDecorView(), "都市之巅");
    }

    @Test
    public void pullingTheBoutiquePageDownLoadsItAgain() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.bt_index_guess).performClick();
        View content = main.findViewById(R.id.content);
        shows(content, "都市", "都市之巅");
        java.util.Map<String, Object> city = server.StandInServer.start().store().table("categories").get(1);
        city.put("FtypeName", "都市新篇");
        try {
            View pull = find(content, "都市之巅");
            while (!(pull instanceof com.evrotia.bookv4.view.PullRefreshLayout)) {
                pull = (View) pull.getParent();
            }
            long t = android.os.SystemClock.uptimeMillis(); // a drag down from the book rows (the banner keeps its own touches)
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 340, 0));
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 390, 0));
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 700, 0));
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, 700, 0));
            shows(content, "都市新篇", "都市之巅");
        } finally {
            city.put("FtypeName", "都市");
        }
    }

    @Test
    public void aBoutiquePageThatFailsAfterTheStoreClosedShowsNothing() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        home.get().findViewById(R.id.bt_index_guess).performClick();
        shows(home.get().findViewById(R.id.content), "都市");
        Handler pages = ReflectionHelpers.getField(
                home.get().getSupportFragmentManager().findFragmentByTag("boutique"), "handler");
        home.pause().stop().destroy();
        pages.obtainMessage(BoutiqueIndexLoader.MSG_BOUTIQUE_INDEX).sendToTarget(); // its request failed meanwhile
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRankLoadsItsNextPageAtTheEnd() throws Exception {
        RankActivity rank = open(RankActivity.class, new Intent().putExtra("rank_sort", 0));
        View root = rank.getWindow().getDecorView();
        shows(root, "青云仙途");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) rank.findViewById(R.id.rank_viewPager);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) pager.getChildAt(0).findViewById(R.id.recycle_view);
        List<String> firstPage = texts(list);
        assertTrue(firstPage.toString(), !firstPage.contains("夜雨听书（有声）") || !firstPage.contains("山海异闻（有声）"));
        list.scrollBy(0, 5000);
        Await.until(() -> texts(list).containsAll(java.util.Arrays.asList("夜雨听书（有声）", "山海异闻（有声）", "青云仙途")));
    }

    @Test
    public void aCategorysSortedListLoadsItsNextPageAtTheEnd() throws Exception {
        List<java.util.Map<String, Object>> added = moreBooks("玄幻续");
        try {
            MainActivity main = home();
            main.findViewById(R.id.iv_store_search).performClick();
            View content = main.findViewById(R.id.content);
            shows(content, "玄幻");
            tap(content, "玄幻");
            ClassifySortActivity sorted = open(ClassifySortActivity.class, startedFrom(main, ClassifySortActivity.class));
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) sorted.findViewById(R.id.recycle_view);
            shows(list, "青云仙途", "玄幻续12");
            assertTrue(find(list, "玄幻续13") == null);
            list.scrollBy(0, 5000);
            shows(list, "玄幻续13", "玄幻续15", "青云仙途");
        } finally {
            forget(added);
        }
    }

    /** Fifteen more books like the first (same category), read and collected less, so that a list has a second page. */
    private static List<java.util.Map<String, Object>> moreBooks(String name) throws Exception {
        server.Store store = server.StandInServer.start().store();
        List<java.util.Map<String, Object>> added = new ArrayList<>();
        synchronized (store) {
            for (int i = 1; i <= 15; i++) {
                java.util.Map<String, Object> book = new java.util.LinkedHashMap<>(store.table("books").get(0));
                book.put("BookId", 9000 + i);
                book.put("BookName", name + i);
                book.put("Wapallhit", 100 - i);
                book.put("Wapallcollect", 100 - i);
                added.add(book);
            }
            store.table("books").addAll(added);
        }
        return added;
    }

    private static void forget(List<java.util.Map<String, Object>> added) throws Exception {
        server.Store store = server.StandInServer.start().store();
        synchronized (store) {
            store.table("books").removeAll(added);
        }
    }

    @Test
    public void theBookListLoadsItsNextPageAtTheEnd() throws Exception {
        List<java.util.Map<String, Object>> added = moreBooks("收藏续");
        try {
            BookListActivity list = open(BookListActivity.class, new Intent().putExtra("type", 1));
            android.support.v7.widget.RecyclerView books = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.recycle_view);
            shows(books, "星光恋曲", "收藏续3");
            assertTrue(find(books, "收藏续15") == null);
            books.scrollBy(0, 5000);
            shows(books, "收藏续15", "星光恋曲");
        } finally {
            forget(added);
        }
    }

    @Test
    public void theBoutiqueClaimsTheWeeklyGiftPackOnceAfterALogin() throws Exception {
        server.Store store = server.StandInServer.start().store();
        java.util.Map<String, Object> owl = store.user("10003");
        int before = ((Number) owl.get("doudou")).intValue();
        Application app = RuntimeEnvironment.getApplication();
        unnamed.SharedPrefsHelper.putString(app, "ggid", "10003");
        unnamed.SharedPrefsHelper.putBoolean2(app, "activity", "gift", true);
        try {
            MainActivity main = home();
            main.findViewById(R.id.bt_index_guess).performClick();
            Await.until(() -> ((Number) owl.get("doudou")).intValue() == before + 20);

            MainActivity again = home();
            again.findViewById(R.id.bt_index_guess).performClick();
            shows(again.findViewById(R.id.content), "都市之巅");
            for (int i = 0; i < 20; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(before + 20, ((Number) owl.get("doudou")).intValue());
        } finally {
            synchronized (store) {
                store.table("claims").removeIf(c -> "10003".equals(String.valueOf(c.get("ggid"))) && "10".equals(String.valueOf(c.get("id"))));
                owl.put("doudou", before);
            }
        }
    }
}
