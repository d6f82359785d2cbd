package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentBookMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;
import server.Store;
import unnamed.DisplayHelper;
import unnamed.PageRenderer;
import unnamed.RemarkManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's catalogue: chapters, bookmarks and notes, opened as the reader's menu opens it (extra bookId).
 */
@RunWith(AppTestRunner.class)
public class BookMenuJobsTest {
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
        ReaderJobsTest.forgetReading();
    }

    private BookMenuActivity open(int bookId) {
        Intent intent = new Intent(app, BookMenuActivity.class);
        intent.putExtra("bookId", bookId);
        return Robolectric.buildActivity(BookMenuActivity.class, intent).setup().visible().get();
    }

    /** The list of the catalogue's tab (0 chapters, 1 bookmarks), once it holds more than min rows. */
    private static ListView list(BookMenuActivity menu, int tab, int min) throws Exception {
        menu.findViewById(tab == 0 ? R.id.bt_menu : R.id.bt_label).performClick();
        ListView[] found = new ListView[1];
        Await.until(() -> {
            View page = ((Fragment) ReaderJobsTest.field(menu, tab == 0 ? "menuFragment" : "labelFragment")).getView();
            found[0] = page == null ? null : (ListView) page.findViewById(R.id.lv_book_menu);
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() > min;
        });
        return found[0];
    }

    /** The catalogue as the page reader's menu opens it: a tap in the middle of the page, then 目录. */
    private static BookMenuActivity catalogueOf(BookReadActivity reader) {
        ReaderJobsTest.tap(reader, 0.5f);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.lo_reading_setting).getVisibility());
        reader.findViewById(R.id.tv_reading_menu).performClick();
        return Robolectric.buildActivity(BookMenuActivity.class, shadowOf(reader).peekNextStartedActivity())
                .setup().visible().get();
    }

    /** The catalogue's result handed back to the reader that asked for it. */
    private static void back(BookReadActivity reader, BookMenuActivity menu) {
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), shadowOf(menu).getResultCode(),
                shadowOf(menu).getResultIntent());
    }

    private static String row(ListView list, int position, int textId) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(textId)).getText().toString();
    }

    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    @Test
    public void chapterListMarksPaidChaptersAndAFreeOneOpensInTheReader() throws Exception {
        BookMenuActivity menu = open(1);
        ListView chapters = list(menu, 0, 3);
        assertEquals("第二章 山门试炼", row(chapters, 1, R.id.tv_menu_name));
        assertEquals("[VIP]", row(chapters, 2, R.id.tv_menu_type));

        click(chapters, 1);
        assertEquals(FragmentBookMenu.ONCLICK_MENU_RESULT_CODE, shadowOf(menu).getResultCode());
        assertEquals(2, shadowOf(menu).getResultIntent().getIntExtra("menuid", 0));
    }

    @Test
    public void paidChapterLeadsToOrderActivity() throws Exception {
        SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
        BookMenuActivity menu = open(1);
        click(list(menu, 0, 3), 2);
        Intent order = shadowOf(menu).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(3, order.getIntExtra("menuid", 0));
    }

    @Test
    public void signedOutPaidChapterLeadsToLogin() throws Exception {
        BookMenuActivity menu = open(1);
        click(list(menu, 0, 3), 2);
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("menu", login.getStringExtra("frompage"));
    }

    @Test
    public void bookmarkAddedInTheReaderIsListedAndOpensAtItsPlace() throws Exception {
        BookReadVerticalActivity reader = Robolectric.buildActivity(BookReadVerticalActivity.class,
                ReaderJobsTest.readerIntent(app, BookReadVerticalActivity.class, 6, 2, 0)).setup().visible().get();
        ListView pages = reader.findViewById(R.id.msg_listView);
        Await.until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > pages.getHeaderViewsCount());
        // the user scrolls back to the top of the chapter
        pages.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(pages, "mOnScrollListener"))
                .onScrollStateChanged(pages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        reader.findViewById(R.id.iv_reading_label).performClick();
        Await.until(() -> app.getString(R.string.label_success).equals(ShadowToast.getTextOfLatestToast()));

        BookMenuActivity menu = open(6);
        ListView labels = list(menu, 1, 0);
        assertTrue(row(labels, 0, R.id.tv_label_content).startsWith("沈清没有想到"));
        click(labels, 0);
        Intent back = shadowOf(menu).getResultIntent();
        assertEquals(FragmentBookMenu.ONCLICK_MENU_RESULT_CODE, shadowOf(menu).getResultCode());
        assertEquals(2, back.getIntExtra("menuid", 0));
        assertEquals(2, back.getIntExtra("continueread", 0));
        assertEquals(0, back.getIntExtra("buf_begin", -1));
    }

    @Test
    public void pageReaderMenuOpensTheCatalogueAndThePageReaderShowsTheChapterChosen() throws Exception {
        BookReadActivity reader = ReaderJobsTest.open(app, 4, 1, 0);
        BookMenuActivity menu = catalogueOf(reader);
        click(list(menu, 0, 3), 2);
        back(reader, menu);
        ReaderJobsTest.awaitPage(reader, 3);
        assertTrue(ReaderJobsTest.page(reader), ReaderJobsTest.page(reader).contains("夜色渐深"));
    }

    @Test
    public void bookmarkAddedFromThePageReaderMenuReopensItsPage() throws Exception {
        DisplayHelper.getInstance(app).putString("rdfontsize", "60");
        DisplayHelper.getInstance(app).putString("fontpadding", "60");
        BookReadActivity reader = ReaderJobsTest.open(app, 4, 2, 0);
        ReaderJobsTest.tap(reader, true);
        String place = ReaderJobsTest.page(reader);
        ReaderJobsTest.tap(reader, 0.5f);
        reader.findViewById(R.id.iv_reading_label).performClick();
        Await.until(() -> app.getString(R.string.label_success).equals(ShadowToast.getTextOfLatestToast()));
        reader.findViewById(R.id.lo_reading_setting).performClick();
        ReaderJobsTest.tap(reader, false);

        BookMenuActivity menu = catalogueOf(reader);
        click(list(menu, 1, 0), 0);
        back(reader, menu);
        Await.until(() -> place.equals(ReaderJobsTest.page(reader)));
    }

    @Test
    public void noteMadeOnAPageIsListedInFragmentBookNote() throws Exception {
        BookReadActivity reader = ReaderJobsTest.open(app, 4, 3, 0);
        PageRenderer renderer = (PageRenderer) ReaderJobsTest.field(reader, "renderer");
        View page = ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        float x = renderer.getMarginWidth() + renderer.getM_fontSize() * 3.5f;
        float y = renderer.getMarginHeight() + renderer.getM_fontSize() / 2;
        // the page is drawn on the screen, with the notes of its chapter
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // a long press on a word selects it, lifting the finger shows the note popup
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, x, y, 0));
        PopupWindow popup = ReflectionHelpers.getStaticField(RemarkManager.class, "popup");
        popup.getContentView().findViewById(R.id.notes_line).performClick();

        // the note is tapped in the catalogue that the reader's menu opens on another chapter
        BookReadActivity other = ReaderJobsTest.open(app, 4, 1, 0);
        BookMenuActivity menu = catalogueOf(other);
        menu.findViewById(R.id.bt_note).performClick();
        RecyclerView notes = ((Fragment) ReaderJobsTest.field(menu, "noteFragment")).getView().findViewById(R.id.recycle_view);
        shadowOf(Looper.getMainLooper()).idle();
        View first = notes.getChildAt(0);
        // the fourth character of the page, "　　夜色渐深", is the word pressed
        assertEquals("原文：色", ((TextView) first.findViewById(R.id.ori_text)).getText().toString());
        first.performClick();
        back(other, menu);
        ReaderJobsTest.awaitPage(other, 3);
        assertTrue(ReaderJobsTest.page(other).contains("夜色渐深"));
    }
}
