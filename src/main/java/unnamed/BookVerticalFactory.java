/*
 * Paginates and draws the chapters of one book for a vertical reader. Each chapter's text file is
 * memory-mapped and split into paragraphs at newline bytes. Paragraphs are wrapped to the visible
 * width with the content Paint and grouped into pages of mLineCount lines. The byte cursors
 * m_mbBufEnd (moved forward by pageDown) and m_mbBufBegin (moved backward by pageUp) are shared
 * state; both roll into the neighbouring chapter through openbook/openbookNext, which also move
 * currnetMenuId, perMenuId and nextMenuId. nextPage, prePage and reFreshPage pick the chapter
 * before delegating, and the draw methods render lines, header, divider and status.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class BookVerticalFactory {
	private final String TAG = "BookVerticalFactory";
	private File book_file = null;
	/**
	 * Read-only mapping of the current chapter file; null when the chapter id is invalid or its
	 * file is absent, in which case m_mbBufLen is 0 and every paging loop stops at once.
	 */
	private MappedByteBuffer m_mbBuf = null;
	public int m_mbBufLen = 0;
	/**
	 * Byte offset where the earliest page built by pageUp starts; it moves toward 0 as pages are
	 * built backwards.
	 */
	public int m_mbBufBegin = 0;
	/**
	 * Byte offset just past the last page built by pageDown; the next forward page starts here.
	 */
	public int m_mbBufEnd = 0;
	/**
	 * Chooses the paragraph scan: the two UTF-16 names read two-byte newline units, and any other
	 * charset scans for the single byte 0x0a.
	 */
	private String m_strCharsetName = "UTF-8";
	private Bitmap m_book_bg = null;
	private int mWidth, mHeight;
	public float m_fontSize = 0;
	private float m_titlefontsize = 0;
	private float m_fontpadding = 0;
	private int readstyle = 0;
	private int m_textColor = Color.BLACK;
	private int m_lineColor = Color.BLACK;
	public int m_backColor = 0xfff0f0f0;
	private int mLineCount;// 每页可以显示的行数
	private Paint linePaint;
	private float mVisibleWidth;
	private float mVisibleHeight;
	/**
	 * Height actually filled by mLineCount whole lines, which is at most mVisibleHeight.
	 */
	private float mineVisibleHeight;
	public float marginWidth = 0;// 左右与边缘的距离
	public float marginHeight = 0;// 上下与边缘的距离
	/**
	 * These menu ids are 1-based positions in menuInfoList, not MenuItem.MenuId values;
	 * GetChapterId translates between the two.
	 */
	public int currnetMenuId = 1;
	public int perMenuId = 1;
	public int nextMenuId = 1;
	public String percent;
	public Paint mPaint;
	private Paint mTitlePaint;
	private boolean m_isfirstPage, m_islastPage;
	private BookReadVerticalActivity activity;
	private final Paint myFillPaint = new Paint();
	private Typeface face;
	private List<MenuItem> menuInfoList;
	public MenuItem bookMenu;
	private BookDetail bookInfo;
	private final int DEFAULT_CONTENT_COUNT = 18;
	private final int DEFAULT_TITLE_COUNT = 26;
	/**
	 * Maximum number of pages that one pageDown or pageUp call builds.
	 */
	private final int mPage = 10;
	private int BookId;
	/**
	 * Set when openbookNext finds no file for the next chapter and cleared when that chapter later
	 * opens; isLoadingNextMenu reports it as 3.
	 */
	private boolean nextLoadFailed = false;

	public BookVerticalFactory(int w, int h, int fontSize, int style, int bookid, Activity context, BookDetail bookInfo, int lineSpace, List<MenuItem> menuInfo, String typefacePath) {
		this.activity = (BookReadVerticalActivity) context;
		mWidth = w;
		mHeight = h;
		BookId = bookid;
		if (typefacePath != null) {
			face = Typeface.createFromFile(typefacePath);
		}
		AppLog.e("mHeight:" + mHeight);
		// Order matters: title size feeds marginHeight, marginWidth feeds the padding, and
		// setContentSize needs all three. ResetColor comes after both paints exist because it
		// colours them.
		setMarginWidth();
		setTitleParam();
		setMarginHeight();
		setFontPadding();
		setContentSize(fontSize);
		ResetColor(style);
		this.bookInfo = bookInfo;
		this.menuInfoList = menuInfo;
	}

	public void setTypeface(String path) {
		if (path == null) {
			mTitlePaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTypeface(Typeface.DEFAULT);
		} else {

			// If the font file cannot be loaded, the previous typeface stays on both paints; line
			// metrics are recomputed either way.
			try {
				face = Typeface.createFromFile(path);
				mTitlePaint.setTypeface(face);
				mPaint.setTypeface(face);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ReSetting();
	}

	public int getMineVisibleHeight() {
		return (int) mineVisibleHeight;
	}

	public int getMVisibleHeight() {
		return (int) mVisibleHeight;
	}


	public int getMarginHeight() {
		return (int) marginHeight;
	}


	public void Draw(Canvas canvas, List<String> lines) {
		drawContent(canvas, lines);
	}

	public void DrawRefresh(Canvas canvas, List<String> lines) {
		drawContentRefresh(canvas, lines);
	}

	/**
	 * Tiles the background from the top-left corner, with x stepping by the bitmap width and y by
	 * its height until the view is covered; without a bitmap the view is filled with m_backColor.
	 */
	public void drawBitmap(Canvas canvas) {
		if (m_book_bg != null) {
			int w = m_book_bg.getWidth();
			int h = m_book_bg.getHeight();
			for (int hcount = 0; hcount < mWidth; hcount += w) {
				for (int wcount = 0; wcount < mHeight; wcount += h)
					canvas.drawBitmap(m_book_bg, hcount, wcount, myFillPaint);
			}
		} else {
			canvas.drawColor(m_backColor);
		}
	}

	/**
	 * bookMenu must already be set, normally by GetChapterId through openbook, because its
	 * MenuName is read here before drawChapterMenu's own null check.
	 */
	public void drawLoading(Canvas canvas) {
		canvas.drawColor(m_backColor);
		drawChapterMenu(canvas, bookMenu.MenuName);
		drawIndexChapter(canvas, currnetMenuId);
		drawDividerLine(canvas);
		canvas.save();
	}

	/**
	 * Without a positive size the font is width/18: on a 1080 px view that gives 60 px, a 60 px
	 * margin and a 36 px padding. With a 1700 px visible height each line takes 96 px, so
	 * mLineCount is 17 and mineVisibleHeight is 1632.
	 */
	private void setContentSize(int fontSize) {
		if (fontSize > 0) {
			m_fontSize = fontSize;
		} else {
			m_fontSize = mWidth / (float) DEFAULT_CONTENT_COUNT;
		}
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(getM_fontSize());
		mPaint.setColor(this.m_textColor);
		mPaint.setTypeface(face);

		mVisibleWidth = mWidth - marginWidth * 2;
		// The dp_25 dimension is kept free at the bottom for the status line that drawReadPercent
		// draws.
		mVisibleHeight = mHeight - marginHeight
		                 - (int) activity.getResources().getDimension(R.dimen.dp_25);
		// 可以显示的行数
		mLineCount = (int) (mVisibleHeight / (getM_fontSize() + getM_fontpadding()));
		mineVisibleHeight = mLineCount * (getM_fontSize() + getM_fontpadding());

	}

	private void setTitleParam() {
		// Sized from the shorter side, as (side - 2*side/18)/26; a 1080 px short side gives (1080
		// - 120)/26 ≈ 36.9 px.
		if (mHeight > mWidth) {
			m_titlefontsize = (mWidth - (mWidth / (float) DEFAULT_CONTENT_COUNT) * 2) / DEFAULT_TITLE_COUNT;
		} else {
			m_titlefontsize = (mHeight - (mHeight / (float) DEFAULT_CONTENT_COUNT) * 2) / DEFAULT_TITLE_COUNT;
		}
		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTitlePaint.setTextAlign(Paint.Align.LEFT);
		mTitlePaint.setTextSize(m_titlefontsize);
		mTitlePaint.setColor(this.m_lineColor);
		mTitlePaint.setTypeface(face);
	}

	private void setMarginWidth() {
		marginWidth = mWidth / (float) DEFAULT_CONTENT_COUNT;
	}

	private void setMarginHeight() {
		// Leaves two and a half title heights at the top for the chapter name and the divider
		// drawn at twice the title height.
		marginHeight = m_titlefontsize * 2.5f;

	}

	private void setFontPadding() {
		m_fontpadding = marginWidth * 0.6f;

	}

	public void drawChapterMenu(Canvas canvas, String title) {
		if (bookMenu != null) {
			float y = 0;
			// The title baseline sits at 4/3 of the title size, which is the same y that
			// drawIndexChapter uses.
			y += m_titlefontsize + m_titlefontsize / 3;
			mTitlePaint.setColor(this.m_lineColor);
			canvas.drawText(title, marginWidth, y, mTitlePaint);
		}
	}

	public void drawDividerLine(Canvas canvas) {
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(m_lineColor);
			// Views wider than 480 px get a 2 px divider, others 1 px; the paint is built only on
			// the first call.
			if (mWidth > 480)
				linePaint.setStrokeWidth(2);
			else
				linePaint.setStrokeWidth(1);
		}
		canvas.drawLine(marginWidth, m_titlefontsize * 2, mWidth - marginWidth, m_titlefontsize * 2, linePaint);
	}

	/**
	 * 下滑刷新内容
	 *
	 * @param canvas
	 * @param lines
	 */
	private void drawContent(Canvas canvas, List<String> lines) {
		float y = 0;
		int size = lines.size();
		if (size > 0) {
			if (size >= mLineCount) {
				for (int j = 0; j < size; j++) {
					y += getM_fontSize();
					if (j > 0) {
						y += getM_fontpadding();
					}
					canvas.drawText(lines.get(j), marginWidth, y, mPaint);
				}
			} else {
				// 不足一页时从底部往上绘制
				float y2 = mVisibleHeight;
				for (int j = size - 1; j >= 0; j--) {
					y2 -= getM_fontSize();
					if (j > 0) {
						y2 -= getM_fontpadding();
					}
					canvas.drawText(lines.get(j), marginWidth, y2, mPaint);
				}
			}
		}
	}

	/**
	 * Always draws top-down from the first baseline, whatever the line count.
	 */
	private void drawContentRefresh(Canvas canvas, List<String> lines) {
		float y = 0;
		int size = lines.size();
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				y += getM_fontSize();
				if (j > 0) {
					y += getM_fontpadding();
				}
				canvas.drawText(lines.get(j), marginWidth, y, mPaint);
			}
		}
	}



	public void drawReadPercent(Canvas canvas, String per, String time, String bat, Context mcontext) {

		// Puts the baseline so the text is vertically centred in the dp_25 band below the content.
		int top = (int) (m_titlefontsize + ((int) mcontext.getResources().getDimension(R.dimen.dp_25) - m_titlefontsize) / 2);
		mTitlePaint.setColor(m_lineColor);
		if (per != null) {
			// The percent slot is as wide as "999.9%" plus the margin, so it stays put as the
			// digits change.
			int iPerLeft = (int) mTitlePaint.measureText("999.9%") + (int) marginWidth;
			canvas.drawText(per, mWidth - iPerLeft, top, mTitlePaint);
		}
		if (time != null) {
			canvas.drawText("", marginWidth, top, mTitlePaint);
			canvas.drawText(time, marginWidth, top, mTitlePaint);
		}
		int leftExLen = (time != null ? (int) mTitlePaint.measureText(time) : 0) + (int) marginWidth;
		if (bat != null) {

			int rightExlen = (int) mTitlePaint.measureText("999.9%") + (int) marginWidth;
			int iBatLen = (int) mTitlePaint.measureText(bat);
			// The battery text is centred between the end of the time and the percent slot. With
			// width 1080, margin 60, time 100 px, slot 210 and battery 80, it is drawn at 160 +
			// (1080 - 210 - 160 - 80)/2 = 475.
			canvas.drawText(bat, leftExLen + (mWidth - rightExlen - leftExLen - iBatLen) / 2, top, mTitlePaint);
		} else {
			canvas.drawText("", leftExLen, top, mTitlePaint);
		}
	}
	private void drawBookName(Canvas canvas) {
		// The width is estimated as character count times title size, not measured.
		canvas.drawText(bookInfo.BookName, mWidth / 2 - (bookInfo.BookName.length() * m_titlefontsize) / 2, mHeight - 5, mTitlePaint);
	}
	@SuppressLint("SimpleDateFormat")
	private void drawDate(Canvas canvas) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String date = format.format(new Date());
		canvas.drawText(date, mWidth - (int)mTitlePaint.measureText(date) - 1 - marginWidth, m_titlefontsize * 2, mTitlePaint);
	}
	/**
	 * Draws "position/total chapters", right-aligned on the title baseline.
	 */
	public void drawIndexChapter(Canvas canvas, int x) {
		if (menuInfoList != null) {
			String index = x + "/" + menuInfoList.size();
			canvas.drawText(index, mWidth - (int) mTitlePaint.measureText(index) - 1 - marginWidth, m_titlefontsize + m_titlefontsize / 3, mTitlePaint);
		}
	}

	/**
	 * 菜单项参数
	 */
	public void openbook(int menuid) throws IOException {
		Log.i(TAG, "openbook menuid ==" + menuid);
		currnetMenuId = menuid;
		long file_len = 0;
		if (GetChapterId(menuid) <= 0) {
			m_mbBufLen = 0;
			m_mbBuf = null;
			return;
		}
		String strFilePath = DisplayHelper.STORAGE_ROOT + "/bookcon/" + BookId + "/" + menuid + ".t";
		book_file = new File(strFilePath);
		if (book_file.exists()) {
			file_len = book_file.length();
			m_mbBufLen = (int) file_len;
			m_mbBuf = new RandomAccessFile(book_file, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file_len);
			activity.preloadChapter(menuid);
			ReadRecordTask task = new ReadRecordTask(activity);
			task.execute(("" + BookId), ("" + menuid));
		} else {
			m_mbBufLen = 0;
			m_mbBuf = null;
		}
	}

	/**
	 * 菜单项参数
	 */
	public void openbookNext(int menuid) throws IOException {
		Log.i(TAG, "openbook menuid ==" + menuid);
		currnetMenuId = menuid;
		long file_len = 0;
		if (GetChapterId(menuid) <= 0) {
			m_mbBufLen = 0;
			m_mbBuf = null;
			return;
		}
		String strFilePath = DisplayHelper.STORAGE_ROOT + "/bookcon/" + BookId + "/" + menuid + ".t";
		book_file = new File(strFilePath);
		if (book_file.exists()) {
			file_len = book_file.length();
			m_mbBufLen = (int) file_len;
			m_mbBuf = new RandomAccessFile(book_file, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file_len);
			activity.preloadChapter(menuid);
			if (currnetMenuId == nextMenuId) {
				nextLoadFailed = false;
			}
			SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
			ReadRecordTask task = new ReadRecordTask(activity);
			task.execute(("" + BookId), ("" + menuid));
		} else {
			nextLoadFailed = true;
			nextMenuId -= 1;
			m_mbBufLen = 0;
			m_mbBuf = null;
		}
	}

	/**
	 * menuid is 1-based: 1 reads index 0, while 0 or size+1 return 0. The MenuId of the found item
	 * is returned, and bookMenu is left pointing at that item.
	 */
	protected int GetChapterId(int menuid) {
		if (menuInfoList.size() > (menuid - 1) && menuid - 1 >= 0) {
			bookMenu = menuInfoList.get(menuid - 1);
			if (bookMenu != null) {
				return bookMenu.MenuId;
			}
		}
		return 0;
	}

	/**
	 * Same 1-based lookup; returns "" for an out-of-range position or a null item.
	 */
	public String GetChapterName(int menuid) {
		String ret = "";
		if (menuInfoList.size() > (menuid - 1) && menuid - 1 >= 0) {
			if (menuInfoList.get(menuid - 1) != null) {
				MenuItem item = menuInfoList.get(menuid - 1);
				ret = item.MenuName;
			}
		}
		return ret;
	}

	/**
	 * Called before a page is filled, so it gives the page's start fraction; an end offset of 1234
	 * in 5000 bytes formats as "24.7%".
	 */
	private String calcuPercent() {
		float per = (float) (m_mbBufEnd * 1.0 / m_mbBufLen);
		DecimalFormat df = new DecimalFormat("#0.0");
		return df.format(per * 100) + "%";
	}

	/**
	 * Called before pageUp reads backwards, so it is the fraction at the page's end boundary.
	 */
	private String calcuPrePercent() {
		float per = (float) (m_mbBufBegin * 1.0 / m_mbBufLen);
		DecimalFormat df = new DecimalFormat("#0.0");
		return df.format(per * 100) + "%";
	}

	public String getPercent() {
		return this.percent;
	}

	public int getM_mbBufLen() {
		return this.m_mbBufLen;
	}

	/**
	 * 返回缓存中指定位置之前的上一段落
	 */

	protected byte[] readParagraphBack(int nFromPos) {
		int nEnd = 0;
		byte b0, b1;
		if (m_strCharsetName.equals("UTF-16LE")) {
			nEnd = nFromPos - 2;
			while (nEnd > 0) {
				b0 = m_mbBuf.get(nEnd);
				b1 = m_mbBuf.get(nEnd + 1);
				if (b0 == 0x0a && b1 == 0x00 && nEnd != nFromPos - 2) {
					nEnd += 2;
					break;
				}
				nEnd--;
			}

		} else if (m_strCharsetName.equals("UTF-16BE")) {
			nEnd = nFromPos - 2;
			while (nEnd > 0) {
				b0 = m_mbBuf.get(nEnd);
				b1 = m_mbBuf.get(nEnd + 1);
				if (b0 == 0x00 && b1 == 0x0a && nEnd != nFromPos - 2) {
					nEnd += 2;
					break;
				}
				nEnd--;
			}

		} else {
			nEnd = nFromPos - 1;

			while (nEnd > 0 && nEnd <= m_mbBufLen) {
				b0 = m_mbBuf.get(nEnd);
				if (b0 == 0x0a && nEnd != nFromPos - 1) {
					nEnd += 1;
					break;
				}
				nEnd--;
			}

		}
		if (nEnd < 0) {
			nEnd = 0;
		}
		int nParaSize = nFromPos - nEnd;
		int i;
		byte[] buf = new byte[nParaSize];
		for (i = 0; i < nParaSize; i++) {
			buf[i] = m_mbBuf.get(nEnd + i);
		}

		return buf;
	}

	/**
	 * Returns the bytes from nFromPos up to and including the next newline unit, or up to the
	 * buffer end. For "ab\ncd", reading from 0 gives 3 bytes and reading from 3 gives "cd". The
	 * UTF-16 loops read whole pairs only, so a trailing odd byte is left out.
	 */
	protected byte[] readParagraphForward(int nFromPos) {
		int nEnd = nFromPos;
		int i;
		byte b0, b1;
		if (m_strCharsetName.equals("UTF-16LE")) {
			i = nFromPos;
			while (i < m_mbBufLen - 1) {
				b0 = m_mbBuf.get(i++);
				b1 = m_mbBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
			nEnd = i;
		} else if (m_strCharsetName.equals("UTF-16BE")) {
			i = nFromPos;
			while (i < m_mbBufLen - 1) {
				b0 = m_mbBuf.get(i++);
				b1 = m_mbBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
			nEnd = i;
		} else {
			i = nFromPos;
			while (i < m_mbBufLen) {
				b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
			}
			nEnd = i;
		}
		int nParaSize = nEnd - nFromPos;
		byte[] buf = new byte[nParaSize];
		for (i = 0; i < nParaSize; i++) {
			buf[i] = m_mbBuf.get(nFromPos + i);
		}
		return buf;
	}

	/**
	 * Wraps the whole chapter and returns the byte offset of the first line on the last page.
	 * Newlines stay in the line text, so summing line byte lengths matches the file offsets.
	 */
	protected int LastPagePostion() {
		String paragraph = "";
		Vector<String> lines = new Vector<String>();
		int pos = 0;
		while (pos < m_mbBufLen) {
			byte[] paraBuf = readParagraphForward(pos);// 读出来的有多的byte
			pos += paraBuf.length;
			try {
				paragraph = new String(paraBuf, m_strCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int nSize;
			while (paragraph.length() > 0) {
				nSize = mPaint.breakText(paragraph, true, mVisibleWidth, null);
				lines.add(paragraph.substring(0, nSize));
				paragraph = paragraph.substring(nSize);
			}
		}
		int lastPagePos = 0;
		if (lines.size() > 0) {
			// With 17 lines per page, 40 lines give index 34, while 34 lines give 17, since a page
			// count that divides evenly means the last full page starts one page back.
			int indexpos = (lines.size() % mLineCount == 0) ? ((lines.size() / mLineCount - 1) * mLineCount) : ((lines
			                                                                                                         .size() / mLineCount) * mLineCount);
			for (int index = 0; index < indexpos; index++) {
				try {
					lastPagePos += ((String) lines.elementAt(index)).getBytes(m_strCharsetName).length;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return lastPagePos;
	}

	/**
	 * 加载下页
	 *
	 * @return
	 */
	public List<PageContent> pageDown() {
		int i;
		List<PageContent> pages = new ArrayList<PageContent>();
		while (pages.size() < mPage && m_mbBufEnd < m_mbBufLen) {
			PageContent pageContent = new PageContent();
			pageContent.setCurrnetMenuId(currnetMenuId);
			pageContent.setMenuName(bookMenu.MenuName);
			String paragraph = "";
			Vector<String> lines = new Vector<String>();
			pageContent.setBegin(m_mbBufEnd);
			pageContent.setPercent(calcuPercent());
			int nSize;
			while (lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
				byte[] paraBuf = readParagraphForward(m_mbBufEnd);//读出来的有多的byte
				m_mbBufEnd += paraBuf.length;
				try {
					paragraph = new String(paraBuf, m_strCharsetName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String lineSpace = "";
				if (paragraph.indexOf("\r\n") != -1) {
					lineSpace = "\r\n";
					paragraph = paragraph.replaceAll("\r\n", "");
				} else if (paragraph.indexOf("\n") != -1) {
					lineSpace = "\n";
					paragraph = paragraph.replaceAll("\n", "");
				} else if (paragraph.indexOf("\\r\\n") != -1) {
					lineSpace = "\\r\\n";
					paragraph = paragraph.replaceAll("\\r\\n", "");
				}

				// 换行
				nSize = 0;
				while (paragraph.length() > 0) {
					nSize = mPaint.breakText(paragraph, true, mVisibleWidth, null);
					lines.add(paragraph.substring(0, nSize));
					paragraph = paragraph.substring(nSize);
					if (lines.size() >= mLineCount) {
						break;
					}
				}

				if (paragraph.length() != 0) {
					try {
						// For a 300-byte paragraph ending in "\n" where only 120 bytes fit, 179
						// text bytes plus 1 newline byte are subtracted, leaving m_mbBufEnd at
						// start+120.
						m_mbBufEnd -= (paragraph + lineSpace).getBytes(m_strCharsetName).length;// 多读多少就减掉多少
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// Opens the next chapter and restarts at offset 0 so that the same short page
				// keeps filling. If that chapter is missing, m_mbBufLen becomes 0 and the loops
				// end.
				if (lines.size() < mLineCount && m_mbBufEnd >= m_mbBufLen)// 章节不够一页，读到本章最后一段
				{
					i = (int) currnetMenuId;
					nextMenuId = i + 1;
					try {
						openbookNext(++i);
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_mbBufEnd = 0;
				}
			}
			pageContent.setContent(lines);
			pages.add(pageContent);
		}
		return pages;
	}

	/**
	 * 加载上页
	 */
	public List<PageContent> pageUp() {
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = m_mbBufLen - 1;
		}
		List<PageContent> pages = new ArrayList<PageContent>();
		while (pages.size() < mPage && m_mbBufBegin > 0) {
			PageContent pageContent = new PageContent();
			pageContent.setCurrnetMenuId(currnetMenuId);
			pageContent.setMenuName(bookMenu.MenuName);
			pageContent.setPercent(calcuPrePercent());
			int nSize = 0;
			String strParagraph = "";
			Vector<String> lines = new Vector<String>();
			while (lines.size() < mLineCount && m_mbBufBegin > 0) {
				Vector<String> paraLines = new Vector<String>();
				byte[] paraBuf = readParagraphBack(m_mbBufBegin);
				m_mbBufBegin -= paraBuf.length;
				pageContent.setBegin(m_mbBufBegin);
				// 起始位置
				try {
					strParagraph = new String(paraBuf, m_strCharsetName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strParagraph = strParagraph.replaceAll("\r\n", "");
				strParagraph = strParagraph.replaceAll("\n", "");

				// An empty paragraph is kept as a blank line, so paragraph gaps survive when
				// paging back.
				if (strParagraph.length() == 0) {
					paraLines.add(strParagraph);
				}
				while (strParagraph.length() > 0) {
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
					paraLines.add(strParagraph.substring(0, nSize));
					strParagraph = strParagraph.substring(nSize);
				}

				lines.addAll(0, paraLines);
				// The oldest lines beyond one page are dropped, and their bytes are added back to
				// m_mbBufBegin so the next page ends where this one starts.
				while (lines.size() > mLineCount) {
					try {
						m_mbBufBegin += ((String) lines.get(0)).getBytes(m_strCharsetName).length;// 超出一页的行从开头去掉
						lines.remove(0);
						pageContent.setBegin(m_mbBufBegin);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Moves to the previous chapter and continues from its end. If no valid chapter is
				// left, openbook sets the length to 0, the begin becomes 0 and both loops stop.
				if (lines.size() < mLineCount && m_mbBufBegin == 0)// 章节不够一页，读到本章第一段
				{
					currnetMenuId -= 1;
					perMenuId = currnetMenuId;
					try {
						openbook(currnetMenuId);
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_mbBufBegin = m_mbBufLen;
					pageContent.setCurrnetMenuId(currnetMenuId);
				}
			}// end while

			while (lines.size() > mLineCount) {
				try {
					m_mbBufBegin += ((String) lines.get(0)).getBytes(m_strCharsetName).length;// 超出一页的行从开头去掉
					lines.remove(0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			pageContent.setContent(lines);
			pages.add(0, pageContent);

		}
		return pages;
	}

	/***
	 * 加载上一页
	 *
	 * @return
	 * @throws IOException
	 */
	public List<PageContent> prePage() throws IOException {
		if (perMenuId == 1 && m_mbBufBegin <= 0) {
			return null;
		}
		System.out.println(m_mbBufBegin + "-----------m_mbBufBegin=====" + currnetMenuId + "---" + perMenuId);
		// A begin equal to the chapter length is handled the same as offset 0, the chapter-start
		// case below.
		if (m_mbBufBegin == m_mbBufLen) {
			m_mbBufBegin = 0;
		}
		if (m_mbBufBegin <= 0) {
			currnetMenuId = perMenuId;
			if (currnetMenuId == 1) {
				m_mbBufBegin = m_mbBufLen;
				m_isfirstPage = true;
			} else {
				currnetMenuId -= 1;
				perMenuId = currnetMenuId;
				openbook(currnetMenuId);
				m_mbBufBegin = m_mbBufLen;
			}
		} else {
			// When earlier pages came from a lower chapter, that chapter is reopened so the buffer
			// matches m_mbBufBegin.
			if (perMenuId < currnetMenuId && m_mbBufBegin > 0) {
				openbook(perMenuId);
			}
			m_isfirstPage = false;
		}
		return pageUp();
	}

	public List<PageContent> nextPage() throws IOException {
		System.out.println(m_mbBufEnd + "-----------m_mbBufEnd=====" + currnetMenuId);
		List<PageContent> pages = new ArrayList<PageContent>();
		// With 20 chapters, a nextMenuId of 19 opens chapter 20, while 20 marks the last page and
		// returns null.
		if (m_mbBufEnd >= m_mbBufLen) {// 本章读取完毕
			currnetMenuId = nextMenuId;
			if (currnetMenuId >= menuInfoList.size()) {
				m_islastPage = true;
				return null;
			}
			currnetMenuId += 1;
			nextMenuId = currnetMenuId;
			openbookNext(currnetMenuId);
			m_mbBufEnd = 0;
		} else {
			m_islastPage = false;
		}
		// Reopens nextMenuId's chapter mid-chapter so that m_mbBuf matches the chapter m_mbBufEnd
		// points into.
		if (nextMenuId > currnetMenuId && m_mbBufEnd > 0) {
			openbookNext(nextMenuId);
		}
		pages.addAll(pageDown());
		return pages;
	}

	/**
	 * Rebuilds pages forward from m_mbBufEnd after the same chapter realignment as nextPage,
	 * without touching the load-failure flag.
	 */
	public List<PageContent> reFreshPage() throws IOException {
		m_islastPage = false;
		if (nextMenuId > currnetMenuId && m_mbBufEnd > 0) {
			openbook(nextMenuId);
		}
		return pageDown();
	}

	/**
	 * Applies the current font metrics and rewinds m_mbBufEnd to m_mbBufBegin, so the next
	 * pageDown lays out again from the earliest page shown.
	 */
	public void Reprint() throws IOException {
		mPaint.setTextSize(getM_fontSize());
		mLineCount = (int) (mVisibleHeight / (getM_fontSize() + getM_fontpadding()));
		mineVisibleHeight = mLineCount * (getM_fontSize() + getM_fontpadding());
		m_mbBufEnd = m_mbBufBegin;
	}

	public void ResetColor(int style) {
		// Styles 0-5 take the matching entries of both theme arrays. Style 6 uses text colour 4
		// with fixed dark background and line colours. Any other value falls back to theme 0 with
		// a grey line colour.
		switch (style) {
		case 0: {
			this.m_textColor = ReaderApplication.darkThemeColors[0];
			this.m_backColor = ReaderApplication.lightThemeColors[0];
			this.m_lineColor = ReaderApplication.darkThemeColors[0];

			break;
		}
		case 1: {
			this.m_textColor = ReaderApplication.darkThemeColors[1];
			this.m_backColor = ReaderApplication.lightThemeColors[1];
			this.m_lineColor = ReaderApplication.darkThemeColors[1];
			break;
		}
		case 2: {
			this.m_textColor = ReaderApplication.darkThemeColors[2];
			this.m_backColor = ReaderApplication.lightThemeColors[2];
			this.m_lineColor = ReaderApplication.darkThemeColors[2];
			break;
		}
		case 3: {
			this.m_textColor = ReaderApplication.darkThemeColors[3];
			this.m_backColor = ReaderApplication.lightThemeColors[3];
			this.m_lineColor = ReaderApplication.darkThemeColors[3];
			break;
		}
		case 4: {
			this.m_textColor = ReaderApplication.darkThemeColors[4];
			this.m_backColor = ReaderApplication.lightThemeColors[4];
			this.m_lineColor = ReaderApplication.darkThemeColors[4];

			break;
		}
		case 5: {
			this.m_textColor = ReaderApplication.darkThemeColors[5];
			this.m_backColor = ReaderApplication.lightThemeColors[5];
			this.m_lineColor = ReaderApplication.darkThemeColors[5];
			break;
		}
		case 6: {
			this.m_textColor = ReaderApplication.darkThemeColors[4];
			this.m_backColor = Color.rgb(0x0c, 0x0d, 0x11);
			this.m_lineColor = Color.rgb(0x2b, 0x33, 0x3e);

			break;
		}
		default:
			this.m_textColor = ReaderApplication.darkThemeColors[0];
			this.m_backColor = ReaderApplication.lightThemeColors[0];
			this.m_lineColor = Color.rgb(0xa0, 0xa0, 0xa0);
		}
		mPaint.setColor(this.m_textColor);
		mTitlePaint.setColor(this.m_lineColor);

	}

	public void ClearLine() {
		m_mbBufEnd = 0;
		m_mbBufBegin = 0;
	}

	public void setBgBitmap(Bitmap BG) {
		m_book_bg = BG;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	/**
	 * True only at a chapter start when chapters before it remain.
	 */
	public boolean isLoadingPreMenu() {
		if (m_mbBufBegin <= 0 && perMenuId > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Codes are checked in order: 3 means the next chapter failed to load, 2 means the last
	 * chapter is read out, 1 means this chapter is read out with more to come, and 0 means
	 * mid-chapter.
	 */
	public int isLoadingNextMenu() {
		if (nextLoadFailed) {
			return 3;
		}
		if (m_mbBufEnd >= m_mbBufLen) {
			if (currnetMenuId >= menuInfoList.size()) {
				Log.i("read", "最大章节-->" + menuInfoList.size());
				return 2;
			}
			return 1;
		}
		return 0;
	}

	public float getM_fontSize() {
		return m_fontSize;
	}

	/**
	 * mVisibleHeight is kept from construction; with font 48 and padding 36, a 1700 px height fits
	 * 20 lines.
	 */
	public void setM_fontSize(int m_fontSize) {
		this.m_fontSize = m_fontSize;
		ReSetting();
	}

	public float getM_fontpadding() {
		return m_fontpadding;
	}

	public void setM_fontpadding(int m_fontpadding) {
		this.m_fontpadding = m_fontpadding;
		ReSetting();
	}

	/**
	 * Same recalculation as Reprint, but the paging cursors are left where they are.
	 */
	public void ReSetting() {

		mPaint.setTextSize(getM_fontSize());
		mLineCount = (int) (mVisibleHeight / (getM_fontSize() + getM_fontpadding()));
		mineVisibleHeight = mLineCount * (getM_fontSize() + getM_fontpadding());
	}

	public int getReadstyle() {
		return readstyle;
	}

	/**
	 * Stores the style and applies its colours to both paints.
	 */
	public void setReadstyle(int readstyle) {
		this.readstyle = readstyle;
		ResetColor(readstyle);
	}

}
