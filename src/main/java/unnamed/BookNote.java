package unnamed;

import java.io.Serializable;
import java.util.Date;

/**
 * 阅读笔记（划线与想法）：书ID、章节ID，选中文字在章节中的位置（baseOffset+startPos..baseOffset+endPos，含两端）
 */
public class BookNote implements Serializable {
	private static final long serialVersionUID = 1L;

	public int bufBegin;
	public int bufEnd;
	public String formattedTime;

	private String bookId;
	private int chapterId;
	private int baseOffset;
	private int startPos;
	private int endPos;
	private int color;
	private String content;
	private String remark;
	private Date createTime;
	private Date updateTime;

	public BookNote(String bookId) {
		this.bookId = bookId;
		this.createTime = new Date();
		this.updateTime = createTime;
	}

	public void setNote(int chapterId, int baseOffset, int startPos, int endPos, int color, String content) {
		this.chapterId = chapterId;
		this.baseOffset = baseOffset;
		this.startPos = startPos;
		this.endPos = endPos;
		this.color = color;
		this.content = content;
	}

	public String getBookId() {
		return bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public int getBaseOffset() {
		return baseOffset;
	}

	public int getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public int getStartOffset() {
		return startPos;
	}

	public int getEndOffset() {
		return endPos;
	}

	/** 在章节中的起止位置 */
	public int getStartIndex() {
		return baseOffset + startPos;
	}

	public int getEndIndex() {
		return baseOffset + endPos;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** ReaderApplication.noteColors 的key（201-204），未选颜色时用第一种 */
	public int getColorIndex() {
		return color >= 201 && color <= 204 ? color : 201;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOriginalText() {
		return content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getThought() {
		return remark;
	}

	public boolean hasRemark() {
		return remark != null && remark.length() > 0;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
