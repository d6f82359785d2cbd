package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local stores that the search, reader, shelf and bookmark screens rest on.
 */
@RunWith(AppTestRunner.class)
public class LocalStoresTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static SearchKeyItem key(String id, String text, int rank, long date) {
        SearchKeyItem k = new SearchKeyItem();
        k.keyId = id;
        k.keyStr = text;
        k.rankId = rank;
        k.keyDate = date;
        return k;
    }

    private static List<String> texts(List<SearchKeyItem> keys) {
        List<String> out = new ArrayList<String>();
        for (SearchKeyItem k : keys) out.add(k.keyStr);
        return out;
    }

    @Test
    public void searchKeysAreKeptOncePerIdInRankOrderAndAgeOutAfterAWeek() {
        SearchKeyDao dao = new SearchKeyDao(app);
        assertTrue("an empty store asks for a sync", dao.hasExpiredKeys());
        long now = System.currentTimeMillis() / 1000;
        dao.saveSearchKeys(Arrays.asList(key("1", "三国演义", 3, now), key("2", "三国志", 1, now), key("3", "水浒传", 2, now)));
        dao.saveSearchKeys(Collections.singletonList(key("1", "三国演义新编", 2, now)));
        assertEquals(Arrays.asList("三国志", "三国演义新编"), texts(dao.querySearchKeys("三国")));
        assertFalse(dao.hasExpiredKeys());

        dao.saveSearchKeys(Collections.singletonList(key("4", "三国群英", 1, now + 8 * 24 * 3600)));
        assertEquals(Arrays.asList("三国群英"), texts(dao.querySearchKeys("")));

        // the upgrade rebuilds the table from SearchKeyItem's fields, keyId still the key
        DbHelper helper = new DbHelper(app);
        helper.onUpgrade(helper.getWritableDatabase(), 1, ReaderConfig.DB_VERSION);
        helper.close();
        dao.saveSearchKeys(Arrays.asList(key("5", "红楼梦", 2, now), key("5", "红楼梦图咏", 1, now)));
        assertEquals(Arrays.asList("红楼梦图咏"), texts(dao.querySearchKeys("红楼")));
    }

    private static Chapter chapter(int book, int menu, long time) {
        Chapter c = new Chapter();
        c.BookId = book;
        c.MenuId = menu;
        c.UpdateTime = time;
        return c;
    }

    private static File chapterFile(int book, int menu) {
        File f = new File(DisplayHelper.cacheRoot + "bookcon/" + book + "/" + menu + ".t");
        FileUtils.writeFile(f.getParent(), f.getName(), "章节内容", false);
        return f;
    }

    @Test
    public void readRecordsSyncKeepsTheNewerTimeAndDropsOutdatedChapterCaches() {
        ChapterDb db = ChapterDb.getInstance(app);
        db.insert(chapter(71, 1, 100));
        db.insert(chapter(71, 3, 300));
        db.updateTime(71, 1, 150);
        File c1 = chapterFile(71, 1), c2 = chapterFile(71, 2), c3 = chapterFile(71, 3);

        db.syncRecords(Arrays.asList(chapter(71, 1, 200), chapter(71, 2, 50), chapter(71, 3, 250)));
        List<Long> times = new ArrayList<Long>(Arrays.asList(0L, 0L, 0L));
        for (Chapter c : db.queryByBookId(71)) times.set(c.MenuId - 1, c.UpdateTime);
        assertEquals(Arrays.asList(200L, 50L, 300L), times);
        assertFalse("a newer remote record invalidates the cached chapter", c1.exists());
        assertFalse(c2.exists());
        assertTrue("the local record was newer: cache kept", c3.exists());

        db.deleteByBookId(71);
        assertTrue(db.queryByBookId(71).isEmpty());
    }

    @Test
    public void readingProgressIsOneRecordPerBookHoldingTheLastPosition() {
        BookDetail book = new BookDetail();
        book.BookId = 72;
        book.BookName = "围城";
        BookDetail other = new BookDetail();
        other.BookId = 76;
        new BookHistory(book, 4, "第四章", 1200, 1800, "35%", "方鸿渐").saveCurrent();
        new BookHistory(other, 1, "第一章", 0, 500, "1%", "").saveCurrent();
        new BookHistory(book, 5, "第五章", 20, 600, "41%", "三闾大学").saveCurrent();

        ReadRecord r = BookHistory.getHistoryById(72);
        assertEquals(5, r.menu_id);
        assertEquals(20, r.buf_begin);
        assertEquals("41%", r.percent);
        assertEquals("the book read last comes last", Arrays.asList("76", "72"), new ArrayList<String>(BookHistory.loadHistoryMap().keySet()));
        assertNull(BookHistory.getHistoryById(73));
    }

    private Integer bookmark(int action, int bufBegin) throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == BookmarkManager.MSG_BOOKMARK_RESULT) results.add((Integer) msg.obj);
            }
        };
        new BookmarkManager(74, "边城", null, "沈从文", 2, "第二章", bufBegin, bufBegin + 300, "8%", "茶峒", h).execute(action);
        Await.until(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void bookmarksAreSavedOncePerPlaceListedAndRemoved() throws Exception {
        assertEquals(Integer.valueOf(-2), bookmark(BookmarkManager.ACTION_QUERY_BOOKMARK, 100));
        assertEquals(Integer.valueOf(1), bookmark(BookmarkManager.ACTION_SAVE_BOOKMARK, 100));
        assertEquals("the same place is not saved twice", Integer.valueOf(-1), bookmark(BookmarkManager.ACTION_SAVE_BOOKMARK, 100));
        assertEquals(Integer.valueOf(1), bookmark(BookmarkManager.ACTION_SAVE_BOOKMARK, 900));
        assertEquals(Integer.valueOf(2), bookmark(BookmarkManager.ACTION_QUERY_BOOKMARK, 100));

        BookmarkManager manager = new BookmarkManager();
        List<ReadHistory> marks = manager.getBookmarks(74);
        assertEquals(2, marks.size());
        assertEquals("第二章", marks.get(0).menu_name);
        assertTrue(manager.removeBookmark(74, 100));
        assertEquals(900, manager.getBookmarks(74).get(0).buf_begin);
        assertEquals(Integer.valueOf(-2), bookmark(BookmarkManager.ACTION_QUERY_BOOKMARK, 100));
    }

    private static BookNote note(int start, int end, String text, int color) {
        BookNote n = new BookNote("75");
        n.setNote(2, 0, start, end, color, text);
        return n;
    }

    @Test
    public void notesOfTheOpenChapterMergeWhenTheyTouchAndPersist() {
        NoteDao dao = NoteDao.getInstance(app);
        assertTrue(NoteManager.getNotes(app, "75", 2).isEmpty());
        NoteManager.handleNote(app, note(10, 12, "春眠不", 201));
        NoteManager.handleNote(app, note(13, 15, "觉晓处", 203));
        NoteManager.handleNote(app, note(30, 31, "啼鸟", 202));

        List<BookNote> rows = dao.getNotes("75", -1);
        assertEquals(2, rows.size());
        assertEquals("春眠不觉晓处", rows.get(0).getContent());
        assertEquals(10, rows.get(0).getStartPos());
        assertEquals(15, rows.get(0).getEndPos());
        assertEquals(203, rows.get(0).getColor());

        BookNote same = note(30, 31, "啼鸟", 204);
        same.setRemark("处处闻");
        NoteManager.handleNote(app, same);
        BookNote stored = dao.queryNotes("75", 2).get(1);
        assertTrue(stored.hasRemark());
        assertEquals(204, stored.getColorIndex());

        NoteManager.deleteNotes(app, NoteManager.getNotes(app, "75", 2));
        assertTrue(dao.getNotes("75", -1).isEmpty());
    }

    @Test
    public void pageCacheWritesTheFetchedPageAndReadsItBackUntilItExpires() throws Exception {
        StandInServer.start().route("portal.example", "Page/cached", r -> StandInServer.Reply.ok("<p>" + r.get("webview") + "</p>"));
        String url = "http://portal.example/Page/cached";
        PageCache cache = new PageCache();
        assertFalse(cache.isCacheValid(url, 10, true));

        cache.fetchPage(url, null);
        Await.until(() -> cache.isCacheValid(url, 10, true));
        String path = cache.getFileUrl(url).substring("file://".length());
        assertEquals("<p>1</p>", FileUtils.readFileLines(path));
        new File(path).setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
        assertFalse(cache.isCacheValid(url, 10, true));
        assertTrue("without the time check any cached page serves", cache.isCacheValid(url, 10, false));
    }

    private static BookDetail shelved(int id, String addTime, int order) {
        BookDetail b = new BookDetail();
        b.BookId = id;
        b.addTime = addTime;
        b.order = order;
        return b;
    }

    private static List<Integer> ids(List<BookDetail> books) {
        List<Integer> out = new ArrayList<Integer>();
        for (BookDetail b : books) out.add(b.BookId);
        return out;
    }

    @Test
    public void theShelfSortsByAddTimeNewestFirstOrByItsOrderEitherWay() {
        List<BookDetail> books = new ArrayList<BookDetail>(Arrays.asList(shelved(1, "2023-01-05 10:00:00", 2),
                shelved(2, "2024-03-01 08:30:00", 3), shelved(3, "2023-12-31 23:59:59", 1)));
        assertEquals(Arrays.asList(2, 3, 1), ids(BookRackDb.getInstance(app).sortBooks(books)));
        Collections.sort(books, new OrderComparator());
        assertEquals(Arrays.asList(3, 1, 2), ids(books));
        Collections.sort(books, new ReverseOrderComparator());
        assertEquals(Arrays.asList(2, 1, 3), ids(books));
    }
}
