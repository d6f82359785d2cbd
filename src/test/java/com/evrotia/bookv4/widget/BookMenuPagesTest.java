package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookNote;
import unnamed.BookmarkManager;
import unnamed.NoteDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookmark and note pages of the reader's catalogue in a plain FragmentActivity opened with the catalogue's
 * extras (bookId): a bookmark tapped from the book intro opens the reader there, and the notes show their thoughts.
 */
@RunWith(AppTestRunner.class)
public class BookMenuPagesTest {
    private final List<Integer> saved = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> saved.add(msg.what));

    private FragmentActivity host(Fragment page, Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        page.setArguments(intent.getExtras());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private void bookmark(int bookId, int menuId, int bufBegin) throws Exception {
        saved.clear();
        new BookmarkManager(bookId, "书签书", "", "作者", menuId, "第" + menuId + "章", bufBegin, bufBegin + 40, "1%",
                "第" + menuId + "章的书签", handler).execute(BookmarkManager.ACTION_SAVE_BOOKMARK);
        Await.until(() -> saved.contains(BookmarkManager.MSG_BOOKMARK_RESULT));
    }

    private ListView bookmarks(FragmentActivity activity, int count) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lv_book_menu);
        Await.until(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    @Test
    public void bookmarkTapFromTheBookIntroOpensTheReaderThere() throws Exception {
        bookmark(9203, 4, 300);
        FragmentActivity activity = host(new FragmentBookLabel(),
                new Intent().putExtra("bookId", 9203).putExtra("from", "intro"));
        ListView list = bookmarks(activity, 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("menuid", 0));
        assertEquals(300, started.getIntExtra("buf_begin", 0));
        assertTrue(activity.isFinishing());
    }

    private void note(String bookId, int chapterId, String text, String thought) {
        BookNote note = new BookNote(bookId);
        note.setNote(chapterId, 0, 10, 20, 201, text);
        note.setRemark(thought);
        NoteDao.getInstance(RuntimeEnvironment.getApplication()).insertNote(note);
    }

    @Test
    public void noteListShowsTheBooksNotesWithTheirThoughts() throws Exception {
        note("9301", 1, "第一段原文", "第一条想法");
        note("9301", 2, "第二段原文", null);
        note("9302", 1, "别的书", null);
        FragmentActivity activity = host(new FragmentBookNote(), new Intent().putExtra("bookId", 9301));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("原文：第一段原文", ((TextView) first.findViewById(R.id.ori_text)).getText().toString());
        assertEquals("想法：第一条想法", ((TextView) first.findViewById(R.id.add_text)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.note_time)).getText().toString().contains("年"));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.add_text).getVisibility());
    }
}
