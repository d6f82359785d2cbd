package unnamed;

import java.util.ArrayList;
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

    private List<String> chapterLines = new ArrayList<String>();
    private int linesPerPage = 1;
    private int pageIndex = 0;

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

    /**
     * 把一章的文字按页面大小和字号排成行、分成页：每段以两个全角空格开头，每个字占一个字号宽的格子
     */
    public void layoutChapter(int menuId, String text, int width, int height) {
        currentMenuId = menuId;
        int lineChars = Math.max(1, (int) ((width - marginWidth * 2) / m_fontSize));
        linesPerPage = Math.max(1, (int) ((height - marginHeight * 2 + m_fontpadding) / (m_fontSize + m_fontpadding)));
        chapterLines.clear();
        for (String para : text.replace("\r", "").split("\n")) {
            para = para.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (para.length() == 0) {
                continue;
            }
            para = "\u3000\u3000" + para;
            for (int i = 0; i < para.length(); i += lineChars) {
                chapterLines.add(para.substring(i, Math.min(para.length(), i + lineChars)));
            }
        }
        pageIndex = 0;
    }

    public int getPageCount() {
        return Math.max(1, (chapterLines.size() + linesPerPage - 1) / linesPerPage);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 章节中位置 pos 所在的页
     */
    public int findPage(int pos) {
        int offset = 0;
        for (int i = 0; i < chapterLines.size(); i++) {
            offset += chapterLines.get(i).length();
            if (offset > pos) {
                return i / linesPerPage;
            }
        }
        return getPageCount() - 1;
    }

    /**
     * 换到本章第 index 页
     */
    public void showPage(int index) {
        pageIndex = Math.max(0, Math.min(index, getPageCount() - 1));
        int first = Math.min(pageIndex * linesPerPage, chapterLines.size());
        int last = Math.min(first + linesPerPage, chapterLines.size());
        int begin = 0;
        for (int i = 0; i < first; i++) {
            begin += chapterLines.get(i).length();
        }
        int end = begin;
        for (int i = first; i < last; i++) {
            end += chapterLines.get(i).length();
        }
        setPage(currentMenuId, begin, end, chapterLines.subList(first, last), 0);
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
