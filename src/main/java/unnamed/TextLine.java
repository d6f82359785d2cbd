/*
 * Lays out one line of text as a row of RemarkItem boxes, one per character, and finds which box a
 * touch point falls in. Box positions come from the RemarkPage's vertical flag, the line's index,
 * character width, item size, spacing and padding. For empty text words stays null and every
 * lookup returns null.
 */
package unnamed;

import android.graphics.RectF;
import android.util.Log;

public class TextLine {

	public RemarkPage style;

	public RemarkItem[] words;
	public float charWidth;
	public float lineSpacing;
	public float paddingLeft;
	public float paddingTop;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_MARKED = 1;
	public String text;
	public int firstIndex = 0;
	public int lastIndex = 0;
	public int anchorIndex = 0;
	public int selectedIndex = 0;
	public int columnIndex;
	public int itemSize;
	public int columnCount;

	public TextLine(RemarkPage s, int column, String t, float mCharWidth, float mLineSpacing, float padLeft, float padTop, int size, int count) {
		style = s;
		text = t;
		columnIndex = column;
		charWidth = mCharWidth;
		lineSpacing = mLineSpacing;
		paddingLeft = padLeft;
		paddingTop = padTop;
		itemSize = size;
		columnCount = count;

		createWords(text);
	}

	

	private void createWords(String str) {
		if (str.length() == 0)
			return;
		words = new RemarkItem[str.length()];
		for (int i = 0; i < text.length(); i++) {
			float left;
			float right;
			float top;
			float bottom;

			if (style.isVertical) {
				// Vertical style: the first columnCount lines use itemSize cells; later lines use
				// charWidth cells placed below them. With padTop 0, itemSize 50, spacing 10,
				// charWidth 30 and columnCount 1, index 1 gets top 60 and index 2 top 100.
				if (columnIndex < columnCount) {
					left = paddingLeft + itemSize * i;
					right = left + itemSize;

					top = paddingTop + columnIndex * (itemSize + lineSpacing);
					bottom = top + itemSize;
				} else {
					left = paddingLeft + i * charWidth;
					right = left + charWidth;

					if (columnCount > 1) {
						top = paddingTop + columnCount * itemSize + (columnIndex + columnCount - 2) * lineSpacing + (columnIndex - 2) * charWidth;
					} else {
						top = paddingTop + columnCount * itemSize + (columnIndex + columnCount - 1) * lineSpacing + (columnIndex - 1) * charWidth;
					}
					bottom = top + charWidth;
				}
			} else {
				// Horizontal: each line index moves down by one character height plus spacing.
				left = paddingLeft + i * charWidth;
				right = left + charWidth;

				top = paddingTop + columnIndex * (lineSpacing + charWidth);
				bottom = top + charWidth;
			}

			// Each box reaches 10 units above and below its cell, so a touch slightly off the line
			// still lands in it.
			words[i] = new RemarkItem(this, i, left, top - 10, right, bottom + 10);
		}
	}

	
	
	public RemarkItem findWord(float x, float y) {
		return findWordInRange(0, x, y, true);
	}

	/**
	 * For the start edge, returns null if even the last box hitsNext, else the first box that does
	 * not; the end edge mirrors this from the right with hitsPrevious.
	 */
	public RemarkItem findEdgeWord(float x, float y, boolean start) {
		if (words == null || words.length == 0)
			return null;

		int leftIndex = 0;
		int rightIndex = words.length;

		if (start) {
			if (words[rightIndex - 1].hitsNext(x, y)) {
				return null;
			}
			for (int i = leftIndex; i < rightIndex; i++) {
				if (!words[i].hitsNext(x, y)) {
					return words[i];
				}
			}
		} else {
			if (words[leftIndex].hitsPrevious(x, y)) {
				return null;
			}
			for (int i = rightIndex - 1; i >= 0; i--) {
				if (!words[i].hitsPrevious(x, y)) {
					return words[i];
				}
			}
		}

		return null;
	}
	

	/**
	 * fromStart scans from start to the last box forward; otherwise from start back to the first
	 * box; an out-of-range start returns null.
	 */
	public RemarkItem findWordInRange(int start, float x, float y, boolean fromStart) {
		if (words == null || words.length == 0) {
			return null;
		}

		int leftIndex = start;
		int rightIndex = words.length - 1;

		if (!fromStart) {
			leftIndex = 0;
			rightIndex = start;
		}

		if (leftIndex < 0 || leftIndex >= words.length || rightIndex < 0 || rightIndex >= words.length) {
			return null;
		}

		RectF leftRect = words[leftIndex].bounds;
		RectF rightRect = words[rightIndex].bounds;
		// Boxes grow left to right with index, so the first and last boxes bound the whole range
		// and a point outside it is rejected before scanning.
		if (x < leftRect.left || y < leftRect.top || x > rightRect.right || y > rightRect.bottom) {
			return null;
		}
		Log.e("RemaikLine", "getRemarkWord is not null");
		if (fromStart) {
			for (int i = leftIndex; i <= rightIndex; i++) {
				if (words[i].bounds.contains(x, y)) {
					return words[i];
				}
			}
		} else {
			for (int i = rightIndex; i >= leftIndex; i--) {
				if (words[i].bounds.contains(x, y)) {
					return words[i];
				}
			}
		}

		return null;
	}
}
