/*
 * Represents one character cell of a remark page: its TextLine, its index in that line and its
 * screen rectangle. Cells are ordered by line and index. RemarkPage uses the hit tests to tell
 * whether a touch lies past or before a cell.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Vector;

public class RemarkItem {
	public TextLine line;
	public int index;
	public RectF bounds;

	public RemarkItem(TextLine line, int index, float x1, float y1, float x2,
			float y2) {
		this.line = line;
		this.index = index;
		bounds = new RectF(x1, y1, x2, y2);
	}

	// 计算每个字的区域，结果没有被保存
	public static RemarkItem layoutText(Vector<String> texts, float area_x,
			float area_y, boolean isVertical, float uniH, float vRemarkWordSpace,
			float marginLeft, float marginTop, int orientation) {
		

		String text = null;
		RectF bounds = null;
		float maxX = 0;

		for (int i = 0; i < texts.size(); i++) {
			text = texts.get(i);
			if (text.length() == 0)
				continue;

			for (int j = 0; j < text.length(); j++) {
				if (isVertical) {
					if (i == 0) {
						float l = marginLeft + j * orientation;
						float t = marginTop;
						float r = l + orientation;
						float b = maxX += orientation;
						bounds = new RectF(l, t, r, b);
					} else {
						float l = marginLeft + j * uniH;
						float t = marginTop + orientation + vRemarkWordSpace * i + (i - 2) * uniH;
						float r = l + uniH;
						float b = t + uniH;
						bounds = new RectF(l, t, r, b);
					}

				} else {
					float l = marginLeft + j * uniH;
					float t = marginTop + i * (uniH + vRemarkWordSpace);
					float r = l + uniH;
					float b = t + uniH;
					bounds = new RectF(l, t, r, b);
				}

			}

		}
		return null;
	}

	/**
	 * On the same line the indices are compared. On different lines columnIndex is compared only
	 * when both lines' style is the same object; otherwise the result is false. Example: column 2
	 * index 7 is before column 3 index 0.
	 */
	public boolean isBefore(RemarkItem i) {
		if (line == i.line) {
			return index >= i.index ? false : true;
		}
		return line.style == i.line.style ? line.columnIndex >= i.line.columnIndex ? false
				: true
				: false;
	}

	/**
	 * With selectedIndex 0, a point below the cell, or in its row and right of it, counts as next.
	 * Otherwise a point left of the cell, or within its horizontal span and below it, counts as
	 * next. hitsPrevious mirrors both tests.
	 */
	public boolean hitsNext(float ex, float ey) {

		if (line.selectedIndex == 0) {
			return ey > bounds.bottom || ey >= bounds.top && ey < bounds.bottom
					&& ex > bounds.right;
		} else {
			return ex < bounds.left || ex >= bounds.left  && ex < bounds.right
					&& ey > bounds.bottom;
		}

	}

	public boolean hitsPrevious(float x, float y) {
		if (line.selectedIndex == 0) {
			return y < bounds.top || y >= bounds.top && y < bounds.bottom
					&& x < bounds.left;
		} else {
			return x > bounds.right || x >= bounds.left && x < bounds.right
					&& y < bounds.top;
		}
	}
}
