/*
 * Holds one page of remark text as TextLine columns, one per string, and works on their RemarkItem
 * cells. It draws selection highlights and the remark icon, and it maps touch points to cells.
 * drawRange splits a selection into partial end columns and whole columns, all drawn by
 * drawSegment. findNext and findPrevious first test the current item's hitsNext and hitsPrevious,
 * then search its line and the other columns.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.util.Vector;

//批注显示的每一页的内容
public class RemarkPage {
	public int pageNumber;
	public Vector<String> texts; // 每一列的文字
	public TextLine[] lines;

	public float textSize;
	public float lineSpacing;
	public float marginLeft;
	public float marginTop;
	public int columnWidth;
	public int orientation;
	public boolean isVertical; //是否垂直显示

	public RemarkPage(Vector<String> texts, int pageNumber, boolean isVertical, float textSize,
					  float lineSpacing, float marginLeft, float marginTop, int orientation, int columnWidth) {
		this.texts = texts;
		this.pageNumber = pageNumber;
		this.isVertical = isVertical;
	    this.textSize = textSize;
	    this.lineSpacing = lineSpacing;
	    this.marginLeft = marginLeft;
	    this.marginTop = marginTop;
	    this.orientation = orientation;
	    this.columnWidth = columnWidth;

		int lineCount = texts.size();
		if( lineCount < 0 ) return;
		String s;
		lines = new TextLine[lineCount];
		for( int i = 0; i < lineCount; i++ ) {
			s = texts.get(i);
			lines[i] = new TextLine(this, i, s, textSize, lineSpacing, marginLeft, marginTop, orientation, columnWidth);
		}
	}



	// 画出选择内容的背景
	public void drawRange(Canvas canvas, RemarkManager.RemarkState state, RemarkItem start,
			RemarkItem end, Paint paint) {
		// The whole-column range starts as every column, and a non-null start or end trims it so
		// that its own partial column is drawn only once. Example: a start in column 2 and an end
		// in column 5 draw columns 3 and 4 whole. With both null, every column is drawn whole.
		int firstColumn = 0;
		int lastColumn = lines.length-1;
		int endIndex = lines[lastColumn].words.length;
		// 是否在同一列
		if (start != null && end != null
				&& start.line.columnIndex == end.line.columnIndex) {
			drawSegment(canvas, state, start.line.words, start.index, end.index,
					paint);
			return;
		}

		// 划线段起始行
		if (start != null) {
			int column = start.line.columnIndex;
			int index = start.index;
			drawSegment(canvas, state, start.line.words, index,
					start.line.words.length - 1, paint);
			firstColumn = column + 1;
		}
		if (end != null) {
			int column = end.line.columnIndex;
			int index = end.index;
			drawSegment(canvas, state, end.line.words, 0, index, paint);
			lastColumn = column - 1;
		}

		// 画出整列
		drawLines(canvas, state, firstColumn, lastColumn, paint);
	}

	public void drawLines(Canvas canvas, RemarkManager.RemarkState state, int firstColumn,
			int lastColumn, Paint paint) {
		for (int i = firstColumn; i <= lastColumn; i++) {
			TextLine line = lines[i];
			RemarkItem[] items = line.words;
			// 含有两个全角空格的列从第三个字开始画
			String text = line.text;
			// The test finds the two ideographic spaces anywhere in the text, not only at its
			// start.
			boolean ifHave = text.contains("\u3000\u3000");
			if (ifHave) {
				int firstNumber = 2;
				int lastNumber = items.length - 1;
				drawSegment(canvas, state, items, firstNumber, lastNumber,
						paint);
			} else {
				int firstNumber = 0;
				int lastNumber = items.length - 1;
				drawSegment(canvas, state, items, firstNumber, lastNumber,
						paint);
			}
		}
	}

	public void drawSegment(Canvas canvas, RemarkManager.RemarkState state,
			RemarkItem[] items, int first, int last, Paint paint) {
		RectF firstRect = items[first].bounds;
		RectF lastRect = items[last].bounds;

		// Only the first and last cells are read, so each call draws a single rectangle spanning
		// the run. The first cell's line sets the layout: selectedIndex 0 gives a bar under the
		// run and any other value a bar left of it. firstIndex and lastIndex trim the top and
		// bottom, and anchorIndex shifts the left bar.
		int columnIndex = items[first].line.selectedIndex;
        float titleBottom = items[first].line.firstIndex;
		float spacing = items[first].line.lastIndex;


		float spacingBook = items[first].line.anchorIndex;

		// While remarking, the bar is 4 px thick. For example, lastRect.bottom 100 and lastIndex
		// 20 give a bar from y 90 to y 94, and the left bar spans 2 px either side of
		// firstRect.left minus anchorIndex.
		if (state == RemarkManager.RemarkState.remarking) {
			// 长按批注，画出批注范围
			if (columnIndex == 0) {
				//选择横向的一个字的左右
				canvas.drawRect(firstRect.left, lastRect.bottom - spacing + 10,
						lastRect.right, lastRect.bottom - spacing + 14, paint);
			} else {
				//选择横向的一个字的上下
				canvas.drawRect(firstRect.left - spacingBook - 2, firstRect.top,
						firstRect.left - spacingBook + 2, lastRect.bottom, paint);
			}
		} else {
			// 已经批注过的内容，画出批注范围
			canvas.drawRect(firstRect.left, firstRect.top + titleBottom,
					lastRect.right, lastRect.bottom - spacing, paint);
		}
	}

	// 画出注释木牌子
	public void drawIcon(Canvas canvas, RemarkItem[] items, int index,
			Bitmap icon) {
		// index为-1时使用第一个
		if (index == -1) {
			index = 0;
		}
		// 木牌子出现的坐标，选择item的位置
		RectF rect = items[index].bounds;
		//选择木牌子出现在栏目横向的左右还是上下
		int columnIndex = items[index].line.selectedIndex;
		float Narrow = items[index].line.lastIndex;
		float spacingBook = items[index].line.anchorIndex;
		// These positions match the rectangle that getIconBounds returns: right of the cell,
		// centred on bottom minus lastIndex, or half an icon left of left minus anchorIndex, at
		// the cell's bottom.
		if (columnIndex == 0) {
			canvas.drawBitmap(icon, rect.right,
					rect.bottom - Narrow - icon.getHeight() / 2, null);
		} else {
			canvas.drawBitmap(icon, rect.left - spacingBook - +icon.getWidth()
					/ 2, rect.bottom, null);
		}

	}

	// 获得木牌所在区域，触摸点不在其附近时返回null
	public RectF getIconBounds(RemarkItem[] items, int index, Bitmap icon,
			float ex, float ey) {
		// 如果index==-1，选择第一个
		if (index == -1) {
			index = 0;
		}
		// 木牌子出现的坐标，选择item的位置
		RectF rect = items[index].bounds;

		//选择木牌子出现在栏目横向的左右还是上下
		int columnIndex = items[index].line.selectedIndex;
		float Narrow = items[index].line.lastIndex;
		float spacingBook = items[index].line.anchorIndex;

		int halfWidth = icon.getWidth() / 2;
		int halfHeight = icon.getHeight() / 2;
		RectF out = new RectF();

		if (columnIndex == 0) {
			//选择横向的一个字的左右,并且减掉中心点坐标
			out.left = rect.right;
			out.top = rect.bottom - Narrow - halfHeight;
		} else {
			//选择横向的一个字的上下,并且减掉中心点坐标
			out.left = rect.left - spacingBook - halfWidth;
			out.top = rect.bottom;
		}

		out.right = out.left + halfWidth + halfWidth;
		out.bottom = out.top + halfHeight + halfHeight;
		// The negative inset grows the rectangle by half an icon on each side, doubling the touch
		// area, and the later positive inset restores it. Example: a 40 by 40 icon at (100, 50)
		// accepts touches in 80..160 by 30..110 and returns 100..140 by 50..90.
		out.inset(-halfWidth, -halfHeight);

		// 判断用户的触摸位置是否在扩大后的区域内，在则返回木牌所在区域，不在则返回null
		if (out.contains(ex, ey)) {

			// 返回木牌所在区域
			out.inset(halfWidth, halfHeight);
			return out;
		} else {
			return null;
		}

	}

	// 根据触摸位置向前或向后移动选择项
	public RemarkItem findNext(RemarkItem i, float ex, float ey) {

		// A touch past the item tries the rest of its line from index + 1, then later columns. A
		// touch before it tries from index - 1 backwards, then earlier columns. Otherwise the item
		// stays.
		RemarkItem next = null;

		//选择横向的一个字的左右,或者上下
		if (i == null) {
			// 没有当前选择项，从第一列开始寻找
			return findInPage(0, ex, ey, true);
		} else {
			// 在一页内寻找
			if (i.hitsNext(ex, ey)) {
				next = i.line.findWordInRange(i.index + 1, ex, ey, true);
				if (next == null){
					// At the last or the first column the start becomes lines.length or -1.
					// findInPage's loop then runs zero times and returns null.
					return findInPage(i.line.columnIndex + 1, ex, ey, true);
				}

				else
					return next;
			} else if (i.hitsPrevious(ex, ey)) {
				next = i.line.findWordInRange(i.index - 1, ex, ey, false);
				if (next == null)
					return findInPage(i.line.columnIndex - 1, ex, ey, false);
				else
					return next;
			}

			return i;
		}
	}

	// 在本页内根据触摸位置调整选择项
	public RemarkItem findPrevious(RemarkItem i1, float ex, float ey) {
		// An item whose line's style is another page gives null. A touch past the item searches
		// columns from the last down to its own, and a touch before it searches from column 0 up
		// to its own, each asking findEdgeWord.
		if (i1 == null) {
			return null;
		}
		// 忽略不同页间的选择
		if (this == i1.line.style) {
			// 在一页内寻找
			if (i1.hitsNext(ex, ey)) {
				return searchRange(i1.line.columnIndex, lines.length - 1, ex,
						ey, false);
			} else if (i1.hitsPrevious(ex, ey)) {
				return searchRange(0, i1.line.columnIndex, ex, ey, true);
			} else {
				return i1;
			}
		}
		return null;
	}

	/**
	 * Asks each line's findWord, from startColumn toward the last or the first column, and returns
	 * the first hit or null.
	 */
	private RemarkItem findInPage(int startColumn, float ex, float ey, boolean front2Back) {
		// 从startColumn开始逐列寻找
		int lineCount = lines.length;
		RemarkItem cur = null;
		TextLine line;

		Log.e("RemarkPage", "length:" + lineCount);

		if (front2Back) {
			for (int i = startColumn; i < lineCount; i++) {
				line = lines[i];
			cur = line.findWord(ex, ey);

			if (cur != null) {
				Log.e("RemarkPage", "i______:" + i);
				break;
			}
			}
		} else {
			for (int i = startColumn; i >= 0; i--) {
				line = lines[i];
				cur = line.findWord(ex, ey);
				if (cur != null)
					break;
			}
		}
		return cur;
	}

	/**
	 * front2Back sets both the scan order and the flag passed to findEdgeWord. A startColumn
	 * greater than endColumn returns null.
	 */
	private RemarkItem searchRange(int startColumn, int endColumn, float ex,
			float ey, boolean front2Back) {
		// 在[startColumn, endColumn]内寻找
		RemarkItem cur = null;
		TextLine line;
		if (front2Back) {
			for (int i = startColumn; i <= endColumn; i++) {
				line = lines[i];
				cur = line.findEdgeWord(ex, ey, true);
				if (cur != null) {
					return cur;
				}

			}
		} else {
			for (int i = endColumn; i >= startColumn; i--) {
				line = lines[i];
				cur = line.findEdgeWord(ex, ey, false);
				if (cur != null)
					return cur;
			}
		}
		return null;
	}
}
