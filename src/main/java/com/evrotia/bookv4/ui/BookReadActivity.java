package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import unnamed.AppConfig;
import unnamed.BookDetail;
import unnamed.BookHistory;
import unnamed.BookNote;
import unnamed.BookmarkManager;
import unnamed.CacheStore;
import unnamed.ChapterPreloader;
import unnamed.DisplayHelper;
import unnamed.LoadResult;
import unnamed.MenuItem;
import unnamed.MenuLoader;
import unnamed.PageRenderer;
import unnamed.ReadMenuController;
import unnamed.ReadRecord;
import unnamed.ReadRecordTask;
import unnamed.RemarkManager;
import unnamed.SharedPrefsHelper;

/**
 * 左右翻页阅读（阅读特效 0/2）：一章的文字经 PageRenderer 分页，点右半边翻下一页、左半边翻上一页，
 * 章末/章首换章，读完最后一章去 ReadLastActivity；长按选字做笔记、点笔记看批注（RemarkManager）。
 * extras 与 BookReadVerticalActivity 相同：bookInfo, from, menuid, continueread, buf_begin；点页面中间出阅读菜单（ReadMenuController）
 */
public class BookReadActivity extends Activity implements RemarkManager.RemarkCallback {
    public static final int REQUEST_CODE_REFRESH = 1004;
    public static final int REQUEST_CODE_LAST_READ = 1005;

    private BookDetail bookInfo;
    private String fromPage = "";
    private int menuId = 1;
    private int continueReadMode = 0;
    private int bufBegin = 0;
    private int readStyle = 0;
    private List<MenuItem> chapterList;
    private String chapterText;
    private boolean toLastPage = false;
    private PageRenderer renderer;
    private ReadPageView pageView;
    private GestureDetector gestureDetector;
    private ReadMenuController menuController;
    private String tipText = "加载中…";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        bookInfo = (BookDetail) bundle.getSerializable("bookInfo");
        menuId = bundle.getInt("menuid", 1);
        continueReadMode = bundle.getInt("continueread", 0);
        bufBegin = bundle.getInt("buf_begin", 0);
        fromPage = bundle.getString("from");
        readStyle = Integer.parseInt(DisplayHelper.getInstance(this).getString("readstyle", "0"));
        if (continueReadMode == 1) {
            ReadRecord record = BookHistory.getHistoryById(bookInfo.BookId);
            bufBegin = 0;
            if (record != null && record.menu_id == menuId) {
                bufBegin = record.buf_begin;
            }
        } else if (continueReadMode == 0) {
            bufBegin = 0;
        }
        pageView = new ReadPageView(this);
        setContentView(pageView);
        addContentView(getLayoutInflater().inflate(R.layout.read_menu, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuController = new ReadMenuController(this, findViewById(android.R.id.content), fromPage, readStyle,
                DisplayHelper.getInstance(this).getScreenWidth(), DisplayHelper.getInstance(this).getScreenHeight(),
                uiHandler, bookInfo);
        pageView.setFont(CacheStore.getInstance().getDownloadPath(
                SharedPrefsHelper.getStringByKey(this, "setting", "font_name")));
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onPageTap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (renderer != null && chapterText != null) {
                    RemarkManager.getInstance().beginRemark(renderer, 0, 0, e, BookReadActivity.this);
                }
            }
        });
        loadMenu();
    }

    private void loadMenu() {
        new Thread() {
            @Override
            public void run() {
                new MenuLoader(BookReadActivity.this, bookInfo.BookId, uiHandler, false).startLoadMenu();
            }
        }.start();
    }

    /**
     * 取一章（本地没有时向服务器订阅/下载），取到后分页显示
     */
    private void openChapter(final int toMenuId, boolean lastPage) {
        menuId = toMenuId;
        toLastPage = lastPage;
        chapterText = null;
        tipText = "加载中…";
        RemarkManager.getInstance().reset(false);
        pageView.invalidate();
        new Thread() {
            @Override
            public void run() {
                LoadResult result;
                try {
                    String ggid = SharedPrefsHelper.getString2(BookReadActivity.this, "ggid");
                    result = new ChapterPreloader(BookReadActivity.this).buyChapter(BookReadActivity.this,
                            bookInfo, false, toMenuId, ggid, REQUEST_CODE_REFRESH);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = LoadResult.Error;
                }
                uiHandler.obtainMessage(2, toMenuId, 0, result).sendToTarget();
            }
        }.start();
    }

    private String readChapterFile(int chapterMenuId) {
        File file = new File(DisplayHelper.cacheRoot + "bookcon/" + bookInfo.BookId + "/" + chapterMenuId + ".t");
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showChapter(int chapterMenuId) {
        String text = readChapterFile(chapterMenuId);
        if (text == null) {
            tipText = "章节加载失败，请稍后再试";
            pageView.invalidate();
            return;
        }
        chapterText = text;
        new ReadRecordTask(this).execute("" + bookInfo.BookId, "" + chapterMenuId);
        new ChapterPreloader(this).preloadChapters(bookInfo.BookId, chapterMenuId + 1, AppConfig.getInstance().isOnline());
        layoutPages();
    }

    /**
     * 按视图大小和字号给当前章分页，停在 bufBegin 所在页（向前换章时停在末页）
     */
    private void layoutPages() {
        int width = pageView.getWidth();
        int height = pageView.getHeight();
        if (chapterText == null || width == 0 || height == 0) {
            return;
        }
        int defaultFontSize = (width / 10 - width / 30) / 3 + width / 30;
        float fontSize = Integer.parseInt(DisplayHelper.getInstance(this).getString("rdfontsize", defaultFontSize + ""));
        int defaultPadding = width <= 320 ? 10 : 33;
        float fontPadding = Integer.parseInt(DisplayHelper.getInstance(this).getString("fontpadding", defaultPadding + ""));
        float marginWidth = fontSize / 2;
        float marginHeight = fontSize * 2;
        renderer = new PageRenderer(bookInfo.BookId, fontSize, fontPadding, marginWidth, marginHeight, (int) fontSize);
        renderer.layoutChapter(menuId, chapterText, width, height);
        if (toLastPage) {
            renderer.showPage(renderer.getPageCount() - 1);
        } else {
            renderer.showPage(renderer.findPage(bufBegin));
        }
        toLastPage = false;
        pageView.invalidate();
    }

    /**
     * 设置变化后按当前位置重新分页
     */
    private void relayout() {
        if (renderer != null) {
            bufBegin = renderer.m_mbBufBegin;
        }
        layoutPages();
    }

    private String getMenuName() {
        if (chapterList != null && menuId >= 1 && menuId <= chapterList.size()) {
            return chapterList.get(menuId - 1).MenuName;
        }
        return "";
    }

    private String getPercent() {
        if (renderer == null || chapterList == null || chapterList.size() == 0) {
            return "0.0%";
        }
        float percent = ((menuId - 1) + (renderer.getPageIndex() + 1f) / renderer.getPageCount()) * 100f / chapterList.size();
        return String.format("%.1f%%", percent);
    }

    private void onPageTap(MotionEvent e) {
        if (RemarkManager.dismissPopup()) {
            pageView.invalidate();
            return;
        }
        if (renderer == null || chapterText == null) {
            return;
        }
        if (RemarkManager.getInstance().handleTouchDown(this, renderer, e, 0, 0, this)) {
            return;
        }
        if (Math.abs(e.getX() - pageView.getWidth() / 2f) <= pageView.getWidth() / 6f
                && Math.abs(e.getY() - pageView.getHeight() / 2f) <= pageView.getHeight() / 4f) {
            // 点中间区域：显示阅读菜单
            menuController.hideStatusBar();
            menuController.readMenuView.setVisibility(View.VISIBLE);
            menuController.labelIcon.setEnabled(true);
            menuController.menuId = menuId;
            bookmark().execute(BookmarkManager.ACTION_QUERY_BOOKMARK);
            return;
        }
        if (e.getX() > pageView.getWidth() / 2) {
            nextPage();
        } else {
            prevPage();
        }
    }

    private void nextPage() {
        if (renderer.getPageIndex() < renderer.getPageCount() - 1) {
            renderer.showPage(renderer.getPageIndex() + 1);
            bufBegin = renderer.m_mbBufBegin;
            pageView.invalidate();
        } else if (chapterList != null && menuId < chapterList.size()) {
            bufBegin = 0;
            openChapter(menuId + 1, false);
        } else {
            // 已读到最后
            Intent resultIntent = new Intent(this, ReadLastActivity.class);
            resultIntent.putExtra("bookInfo", bookInfo);
            resultIntent.putExtra("bookid", bookInfo.BookId);
            startActivityForResult(resultIntent, REQUEST_CODE_LAST_READ);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    private void prevPage() {
        if (renderer.getPageIndex() > 0) {
            renderer.showPage(renderer.getPageIndex() - 1);
            bufBegin = renderer.m_mbBufBegin;
            pageView.invalidate();
        } else if (menuId > 1) {
            openChapter(menuId - 1, true);
        } else {
            Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 当前页开头两行，记录阅读历史和书签用
     */
    private String getPageStart() {
        StringBuilder content = new StringBuilder();
        List<String> lines = renderer.getM_lines();
        for (int i = 0; i < lines.size() && i < 2; i++) {
            content.append(lines.get(i).trim().replace("　", ""));
        }
        return content.toString();
    }

    private void saveReadingProgress() {
        if (renderer == null || chapterText == null) {
            return;
        }
        new BookHistory(bookInfo, menuId, getMenuName(), renderer.m_mbBufBegin, renderer.m_mbBufBegin,
                getPercent(), getPageStart()).saveCurrent();
    }

    /**
     * 当前页的书签
     */
    private BookmarkManager bookmark() {
        return new BookmarkManager(bookInfo.BookId, bookInfo.BookName, bookInfo.Webface, bookInfo.Author, menuId,
                getMenuName(), renderer.m_mbBufBegin, renderer.m_mbBufBegin, getPercent(), getPageStart(), uiHandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MenuLoader.MSG_MENU_LIST: // 目录加载完成
                    if (msg.obj != null) {
                        boolean first = chapterList == null;
                        chapterList = (List<MenuItem>) msg.obj;
                        if (first) {
                            if (menuId < 1 || menuId > chapterList.size()) {
                                menuId = 1;
                            }
                            openChapter(menuId, false);
                        }
                    }
                    break;
                case MenuLoader.MSG_MENU_EMPTY:
                    tipText = "目录加载失败，请稍后再试";
                    pageView.invalidate();
                    break;
                case ReadMenuController.MSG_BG_CHANGED: // 阅读风格、字号、夜间模式
                case ReadMenuController.MSG_FONT_SIZE_CHANGED:
                case ReadMenuController.MSG_NIGHT_CHANGED:
                    readStyle = Integer.parseInt(DisplayHelper.getInstance(BookReadActivity.this).getString("readstyle", "0"));
                    relayout();
                    break;
                case ReadMenuController.MSG_ADD_LABEL: // 添加书签
                    bookmark().execute(BookmarkManager.ACTION_SAVE_BOOKMARK);
                    break;
                case BookmarkManager.MSG_BOOKMARK_RESULT: // 书签结果
                    int tag = (Integer) msg.obj;
                    if (tag == 1 || tag == 2) {
                        menuController.labelIcon.setImageResource(R.drawable.book_read_label_select);
                        menuController.labelIcon.setEnabled(false);
                    }
                    if (tag == 1) {
                        Toast.makeText(BookReadActivity.this, R.string.label_success, Toast.LENGTH_SHORT).show();
                    } else if (tag == -1) {
                        Toast.makeText(BookReadActivity.this, R.string.label_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ReadMenuController.MSG_BACK:
                    finish();
                    break;
                case 2: // 章节取到
                    if (msg.arg1 != menuId) {
                        break;
                    }
                    LoadResult status = (LoadResult) msg.obj;
                    switch (status) {
                        case SUCESS:
                            showChapter(msg.arg1);
                            break;
                        case NO_LOGIN:
                            if (chapterText == null && renderer == null) {
                                finish();
                            }
                            break;
                        case NO_ORDER:
                            tipText = "本章需要订阅";
                            pageView.invalidate();
                            Intent intentOrder = new Intent(BookReadActivity.this, OrderActivity.class);
                            intentOrder.putExtra("bookInfo", bookInfo);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bookid", bookInfo.BookId);
                            bundle.putInt("menuid", menuId);
                            bundle.putString("auto_order", "no_auto_order");
                            intentOrder.putExtras(bundle);
                            startActivityForResult(intentOrder, 20110);
                            break;
                        case NO_MONEY:
                            Intent intentWebPage = new Intent(BookReadActivity.this, WebActivity.class);
                            Bundle webBundle = new Bundle();
                            webBundle.putInt("pageid", 4);
                            webBundle.putInt("bookid", bookInfo.BookId);
                            webBundle.putInt("menuid", menuId);
                            intentWebPage.putExtras(webBundle);
                            startActivity(intentWebPage);
                            finish();
                            break;
                        default:
                            tipText = "章节加载失败，请稍后再试";
                            pageView.invalidate();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REFRESH && resultCode == REQUEST_CODE_REFRESH) {
            openChapter(menuId, false);
        } else if (requestCode == 20110 && resultCode == 10102) {
            bufBegin = 0;
            openChapter(data.getExtras().getInt("menuid"), false);
        } else if (requestCode == ReadMenuController.REQUEST_MENU && resultCode == 1002) { // 目录、书签
            bufBegin = data.getExtras().getInt("buf_begin", 0);
            openChapter(data.getExtras().getInt("menuid"), false);
        } else if (requestCode == ReadMenuController.REQUEST_MENU && resultCode == 1003) { // 笔记
            BookNote note = (BookNote) data.getExtras().getSerializable("noteInfo");
            bufBegin = note.getStartIndex();
            openChapter(note.getChapterId(), false);
        } else if (requestCode == ReadMenuController.REQUEST_READ_SETTING
                && resultCode == ReadSettingActivity.RESULT_SETTING_CHANGED) {
            if ("1".equals(DisplayHelper.getInstance(this).getString("rdreadspecialeffects", "0"))) {
                Intent intent = new Intent(this, BookReadVerticalActivity.class);
                intent.putExtra("bookInfo", bookInfo);
                intent.putExtra("menuid", menuId);
                intent.putExtra("continueread", 1);
                intent.putExtra("from", fromPage);
                startActivity(intent);
                finish();
            }
            readStyle = Integer.parseInt(DisplayHelper.getInstance(this).getString("readstyle", "0"));
            menuController.refreshSettingState();
            relayout();
        } else if (requestCode == ReadMenuController.REQUEST_USE_FONT && resultCode == 1003) {
            pageView.setFont(data.getStringExtra("path"));
        }
    }

    @Override
    public void onBackPressed() {
        if (!menuController.hideBottomMenu()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveReadingProgress();
    }

    @Override
    protected void onDestroy() {
        RemarkManager.getInstance().reset(false);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getPageMode() {
        return 0;
    }

    @Override
    public void onRemarkStart() {
    }

    @Override
    public void onRemarkUpdate() {
        pageView.invalidate();
    }

    @Override
    public void onRemarkAction(int direction) {
    }

    /**
     * 一页：逐字画在 RemarkPage/TextLine 用的格子上（字号宽、字号+行距高），再画笔记和选字
     */
    class ReadPageView extends View {
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean remarkTouch = false;

        ReadPageView(Context context) {
            super(context);
        }

        void setFont(String path) {
            try {
                textPaint.setTypeface(path == null ? Typeface.DEFAULT : Typeface.createFromFile(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            relayout();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean night = DisplayHelper.getInstance(getContext()).getBoolean("nightstyle", false);
            if (night) {
                canvas.drawColor(Color.rgb(12, 13, 17));
                textPaint.setColor(Color.rgb(0x59, 0x59, 0x59));
            } else {
                canvas.drawColor(ReaderApplication.lightThemeColors[readStyle]);
                textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
            }
            infoPaint.setColor(Color.GRAY);
            if (renderer == null || chapterText == null) {
                infoPaint.setTextSize(getWidth() / 20f);
                canvas.drawText(tipText, (getWidth() - infoPaint.measureText(tipText)) / 2, getHeight() / 2f, infoPaint);
                return;
            }
            float fontSize = renderer.getM_fontSize();
            float lineHeight = fontSize + renderer.getM_fontpadding();
            infoPaint.setTextSize(fontSize * 0.6f);
            canvas.drawText(getMenuName(), renderer.getMarginWidth(), renderer.getMarginHeight() / 2, infoPaint);
            String percent = getPercent();
            canvas.drawText(percent, getWidth() - renderer.getMarginWidth() - infoPaint.measureText(percent),
                    getHeight() - renderer.getMarginHeight() / 3, infoPaint);

            RemarkManager.getInstance().drawRemarks(getContext(), renderer, canvas, 0, 0);
            textPaint.setTextSize(fontSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            List<String> lines = renderer.getM_lines();
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                float top = renderer.getMarginHeight() + i * lineHeight;
                float baseline = top + fontSize / 2 - (fm.ascent + fm.descent) / 2;
                for (int j = 0; j < line.length(); j++) {
                    canvas.drawText(line, j, j + 1, renderer.getMarginWidth() + j * fontSize, baseline, textPaint);
                }
            }
            RemarkManager.getInstance().draw(getContext(), canvas, 0, 0);
            if (RemarkManager.getInstance().isActive()) {
                RemarkManager.getInstance().drawSelection(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RemarkManager remark = RemarkManager.getInstance();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                remarkTouch = remark.isActive();
            }
            if (remarkTouch || remark.isActive()) {
                // 选字中：拖动选择范围，抬起时出笔记菜单
                remark.onTouchEvent(event.getX(), event.getY(), event.getAction(), 0, 0);
                invalidate();
                return true;
            }
            return gestureDetector.onTouchEvent(event);
        }
    }
}
