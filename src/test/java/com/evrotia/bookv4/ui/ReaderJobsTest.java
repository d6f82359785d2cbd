package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import server.StandInServer;
import server.Store;
import unnamed.BookDetail;
import unnamed.BookHistory;
import unnamed.DisplayHelper;
import unnamed.PageRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two readers and their settings, opened as the bookshelf and the catalogue open them, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class ReaderJobsTest {
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        forgetReading();
    }

    /** The readers keep the place read and the bookmarks in files of the app's storage: other tests start without it. */
    static void forgetReading() {
        new File(DisplayHelper.basePath + "/user/book_history.dat").delete();
        new File(DisplayHelper.basePath + "/user/book_label.dat").delete();
    }

    static BookDetail book(int bookId, String name) {
        BookDetail book = new BookDetail();
        book.BookId = bookId;
        book.BookName = name;
        return book;
    }

    static Intent readerIntent(Context app, Class<?> reader, int bookId, int menuId, int continueRead) {
        Intent intent = new Intent(app, reader);
        intent.putExtra("bookInfo", book(bookId, "商海沉浮"));
        intent.putExtra("from", "bookself");
        intent.putExtra("menuid", menuId);
        intent.putExtra("continueread", continueRead);
        return intent;
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The lines drawn on the page the reader shows now. */
    static String page(BookReadActivity reader) throws Exception {
        return String.join("", ((PageRenderer) field(reader, "renderer")).getM_lines());
    }

    static int menuId(BookReadActivity reader) throws Exception {
        return (Integer) field(reader, "menuId");
    }

    static void awaitPage(BookReadActivity reader, int menuId) throws Exception {
        Await.until(() -> field(reader, "chapterText") != null && menuId(reader) == menuId && field(reader, "renderer") != null);
    }

    /** A tap as a finger does it, on the right or the left half of the page. */
    static void tap(BookReadActivity reader, boolean right) {
        tap(reader, right ? 0.8f : 0.2f);
    }

    /** A tap at that part of the page's width (0.5: the middle, where the menu opens), halfway down. */
    static void tap(BookReadActivity reader, float part) {
        View page = ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        float x = page.getWidth() * part;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, page.getHeight() / 2f, 0));
    }

    static BookReadActivity open(Context app, int bookId, int menuId, int continueRead) throws Exception {
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class,
                readerIntent(app, BookReadActivity.class, bookId, menuId, continueRead)).setup().visible().get();
        awaitPage(reader, menuId);
        return reader;
    }

    @Test
    public void freeChapterIsShownAndPagesTurnIntoTheNextChapterAndBack() throws Exception {
        BookReadActivity reader = open(app, 4, 1, 0);
        assertTrue(page(reader), page(reader).contains("天刚亮，周立"));

        for (int i = 0; i < 10 && menuId(reader) == 1; i++) {
            tap(reader, true);
        }
        awaitPage(reader, 2);
        assertTrue(page(reader), page(reader).contains("周立没有想到"));

        tap(reader, false);
        awaitPage(reader, 1);
        PageRenderer renderer = (PageRenderer) field(reader, "renderer");
        assertEquals(renderer.getPageCount() - 1, renderer.getPageIndex());
    }

    @Test
    public void firstPageCannotTurnBack() throws Exception {
        BookReadActivity reader = open(app, 4, 1, 0);
        tap(reader, false);
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, menuId(reader));
    }

    @Test
    public void lastChapterLeadsToReadLastActivity() throws Exception {
        BookReadActivity reader = open(app, 4, 4, 0);
        for (int i = 0; i < 10 && !reader.isFinishing(); i++) {
            tap(reader, true);
        }
        Intent last = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReadLastActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(4, last.getIntExtra("bookid", 0));
    }

    @Test
    public void paidChapterLeadsToOrderActivity() throws Exception {
        SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class,
                readerIntent(app, BookReadActivity.class, 1, 3, 0)).setup().visible().get();
        Await.until(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent order = shadowOf(reader).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(3, order.getIntExtra("menuid", 0));
    }

    @Test
    public void placeIsKeptAndContinueReadingReturnsToIt() throws Exception {
        DisplayHelper.getInstance(app).putString("rdfontsize", "60");
        DisplayHelper.getInstance(app).putString("fontpadding", "60");
        ActivityController<BookReadActivity> controller = Robolectric.buildActivity(BookReadActivity.class,
                readerIntent(app, BookReadActivity.class, 4, 2, 0)).setup().visible();
        BookReadActivity reader = controller.get();
        awaitPage(reader, 2);
        assertTrue(((PageRenderer) field(reader, "renderer")).getPageCount() > 1);
        tap(reader, true);
        String place = page(reader);
        controller.pause().stop().destroy();

        BookReadActivity again = open(app, 4, 2, 1);
        assertEquals(1, ((PageRenderer) field(again, "renderer")).getPageIndex());
        assertEquals(place, page(again));
    }

    @Test
    public void fontSizeFromReadSettingActivityApplies() throws Exception {
        Intent settings = new Intent(app, ReadSettingActivity.class);
        settings.putExtra("bookId", 4);
        ReadSettingActivity setting = Robolectric.buildActivity(ReadSettingActivity.class, settings).setup().get();
        setting.findViewById(R.id.iv_word_size_add).performClick();
        int chosen = Integer.parseInt(DisplayHelper.getInstance(app).getString("rdfontsize", "0"));

        BookReadActivity reader = open(app, 4, 1, 0);
        assertEquals(chosen, (int) ((PageRenderer) field(reader, "renderer")).getM_fontSize());
    }

    @Test
    public void verticalReaderShowsTheChapterAndNightModeApplies() throws Exception {
        BookReadVerticalActivity reader = Robolectric.buildActivity(BookReadVerticalActivity.class,
                readerIntent(app, BookReadVerticalActivity.class, 4, 1, 0)).setup().visible().get();
        ListView list = reader.findViewById(R.id.msg_listView);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        unnamed.PageContent first = (unnamed.PageContent) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertTrue(String.join("", first.getContent()), String.join("", first.getContent()).contains("天刚亮"));

        reader.findViewById(R.id.tv_reading_night).performClick();
        assertTrue(DisplayHelper.getInstance(app).getBoolean("nightstyle", false));
    }

    @Test
    public void verticalReaderAsksToShelveOnBackAndKeepsThePageShown() throws Exception {
        DisplayHelper.getInstance(app).putString("rdfontsize", "60");
        ActivityController<BookReadVerticalActivity> controller = Robolectric.buildActivity(BookReadVerticalActivity.class,
                readerIntent(app, BookReadVerticalActivity.class, 4, 1, 0)).setup().visible();
        BookReadVerticalActivity reader = controller.get();
        ListView list = reader.findViewById(R.id.msg_listView);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);

        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(reader.isFinishing());
        assertTrue(((PopupWindow) field(reader, "collectTipPopup")).isShowing());

        controller.pause();
        assertEquals(0, BookHistory.getHistoryById(4).buf_begin);
    }
}
