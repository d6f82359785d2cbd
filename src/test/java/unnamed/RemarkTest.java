package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Notes on a reader page: how a selection on the page's lines becomes a note's offsets in the chapter, and back.
 */
@RunWith(AppTestRunner.class)
public class RemarkTest {
    // font 40, line padding 20, margins 30/50: the word i of line n has its centre at (50 + 40i, 70 + 60n)
    private static final List<String> LINES = Arrays.asList("\u3000\u3000春眠不觉晓，", "处处闻啼鸟。", "\u3000\u3000夜来风雨声，");
    private Activity activity;
    private PageRenderer page;
    private int updates;
    private final RemarkManager.RemarkCallback callback = new RemarkManager.RemarkCallback() {
        public Context getContext() { return activity; }
        public int getPageMode() { return 0; }
        public void onRemarkStart() { }
        public void onRemarkUpdate() { updates++; }
        public void onRemarkAction(int direction) { }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoteManager.reset();
        RemarkManager.getInstance().reset(false);
        page = new PageRenderer(88, 40, 20, 30, 50, 0);
        page.setPage(3, 100, 122, LINES, 0);
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static View popupView(int id) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private void selectAndUnderline() {
        RemarkManager manager = RemarkManager.getInstance();
        manager.drawRemarks(activity, page, new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)), 0, 0);
        manager.beginRemark(page, 0, 0, touch(MotionEvent.ACTION_DOWN, 130, 70), callback);
        assertTrue(manager.onTouchEvent(130, 130, MotionEvent.ACTION_MOVE, 0, 0));
        assertTrue(manager.onTouchEvent(130, 130, MotionEvent.ACTION_UP, 0, 0));
        assertTrue(manager.isReleased());
        popupView(R.id.notes_line).performClick();
    }

    @Test
    public void aSelectionDraggedOverTwoLinesIsUnderlinedWithItsChapterOffsets() {
        selectAndUnderline();

        List<BookNote> stored = NoteDao.getInstance(activity).queryNotes("88", 3);
        assertEquals(1, stored.size());
        BookNote note = stored.get(0);
        assertEquals("春眠不觉晓，处处闻", note.getContent());
        assertEquals(102, note.getStartIndex());
        assertEquals(110, note.getEndIndex());
        assertFalse(RemarkManager.getInstance().isActive());
        assertTrue(updates > 0);
    }

    @Test
    public void aTapInsideAMarkedRangeReopensItsNoteAndItsColourIsStored() {
        selectAndUnderline();
        RemarkManager manager = RemarkManager.getInstance();

        assertFalse(manager.handleTouchDown(activity, page, touch(MotionEvent.ACTION_DOWN, 130, 190), 0, 0, callback));
        assertTrue(manager.handleTouchDown(activity, page, touch(MotionEvent.ACTION_DOWN, 170, 70), 0, 0, callback));

        assertTrue(((RadioButton) popupView(R.id.notes_color1)).isChecked());
        ((RadioButton) popupView(R.id.notes_color3)).setChecked(true);
        assertEquals(203, NoteDao.getInstance(activity).queryNotes("88", 3).get(0).getColor());
    }

    @Test
    public void copyTakesTheParagraphFromALineAndOffsetsMapBackToItsWords() {
        List<int[]> selected = new ArrayList<>();
        String text = RemarkManager.getInstance().copySelectedText(page, 0, (end, start) -> selected.add(new int[]{start, end}));
        assertEquals("\u3000\u3000春眠不觉晓，处处闻啼鸟。", text);
        assertEquals(0, selected.get(0)[0]);
        assertEquals(1, selected.get(0)[1]);

        RemarkPage layout = RemarkManager.getInstance().buildLayout();
        RemarkItem word = RemarkManager.findWordAtOffset(layout, 100, 122, 110);
        assertEquals(1, word.line.columnIndex);
        assertEquals(2, word.index);
        assertNull(RemarkManager.findWordAtOffset(layout, 100, 122, 122));
    }
}
