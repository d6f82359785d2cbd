package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * 横向翻页的当前页：这一页的文字行、它在章节中的起止位置和排版尺寸（批注 RemarkManager 按这些找字）
 */
public class PageRenderer {
    public int m_mbBufBegin = 0;
    public int m_mbBufEnd = 0;
    public int currentMenuId = 1;

    private int bookId;
    private Vector<String> m_lines = new Vector<String>();
    private float m_fontSize;
    private float m_fontpadding;
    private float marginWidth;
    private float marginHeight;
    private int contentTitleSize;
    private int titleLineCount;

    public PageRenderer(int bookId, float fontSize, float fontPadding, float marginWidth, float marginHeight, int contentTitleSize) {
        this.bookId = bookId;
        this.m_fontSize = fontSize;
        this.m_fontpadding = fontPadding;
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
        this.contentTitleSize = contentTitleSize;
    }

    /**
     * 换到一页：章节、这一页在章节中的起止位置、页上的行（前 titleLines 行是章节标题）
     */
    public void setPage(int menuId, int begin, int end, List<String> lines, int titleLines) {
        currentMenuId = menuId;
        m_mbBufBegin = begin;
        m_mbBufEnd = end;
        m_lines = new Vector<String>(lines);
        titleLineCount = titleLines;
    }

    public int getBookId() {
        return bookId;
    }

    public Vector<String> getM_lines() {
        return m_lines;
    }

    public boolean getIsAddTitle() {
        return titleLineCount > 0;
    }

    public float getM_fontSize() {
        return m_fontSize;
    }

    public float getM_fontpadding() {
        return m_fontpadding;
    }

    public float getMarginWidth() {
        return marginWidth;
    }

    public float getMarginHeight() {
        return marginHeight;
    }

    public int getContentTitleSize() {
        return contentTitleSize;
    }

    public int getTitleLineCount() {
        return titleLineCount;
    }
}
