/*
 * Drives text selection and note highlighting on a rendered reading page through one shared
 * instance. A press goes to beginRemark, which builds a RemarkPage layout from the PageRenderer,
 * makes the pressed word the start, end and active word, loads the cursor and magnifier bitmaps
 * and enters prepare. onTouchEvent then drags whichever end is active, swaps the ends when they
 * cross, and on release builds a BookNote from the range and opens a NotesPopup. reset clears the
 * selection, recycles the bitmaps and drops the callback. drawRemarks paints stored notes for the
 * page, and handleTouchDown matches taps against those notes to show a tip or the note popup.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Held as a lazily created singleton; the static anchor helpers read cursorHeight from that
 * instance and return null before getInstance has run.
 */
public class RemarkManager {
    public static final String TAG = "Remark";
    private static RemarkManager instance;

    /**
     * Selection phases: nul is idle, prepare follows a press on a word, selecting follows a drag
     * or a grabbed handle, and released follows lifting the finger over a range. remarking
     * suppresses handle drawing and makes a release end the selection at once.
     */
    public enum RemarkState {
        nul,
        prepare,
        remarking,
        selecting,
        released,
    }

    /**
     * Implemented by the view that hosts the page; onRemarkAction receives a DIRECTION value,
     * including the raw 1 or -1 from hitTestHandle when the finger is in a page corner.
     */
    public interface RemarkCallback {
        public static final int MODE_NONE = 0;
        public static final int MODE_SINGLE = 1;
        public static final int DIRECTION_NONE = 0;
        public static final int DIRECTION_FORWARD = 1;
        public static final int DIRECTION_BACK = -1;

        Context getContext();

        int getPageMode();

        void onRemarkStart();

        void onRemarkUpdate();

        void onRemarkAction(int direction);
    }

    /**
     * Told which layout lines copySelectedText selected, end line first and start line second.
     */
    public interface WordSelectListener{
        void onWordSelected(int endLineNum,int startLineNum);
    }

    private RemarkState state = RemarkState.nul;
    private RemarkPage layout;
    private RemarkCallback callback;
    /**
     * startWord and endWord bound the selection, and activeWord is the end being dragged; a
     * non-null activeWord is what makes isActive, draw and onTouchEvent treat a selection as
     * present.
     */
    private RemarkItem startWord = null;
    private RemarkItem endWord = null;
    private RemarkItem activeWord = null;
    private Paint remarkPaint = new Paint();

    /**
     * Last raw touch coordinates, before the page offset is subtracted.
     */
    private float touchX = 0;
    private float touchY = 0;
    private boolean paused;
    /**
     * Magnifier buffers sized to the magnifier background drawable; created in beginRemark and
     * recycled in reset, so they exist only during a selection.
     */
    private Bitmap rgbBitmap;
    private Bitmap argbBitmap;
    private Canvas rgbCanvas;
    private Canvas argbCanvas;
    private Rect magnifierRect;
    private BitmapDrawable magnifierBg = null;
    private BitmapDrawable cursorDrawable = null;
    private BitmapDrawable tipDrawable = null;
    private PageRenderer page;
    private Paint magnifierPaint;
    private PorterDuffXfermode xfermode;
    private Matrix matrix = new Matrix();

    /**
     * Handle hit boxes in page coordinates: the start box sits above the start word's left edge
     * and the end box below the end word's right edge.
     */
    private Rect startHandleRect = null;
    private Rect endHandleRect = null;
    /**
     * -1 while the start handle is held, 1 for the end handle, 0 otherwise; onTouchEvent uses it
     * to offset the probe point by half a cursor height.
     */
    private int selectedSide =0;
    private int magnifierStep = 0;
    private int cursorWidth = 0;
    private int cursorHeight = 0;
    /**
     * Copied from callback.getPageMode at the start of a selection; it chooses which screen
     * corners hitTestHandle treats as scroll zones.
     */
    private int  pageMode = 0;
    /**
     * Static, so one NotesPopup at a time is shared by the tap path, the selection path and reset
     * through dismissPopup.
     */
    private static NotesPopup popup;
    private WordSelectListener selectListener;
    private RemarkManager() {
    }

    /**
     * Creates the instance on first call, without synchronization.
     */
    public static RemarkManager getInstance() {
        if (instance == null)
            instance = new RemarkManager();
        return instance;
    }

    public void setCallback(RemarkCallback callback) {
        this.callback = callback;
    }


    /**
     * Stores the callback so popups opened by the tap can reach its context, then reports whether
     * the tap hit a stored note or its tip icon.
     */
    public boolean handleTouchDown(Context context, PageRenderer page, MotionEvent event, int dx, float dy, RemarkCallback callback) {
        this.callback = callback;
        if(tryTapRemark(context, page, event, dx, dy)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Converts the touch to page coordinates by subtracting the draw offset and truncating to
     * whole pixels. Tip icons are tested first; when none is hit, the word under the finger is
     * matched against note ranges. Any miss dismisses the open popup and returns false.
     */
    private boolean tryTapRemark(Context context, PageRenderer page, MotionEvent event, float dx, float dy) {
        float x = event.getX();
        float y = event.getY();
        float sx = (int) (x - dx);
        float sy = (int) (y - dy);

        // Notes are fetched for this book and chapter on each tap; none dismisses any popup and
        // lets the tap pass through.
        List<BookNote> notes = NoteManager.getNotes(context, page.getBookId() + "", page.currentMenuId);
        if (notes == null||notes.size() == 0) {
            dismissPopup();
            return false;
        }
        // buildLayout reads the page last stored by beginRemark, drawRemarks or copySelectedText,
        // not the page argument; with none stored the layout is null, and both lookups below then
        // return null.
        layout = buildLayout();

        RectF remarkItem = new RectF();
        BookNote note1 =getInstance().findRemarkTip(context,page,notes,sx,sy,remarkItem);
        if (note1 !=null&& note1.hasRemark()) {
            if(showRemarkTip(context,note1,remarkItem,dx,dy)){
                return true;
            }
        }else {
            // With move true the search starts from activeWord, which is null outside a selection.
            RemarkItem item = getInstance().findWordAt(sx, sy, true);
            if (item != null) {
                return showRemarkAt(page, notes,item,dx,dy);
            } else {
                Log.e("RemarkMgr", "sx:" + sx + ",sy:" + sy);
                RemarkManager.dismissPopup();
                return false;
            }
        }
        return  false;
    }

    /**
     * Centres the tip horizontally on the icon and gives it the icon's top and bottom, shifted
     * back to screen coordinates. For example, icon left 100, width 20, top 300, height 20 with dx
     * 0 and dy 50 gives x 110, y 350 and y1 370.
     */
    private boolean showRemarkTip(Context context,BookNote note, RectF remarkItem,float dx, float dy) {
        float x = remarkItem.left+(remarkItem.width()/2);
        x+=dx;
        float y = remarkItem.top;
        y+=dy;
        float y1 = y+remarkItem.height();
        final TipPopup tipPopup = new TipPopup(context, x, y, y1,note.getRemark(),0);
        tipPopup.show();
        return  true;
    }

    /**
     * Turns the tapped word into an absolute offset: the text lengths of all earlier layout lines,
     * plus the page buffer begin, plus the word's index in its line. For example, earlier lines of
     * 18 and 20 chars, begin 1000 and index 5 give 1043.
     */
    private  boolean showRemarkAt(PageRenderer page, List<BookNote>notes,RemarkItem item,float dx, float dy){
        int num = item.line.columnIndex;
        int preLength=0;
        for (int i = 0;i<num;i++){
            preLength +=layout.lines[i].text.length();
        }
        int pos = preLength+(page.m_mbBufBegin+item.index);
        BookNote note =null;
        int  menuId =page.currentMenuId;
        // The first note whose range holds the offset wins; both ends are inclusive and each is
        // shifted by the note's base offset.
        for(BookNote noteTemp :notes){
            if(pos >=noteTemp.getStartOffset()+noteTemp.getBaseOffset()&&pos<=noteTemp.getEndOffset()+noteTemp.getBaseOffset()){
                note = noteTemp;
                break;
            }
        }
        if(note ==null){
            dismissPopup();
            return  false;
        }
        RemarkPage ramp = item.line.style;
        // findWordAtOffset returns null for an end that lies off this page, so a note that starts
        // before the page gets no top anchor.
        RemarkItem item1 = findWordAtOffset(ramp,page.m_mbBufBegin,page.m_mbBufEnd,note.getStartOffset()+note.getBaseOffset());
        RemarkItem item2 = findWordAtOffset(ramp,page.m_mbBufBegin,page.m_mbBufEnd,note.getEndOffset()+note.getBaseOffset());
        PointF topAnchor = getTopAnchor(item1, item2);
        PointF bottomAnchor = getBottomAnchor(item1, item2);
        List<BookNote> lists = new ArrayList<>();
        lists.add(note);
        // Mode 1 marks the popup as showing a tapped note, which showPopup uses to toggle it off
        // on the next call.
        showPopup(lists, topAnchor, bottomAnchor, dx, dy, true, 1);
        return  true;

    }


    /**
     * Ignored without a callback or while a selection is active. Unlike the tap path, the page
     * coordinates are not truncated. A press that hits no word resets the manager without asking
     * for a redraw. On success the handles are placed around the pressed word, and the callback is
     * told the remark started and asked to redraw.
     */
    public void beginRemark(PageRenderer renderer, float dx, float dy, MotionEvent event, RemarkCallback callback) {
        if (callback == null || activeWord != null) {
            return;
        }

        page =renderer;

        float x = event.getX();
        float y = event.getY();
        float sx = x - dx;
        float sy = y - dy;

        Log.e("Remark", "start: x = " + sx + ", y=" + sy + ", dx=" + dx + ", dy=" + dy);
        layout = buildLayout();

        RemarkItem item = findWordAt(sx, sy, true);
        if (item == null) {
            reset(false);
            return;
        }
        Log.e("Remark", "start: " + item);

        this.callback = callback;
        activeWord = item;
        endWord = item;
        startWord = item;
        state = RemarkState.prepare;

        Resources resources = callback.getContext().getResources();
        // Both drawables are cast to BitmapDrawable, so these resources must be bitmaps.
        magnifierBg = (BitmapDrawable) resources.getDrawable(R.drawable.readlib_remark_magnifier_bg);
        cursorDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.readlib_remark_cursor);

        magnifierRect = new Rect();
        magnifierRect.right = magnifierBg.getIntrinsicWidth();
        magnifierRect.bottom = magnifierBg.getIntrinsicHeight();
        // The magnifier buffers take the background's intrinsic size. magnifierStep is one
        // twentieth of its width, for example 10 for a 200 px wide background.
        argbBitmap = Bitmap.createBitmap(magnifierRect.right, magnifierRect.bottom, Bitmap.Config.ARGB_8888);
        rgbBitmap = Bitmap.createBitmap(magnifierRect.right, magnifierRect.bottom, Bitmap.Config.RGB_565);
        argbCanvas = new Canvas(argbBitmap);
        rgbCanvas = new Canvas(rgbBitmap);
        magnifierPaint = new Paint();
        magnifierPaint.setStyle(Paint.Style.FILL);
        magnifierPaint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        magnifierStep = magnifierRect.right / 20;
        cursorWidth = cursorDrawable.getIntrinsicWidth();
        cursorHeight = cursorDrawable.getIntrinsicHeight();

        startHandleRect = new Rect();
        updateStartRect(item);
        endHandleRect = new Rect();
        updateEndRect(item);

        setTouchPoint(x, y);

        pageMode = this.callback.getPageMode();
        this.callback.onRemarkStart();
        this.callback.onRemarkUpdate();
    }

    /**
     * Centres a cursor-sized box on the word's left edge and stacks it directly above the word.
     * For example, word left 120 and top 400 with a 30x40 cursor give (105, 360, 135, 400).
     */
    private void updateStartRect(RemarkItem item) {
        RectF rect = item.bounds;
        int left = (int) (rect.left - cursorWidth / 2);
        int right = left + cursorWidth;
        int top = (int) (rect.top - cursorHeight);
        int bottom = (int) rect.top;
        startHandleRect.set(left, top, right, bottom);
    }

    /**
     * Mirrors the start box: centred on the word's right edge and hanging below its bottom, where
     * drawEndHandle paints the cursor rotated 180 degrees.
     */
    private void updateEndRect(RemarkItem item) {
        RectF rect = item.bounds;
        int left = (int) (rect.right - cursorWidth / 2);
        int right = left + cursorWidth;
        int top = (int) rect.bottom;
        int bottom = (int) (rect.bottom + cursorHeight);
        endHandleRect.set(left, top, right, bottom);
    }

    private void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    /**
     * A paused selection keeps its words but reports inactive.
     */
    public boolean isActive() {
        return activeWord != null && !paused;
    }

    public boolean isReleased() {
        return state == RemarkState.released;
    }

    /**
     * prepare is not busy; only a drag or a grabbed handle, or remarking, counts.
     */
    public boolean isBusy() {
        return state == RemarkState.remarking || state == RemarkState.selecting;
    }

    /**
     * The left, right and top bounds are the page margins; the bottom bound is the full screen
     * height, with no bottom margin.
     */
    private boolean isInTextArea(float x, float y) {
        DisplayHelper helper = DisplayHelper.getInstance(callback.getContext());
        float insetL = page.getMarginWidth();
        float insetR = helper.getScreenWidth() - page.getMarginWidth();
        float insetT = page.getMarginHeight();
        float insetB = helper.getScreenHeight();
        return x >= insetL && x < insetR && y >= insetT && y < insetB;
    }

    /**
     * Works on raw screen coordinates and tests square corner zones one font size wide. It returns
     * 1 for the bottom-right and -1 for the top-left; in a non-zero page mode the bottom-left also
     * gives 1 and the top-right -1. For example, a 1080x1920 screen with font size 48 makes the
     * bottom-right zone x ≥ 1032, y ≥ 1872.
     */
    private int hitTestHandle(float x, float y) {
        DisplayHelper helper = DisplayHelper.getInstance(callback.getContext());

        int pageWidth = helper.getScreenWidth();
        int pageHeight = helper.getScreenHeight();
        float noteCursorHeight = page.getM_fontSize();

        float x1 = pageWidth - noteCursorHeight;
        float y1 = pageHeight - noteCursorHeight;

        if(pageMode ==0){
            if (x >= x1 && y >= y1)
                return 1;
            else if (x <= noteCursorHeight && y <= noteCursorHeight)
                return -1;
        }else {
            if ((x >= x1 && y >= y1) || (x <=noteCursorHeight&&y>=y1)){
                return  1;
            }else  if((x <=noteCursorHeight&&y<=noteCursorHeight)||(x>=x1&&y<=noteCursorHeight)){
                return  -1;
            }
        }

        return 0;
    }

    /**
     * Truncates the page-space touch point to ints for Rect.contains; where the boxes overlap the
     * start handle wins. A grab enters selecting and records the side, so later moves probe from
     * the word rather than the fingertip.
     */
    public boolean tryGrabHandle(float dx, float dy, MotionEvent event) {
        boolean hasStart = hasWord(startWord);
        boolean hasEnd = hasWord(endWord);
        if (!hasStart && !hasEnd) {
            return false;
        }

        float eventX = event.getX();
        float eventY = event.getY();
        int x = (int) (eventX - dx);
        int y = (int) (eventY - dy);

        if (hasStart && startHandleRect.contains(x, y)) {
            activeWord = startWord;
            state = RemarkState.selecting;
            selectedSide = -1;
            return true;
        } else if (hasEnd && endHandleRect.contains(x, y)) {
            activeWord = endWord;
            state = RemarkState.selecting;
            selectedSide = 1;
            return true;
        }
        return false;
    }

    /**
     * @return 是否消费了事件
     */
    public boolean onTouchEvent(float x, float y, int action, float dx, float dy) {
        // Nothing to handle before beginRemark has run or after reset has cleared the words and
        // callback.
        if (callback == null || activeWord == null) {
            return false;
        }

        setTouchPoint(x, y);
        float sx = x - dx;
        float sy = y - dy;

        // 如果移动的时候
        if (action == MotionEvent.ACTION_MOVE) {

            // nul here comes from an ACTION_DOWN that missed both handles; moves are then ignored
            // until the release resets.
            if (state == RemarkState.nul) {
                return false;
            }

            dismissPopup();


            // While a handle is held, the probe point is shifted half a cursor height toward the
            // text: down for the start handle above the word, up for the end handle below it.
            if (selectedSide != 0) {
                if ((this.state == RemarkState.selecting)) {
                    boolean isStart = selectedSide == -1;
                    if (isStart) {
                        sy += cursorHeight / 2;
                    } else {
                        sy -= cursorHeight / 2;
                    }
                }
            }

            // With move false the search runs back from the end not being dragged, and a layout
            // miss returns activeWord, so item is non-null below whenever a layout exists.
            RemarkItem item = findWordAt(sx, sy, false);

            // Staying on the same word only reports whether the finger is in a scroll corner and
            // redraws; the event is not consumed.
            if (item == activeWord) {
                updateHandleCursor(x, y);
                this.callback.onRemarkUpdate();
                return false;
            }

            if (state == RemarkState.prepare) {
                state = RemarkState.selecting;
            }

            // The dragged end keeps its role until it crosses the other end. Then the ends swap so
            // startWord stays before endWord, and selectedSide drops to 0 so later probes are not
            // offset. For example, with start at word 10 and end at 20, dragging start to 25 makes
            // start 20 and end 25.
            boolean isActiveWordStart = activeWord == startWord;

            if (isActiveWordStart) {

                if (item.isBefore(endWord)) {
                    activeWord = item;
                    startWord = item;
                } else {
                    startWord = endWord;
                    activeWord = item;
                    endWord = item;
                    selectedSide = 0;
                }
            } else {
                if (item.isBefore(startWord)) {
                    endWord = startWord;
                    activeWord = item;
                    startWord = item;
                    selectedSide = 0;
                } else {
                    activeWord = item;
                    endWord = item;
                }
            }

            updateStartRect(startWord);
            updateEndRect(endWord);

            this.callback.onRemarkAction(RemarkCallback.DIRECTION_NONE);
            this.callback.onRemarkUpdate();
            return true;
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A new press on a handle grabs it as tryGrabHandle does; a press elsewhere sets nul,
            // so following moves are ignored and the release clears the selection.
            int xx = (int) sx;
            int yy = (int) sy;
            if (startHandleRect.contains(xx, yy)) {
                activeWord = startWord;
                state = RemarkState.selecting;
                selectedSide = -1;
                return true;
            } else if (endHandleRect.contains(xx, yy)) {
                activeWord = endWord;
                state = RemarkState.selecting;
                selectedSide = 1;
                return true;
            } else {
                state = RemarkState.nul;
            }

            return false;
        } else if (action == MotionEvent.ACTION_UP) {
            // nul just resets. remarking builds the note and resets. prepare or selecting builds
            // the note and opens its popup, then stays as released so the handles remain drawn.
            if (state == RemarkState.nul) {
                // skip
                reset(true);
            } else if (state == RemarkState.remarking) {
                createRemark(dx, dy);
                // 直接结束
                reset(true);
            } else if (state == RemarkState.prepare || state == RemarkState.selecting) {
                createRemark(dx, dy);
                state = RemarkState.released;
                this.callback.onRemarkAction(RemarkCallback.DIRECTION_NONE);
                this.callback.onRemarkUpdate();
            }
            selectedSide = 0;
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            reset(true);
            return true;
        }

        return false;
    }


    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Returns each selection field to its idle value, reports direction NONE, optionally asks for
     * a redraw and only then forgets the callback. The magnifier bitmaps are recycled here, so
     * nothing may draw them afterwards. Any open popup is also closed; the layout is kept.
     */
    public void reset(boolean update) {
        endWord = null;
        startWord = null;
        activeWord = null;
        state = RemarkState.nul;

        setTouchPoint(0, 0);

        // 回收图片
        tipDrawable = null;
        cursorDrawable = null;
        magnifierBg = null;
        magnifierRect = null;
        cursorHeight = 0;
        cursorWidth = 0;
        endHandleRect = null;
        startHandleRect = null;
        selectedSide = 0;

        pageMode = 0;

        if (callback != null) {
            callback.onRemarkAction(RemarkCallback.DIRECTION_NONE);
            if (update) {
                callback.onRemarkUpdate();
            }
            callback = null;
        }

        if (argbBitmap != null) {
            argbBitmap.recycle();
            argbBitmap = null;
        }
        if (rgbBitmap != null) {
            rgbBitmap.recycle();
            rgbBitmap = null;
        }
        argbCanvas = null;
        rgbCanvas = null;
        magnifierPaint = null;
        xfermode = null;

        RemarkManager.dismissPopup();
    }


    /**
     * move true searches forward from activeWord; move false searches back from the end opposite
     * the dragged one. Returns null only when no layout exists; a miss within the layout yields
     * activeWord.
     */
    public RemarkItem findWordAt(float x, float y, boolean move) {
        if (layout == null) {
            return null;
        }
        RemarkItem item;
        if (move) {
            item = layout.findNext(activeWord, x, y);
        } else {
            item = layout.findPrevious(activeWord == startWord ? endWord : startWord, x, y);
        }
        return item == null ? activeWord : item;
    }

    /**
     * Each call allocates a fresh RemarkPage from the current page's lines, chapter id, title
     * flags, font metrics and margins; null means no page has been stored yet.
     */
    public RemarkPage buildLayout() {
        if (page == null) {
            return null;
        }
        return new RemarkPage(page.getM_lines(), page.currentMenuId, page.getIsAddTitle(), page.getM_fontSize(), page.getM_fontpadding(), page.getMarginWidth(), page.getMarginHeight(), page.getContentTitleSize(), page.getTitleLineCount());
    }

    /**
     * Paints the live selection range shifted by the page offset and always returns true.
     */
    public boolean draw(Context context, Canvas canvas, float dx, float dy) {
        if (activeWord == null) {
            return true;
        }

        boolean start = hasWord(startWord);
        boolean end = hasWord(endWord);
        initPaint(context);

        if (!start && !end) {
            return true;
        }

        int saveCount = canvas.save();
        canvas.translate(dx, dy);
        drawHandlePair(canvas, start, end, state);
        canvas.restoreToCount(saveCount);
        return true;
    }

    /**
     * Sets the translucent selection colour on the shared remarkPaint, which drawRemarks
     * overwrites with each note's colour.
     */
    private void initPaint(Context context) {
        final int color;
        if (state == RemarkState.remarking) {
            color = 0x3c2a4960;
        } else {
            color = 0x3c2a4960;
        }
        remarkPaint.setColor(color);
    }

    /**
     * Also stores the page, so later buildLayout calls use it. For each stored note of the
     * chapter, walks the lines with a running absolute offset: the first line with words starts at
     * the buffer begin, each later one at the previous lineEnd plus one, and lineEnd is the offset
     * of its last item. For example, begin 1000 with lines of 20 and 18 items gives 1000–1019 and
     * 1020–1037.
     */
    public void drawRemarks(Context context, PageRenderer page, Canvas canvas, float dx, float dy) {
        this.page =page;
        List<BookNote> notes = NoteManager.getNotes(context, page.getBookId() + "", page.currentMenuId);
        if (notes == null ||notes.size() == 0) {
            Log.e("RemarkMgr", "size is 0");
            return;
        }
        Log.e("RemarkMgr", "size:" + notes.size());
        RemarkPage line = buildLayout();
        TextLine[] lines = line.lines;
        int menuId = page.currentMenuId;
        int saveCount = canvas.save();
        for (BookNote note : notes) {
            int sPos = note.getStartOffset() + note.getBaseOffset();
            int ePos = note.getEndOffset() + note.getBaseOffset();
            int colorPos = note.getColorIndex();
            remarkPaint.setColor(ReaderApplication.noteColors.get(colorPos));
            // Starting one before begin lets a leading line without words leave the next line
            // starting at begin.
            int lineStart = page.m_mbBufBegin - 1;
            for (int j = 0; j < lines.length; j++) {
                RemarkItem[] items = lines[j].words;
                if (items != null) {
                    if(j==0){
                        lineStart = page.m_mbBufBegin;
                    }else {
                        lineStart++;
                    }
                    int lineEnd = items.length + lineStart - 1;
                    // Four cases follow: the note covers the whole line, lies inside it, starts
                    // here and runs on, or ends here; in the last case the walk stops for that
                    // note.
                    if (ePos >= lineStart && sPos < lineEnd) {
                        if(sPos<lineStart&&ePos>=lineEnd){
                            // A line containing two ideographic spaces is highlighted from item 2,
                            // leaving its first two items unpainted.
                            if(lines[j].text.contains("\u3000\u3000")){
                                line.drawSegment(canvas, RemarkState.remarking, items, 2, items.length-1, remarkPaint);
                            }else {
                                line.drawSegment(canvas, RemarkState.remarking, items, 0, items.length-1, remarkPaint);
                            }

                            // A note ending on the line's last offset gets its icon at index ePos
                            // - lineStart - 1; for a 20-item line that is index 18.
                            if (ePos==lineEnd&&note.hasRemark()) {
                                line.drawIcon(canvas, items, ePos-lineStart-1, getTipDrawable(context).getBitmap());
                            }
                        }
                        else if (sPos >= lineStart && ePos < lineEnd) {
                            int endIndex = ePos - lineStart;
                            line.drawSegment(canvas, RemarkState.remarking, items, sPos - lineStart, endIndex, remarkPaint);
                            if (note.hasRemark()) {
                                line.drawIcon(canvas, items, endIndex, getTipDrawable(context).getBitmap());
                            }
                        }else if(sPos>=lineStart){
                            line.drawSegment(canvas, RemarkState.remarking, items, sPos - lineStart, items.length-1, remarkPaint);
                        } else if (ePos < lineEnd) {
                            int endIndex = ePos - lineStart;
                            if(lines[j].text.contains("\u3000\u3000")){
                                line.drawSegment(canvas, RemarkState.remarking, items, 2, endIndex, remarkPaint);
                            }else {
                                line.drawSegment(canvas, RemarkState.remarking, items, 0, endIndex, remarkPaint);
                            }
                            if (note.hasRemark()) {
                                line.drawIcon(canvas, items, endIndex, getTipDrawable(context).getBitmap());
                            }
                            break;
                        }
                    }
                    // The next line's start becomes this lineEnd plus one at the top of the loop.
                    lineStart = lineEnd;
                } else {
                    Log.e("RemarkMgr", "length is null");
                }
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Uses the same running line offsets as drawRemarks to find the lines that hold a note's end,
     * then asks the layout whether (x, y) lies on the tip icon there. On a hit, the icon bounds
     * are copied into item and the note is returned. Only notes with a remark can match, and null
     * comes back when no layout has been built.
     */
    public BookNote findRemarkTip(Context context,PageRenderer page,List<BookNote>notes,float x, float y, RectF item) {
        if (notes == null || notes.size() == 0) {
            return null;
        }
        if(layout == null){
            return null;
        }
        TextLine[] lines = layout.lines;
        for (BookNote note : notes) {
            int sPos = note.getStartOffset() + note.getBaseOffset();
            int ePos = note.getEndOffset() + note.getBaseOffset();
            int lineStart = page.m_mbBufBegin - 1;
            for (int j = 0; j < lines.length; j++) {
                RemarkItem[] items = lines[j].words;
                if (items != null) {
                    if(j==0){
                        lineStart = page.m_mbBufBegin;
                    }else {
                        lineStart++;
                    }
                    int lineEnd = items.length + lineStart - 1;
                    if ((sPos >= lineStart)&&(ePos < lineEnd) || (ePos >= lineStart)&&(ePos < lineEnd)||(sPos < lineStart)&&(ePos==lineEnd)) {
                        if (note.hasRemark()) {
                            RectF remarkItem = layout.getIconBounds(items, ePos-lineStart-1, getTipDrawable(context).getBitmap(), x, y);
                            if (remarkItem!=null) {
                                item.set(remarkItem);
                                return note;
                            }
                        }
                    }
                    lineStart = lineEnd;
                } else {
                    Log.e("RemarkMgr", "findRemarkTip length is null");
                }
            }
        }
        return null;
    }


    /**
     * Loaded once and cached until reset clears it.
     */
    public BitmapDrawable getTipDrawable(Context context) {
        if (tipDrawable == null) {
            Resources res = context.getResources();
            tipDrawable = (BitmapDrawable) res.getDrawable(R.drawable.readlib_remark_tip);
        }
        return tipDrawable;
    }

    /**
     * Draws only the handle bitmaps, and raises remarkPaint's alpha to 255 until the next setColor
     * replaces it.
     */
    public void drawSelection(Canvas canvas) {
        drawHandles(canvas, remarkPaint);
    }

    private void drawHandles(Canvas canvas, Paint paint) {
        if (state == RemarkState.remarking) {
            return;
        }

        boolean start = hasWord(startWord);
        boolean end = hasWord(endWord);

        paint.setAlpha(255);
        if (start) {
            drawStartHandle(canvas, paint);
        }
        if (end) {
            drawEndHandle(canvas, paint);
        }
    }

    /**
     * Range painting is delegated to the RemarkPage of the start word's line, or of the end word's
     * line when only that exists; a missing end is passed as null.
     */
    private void drawHandlePair(Canvas canvas, boolean hasStart, boolean hasEnd, RemarkState state) {
        drawHandlePairWith(canvas, hasStart, hasEnd, state, remarkPaint);
    }

    private void drawHandlePairWith(Canvas canvas, boolean hasStart, boolean hasEnd, RemarkState state, Paint paint) {
        if (hasStart && hasEnd) {
            startWord.line.style.drawRange(canvas, state, startWord, endWord, paint);
        } else if (hasStart) {
            startWord.line.style.drawRange(canvas, state, startWord, null, paint);
        } else if (hasEnd) {
            endWord.line.style.drawRange(canvas, state, null, endWord, paint);
        }
    }


    public void drawOverlay(Canvas canvas, float dx, float dy) {

    }

    public  String copySelectedText(PageRenderer mPage,int itemFlag,WordSelectListener listener) {


        StringBuilder buffer = new StringBuilder();
        selectListener=listener;
        page = mPage;
        RemarkPage remarkPage = buildLayout();
        final int length =remarkPage.lines.length;
        if(itemFlag>length-1){
            return null;
        }
        int realItemFlag =itemFlag;
        if(remarkPage.lines[itemFlag].words ==null){
            realItemFlag++;
            if(realItemFlag>length-1){
                return null;
            }
        }
        // The layout is local here and is not stored; start is the first word of the first line.
        activeWord = startWord = remarkPage.lines[realItemFlag].words[0];
        buffer.append(remarkPage.lines[realItemFlag].text);
        int lineIndex = realItemFlag;
        for(int index =realItemFlag+1;index<length;index++){
            if(remarkPage.lines[index].words!=null&&!remarkPage.lines[index].text.contains("\u3000\u3000")){
                buffer.append(remarkPage.lines[index].text);
                lineIndex =index;
            }else {
                break;
            }
        }
        // The end word is taken at the last line's text length minus one, which requires that line
        // to have one word item per character.
        endWord =remarkPage.lines[lineIndex].words[remarkPage.lines[lineIndex].text.length()-1];
        state = RemarkState.selecting;
        if(listener!=null){
            listener.onWordSelected(lineIndex,realItemFlag);
        }
        return buffer.toString();
    }

    private boolean hasWord(RemarkItem word) {
        return word != null;
    }

    /**
     * Draws the cursor bitmap unrotated at the start box's top-left.
     */
    private void drawStartHandle(Canvas canvas, Paint mRemarkPaint) {
        canvas.drawBitmap(cursorDrawable.getBitmap(), startHandleRect.left, startHandleRect.top, mRemarkPaint);
    }

    /**
     * Rotates the cursor 180 degrees about its own centre, then moves it to the end box, so the
     * same bitmap points the other way.
     */
    private void drawEndHandle(Canvas canvas, Paint mRemarkPaint) {
        matrix.reset();
        matrix.postRotate(180, cursorWidth / 2, cursorHeight / 2);
        matrix.postTranslate(endHandleRect.left, endHandleRect.top);
        canvas.drawBitmap(cursorDrawable.getBitmap(), matrix, mRemarkPaint);
    }

    /**
     * Reports the corner direction from hitTestHandle for the raw touch point, or NONE outside any
     * corner.
     */
    private void updateHandleCursor(float x, float y) {

        if (activeWord == null) {
            callback.onRemarkAction(RemarkCallback.DIRECTION_NONE);
            return;
        }

        int side = hitTestHandle(x, y);

        if (side == 0) {
            callback.onRemarkAction(RemarkCallback.DIRECTION_NONE);
            return;
        }
        callback.onRemarkAction(side);
    }

    /**
     * Gives a top anchor only when the dragged word's RemarkPage is the start word's; otherwise
     * null.
     */
    private PointF getStartPoint(){
        boolean isActiveAreaStart = activeWord.line.style ==startWord.line.style;
        if (isActiveAreaStart){
            return getTopAnchor(startWord, endWord);
        }
        return null;
    }

    /**
     * Horizontal centre of the first line's highlighted part: from the start word's left edge to
     * the end word's right edge when both share a line, else to the right edge of that line's last
     * word. Vertically one cursor height above the start word. For example, left 100, right 300,
     * top 500 and cursor 40 give (200, 460); after reset the cursor height is 0.
     */
    public static PointF getTopAnchor(RemarkItem itemStart ,RemarkItem itemEnd){
       if(itemStart ==null||instance ==null) return null;
        RemarkItem item = itemStart;
        RemarkItem letter = itemEnd;
        float colunmWidth = 0;

        if (letter == null||item.line != letter.line) {
             colunmWidth = (item.bounds.left + item.line.words[item.line.words.length - 1].bounds.right)/2f;
        } else {
             colunmWidth = (item.bounds.left + letter.bounds.right)/2f;
        }

        float smallY = item.bounds.top-instance.cursorHeight;
        return new PointF(colunmWidth, smallY);
    }
    /**
     * Gives a bottom anchor only when the dragged word's RemarkPage is the end word's; otherwise
     * null.
     */
    private PointF getEndPoint(){
        boolean isActiveAreaStart = activeWord.line.style ==endWord.line.style;
        if (isActiveAreaStart){
            return getBottomAnchor(startWord, endWord);
        }
        return null;
    }
    /**
     * Centre of the last line's highlighted part, from the start word's left edge on the same
     * line, or else from that line's first word, to the end word's right edge. It is placed one
     * cursor height below the end word's bottom.
     */
    public static PointF getBottomAnchor(RemarkItem itemStart ,RemarkItem itemEnd){
        if(itemEnd ==null||instance ==null) return null;
        RemarkItem item = itemStart;
        RemarkItem letter = itemEnd;
        float colunmWidth = 0;

        if (item== null||item.line != letter.line) {
            item = letter.line.words[0];
        }
        colunmWidth = (letter.bounds.right + item.bounds.left)/2f;

        float smallY = letter.bounds.bottom+instance.cursorHeight;
        return new PointF(colunmWidth, smallY);
    }

   /**
    * Returns null for offsets outside the page buffer's [begin, end). Otherwise it walks lines
    * with the same running offsets as drawRemarks and returns the item at offset minus lineStart.
    * For example, begin 1000 with a 20-word first line maps 1005 to index 5 of that line.
    */
   public static RemarkItem findWordAtOffset( RemarkPage page,int m_mbBufBegin, int m_mbBufEnd,int offset){
        if(page.lines ==null||page.lines.length ==0) return null;
       TextLine firstLine=page.lines[0];
       TextLine lastLine=page.lines[page.lines.length-1];
       if(offset <m_mbBufBegin||offset>=m_mbBufEnd){
             return null;
       }
       TextLine[] lines = page.lines;
       // the running line start sits just before the begin offset until the first line with words is met
       int lineStart = m_mbBufBegin - 1;
       for (int j = 0; j < lines.length; j++) {
            TextLine line =lines[j];
           RemarkItem[] items = lines[j].words;
           if (items != null) {
               if(j==0){
                   lineStart = m_mbBufBegin;
               }else {
                   lineStart++;
               }
               int lineEnd = items.length + lineStart - 1;
               if ((offset >= lineStart)&&(offset <= lineEnd)) {
                   int index = offset -lineStart;
                   return line.words[index];
               }
               lineStart = lineEnd;
           } else {
               Log.e("RemarkMgr", "length is null");
           }
       }
       return null;
   }
    private void createRemark(float dx, float dy) {

        StringBuilder builder = null;

        Log.e("RemarkMgr","flag:"+state);
        if (this.activeWord == null) {
            Log.e("RemarkMgr", "mCurWord is null");
            return;
        }

        if (page == null) {
            Log.e("RemarkMgr", "pagefactory is null");
            return;
        }

        //获取开始 和 结束 Point
        boolean isActiveAreaStart = activeWord ==startWord;
        List<BookNote> bookNotes = new ArrayList<>();

        // Either anchor may be null when the dragged word lies in a different RemarkPage from that
        // end.
        PointF topAnchor = getStartPoint();
        PointF bottomAnchor =  getEndPoint();

        builder = new StringBuilder();
        int m_mbBufBegin = page.m_mbBufBegin;
        int m_mbBufEnd = page.m_mbBufEnd;
        int menuId = page.currentMenuId;

        int startCol = startWord.line.columnIndex;
        int endCol = endWord.line.columnIndex;
        if (startCol == endCol) {
            builder.append(layout.lines[startCol].text.substring(startWord.index, endWord.index + 1));
        } else {
            for (int i = startCol; i <= endCol; i++) {
                if (i == startCol) {
                    builder.append(layout.lines[i].text.substring(startWord.index));
                } else if (i == endCol) {
                    builder.append(layout.lines[i].text.substring(0, endWord.index + 1));
                } else {
                    builder.append(layout.lines[i].text);
                }
            }
        }

        int sPos = 0;
        for(int j=0;j<startCol;j++){
            sPos +=layout.lines[j].text.length();
        }

        int ePos = 0;
        for(int j=0;j<endCol;j++){
            ePos +=layout.lines[j].text.length();
        }
        sPos += startWord.index+m_mbBufBegin;
        ePos += m_mbBufBegin+endWord.index;
        BookNote bookNote = new BookNote(String.valueOf(page.getBookId()));
        bookNote.bufBegin = page.m_mbBufBegin;
        bookNote.bufEnd = page.m_mbBufEnd;
        // The note carries the page's buffer range and chapter id; unless state is remarking it is
        // shown in a mode-0 popup.
        bookNote.setNote(menuId, 0, sPos, ePos, 0, builder.toString());

        bookNotes.add(bookNote);

        if (state == RemarkState.remarking) {
            Log.e("RemarkMgr","string:"+builder.toString());
        } else {
            this.showPopup(bookNotes, topAnchor, bottomAnchor, dx,dy, isActiveAreaStart, 0);

            Log.e("RemarkMgr","string:"+builder.toString());
        }

    }


    /**
     * Closes any open popup first; if that popup was in mode 1, this call only closes it, so a
     * second tap on a note toggles it off. The anchors are shifted to screen coordinates in place,
     * which changes the caller's PointF objects.
     */
    public void showPopup(List<BookNote> bookNotes, PointF topAnchor, PointF bottomAnchor, float dx, float dy, boolean flicker, int mode) {
        if (popup != null) {

            if(popup.getMode() == 1){
                dismissPopup();
                return;
            }else {
                dismissPopup();
            }
        }
        if(topAnchor!=null) {
            topAnchor.x += dx;
            topAnchor.y += dy;
        }

        if(bottomAnchor!=null) {
            bottomAnchor.x += dx;
            bottomAnchor.y += dy;
        }

        popup = new NotesPopup(callback.getContext(), topAnchor, bottomAnchor, flicker);
        popup.setListener(new NotesPopup.PopupListener() {
            @Override
            public void onAction(int action) {
                if(action ==2){
                    if(instance !=null) {
                        instance.reset(true);
                    }
                }else if(action !=3){
                    callback.onRemarkUpdate();
                    if(instance !=null) {
                        instance.reset(true);
                    }
                }
            }
        });
        popup.showNotes(bookNotes,mode);
    }

    /**
     * Returns whether a popup was open.
     */
    public static boolean dismissPopup(){
        if(popup !=null){
            popup.dismiss();
            popup =null;
            return true;
        }
        return  false;
    }


}
