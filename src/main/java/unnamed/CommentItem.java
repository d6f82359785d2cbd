/*
 * Serializable topic or comment entry holding user, book and topic strings, counters and display
 * flags. Every field is public. Every field except BookName also has a plain getter and setter, so
 * code may read or write it either way and reach the same field. The accessors add no checks and
 * no copying.
 */
package unnamed;

import java.io.Serializable;

public class CommentItem implements Serializable  {
    /**
     * Fixed at 1 so that serialized instances still match this class as long as later field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 1L;
	public String topicName;
	public String userImage; // 用户图象路径
	public String topicId;
	public String topicContent;
	/**
	 * Plain int that stays 0 until a caller sets it; setUserLevel accepts any value.
	 */
	public int userLevel;
	public String topicFrom;
	/**
	 * This is a separate field from BookName below, because Java names are case-sensitive;
	 * getBookName and setBookName reach only this field.
	 */
	public String bookName;// 书籍名称
	public int topicType; // 话题类型
	/**
	 * The boolean flags here and below default to false until set.
	 */
	public boolean playing;// 是否播放
	public int topStyle; // 置顶样式
	public String userName;//用户名称
	public String bookImage;
	public String currComment;
	public String topicTime; // 话题发布时间
	public String ggid;
	public String bookId;
	/**
	 * This field has no accessor, so a value put here is not seen by getBookName, and a value set
	 * through setBookName does not appear here.
	 */
	public String BookName;
	public String Webface;	// qq头像

	/**
	 * Both counters start at 0, and their setters store any int unchanged, negative values
	 * included.
	 */
	public int zanCount;
	public int commentCount;
	/**
	 * enableZan and isZan are independent flags; setting one does not change the other.
	 */
	public boolean enableZan;
	public boolean isZan;
    public String getGgid() {
        return ggid;
    }
    public void setGgid(String ggid) {
        this.ggid = ggid;
    }
    public String getBookId() {
        return bookId;
    }
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
    public String getTopicName() {
        return topicName;
    }
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
    public String getUserImage() {
        return userImage;
    }
    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
    public String getTopicId() {
        return topicId;
    }
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
    public String getTopicContent() {
        return topicContent;
    }
    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }
    public int getUserLevel() {
        return userLevel;
    }
    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }
    public String getBookName() {
        return bookName;
    }
    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
    public int getTopicType() {
        return topicType;
    }
    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }
    public boolean isPlaying() {
        return playing;
    }
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
    public int getTopStyle() {
        return topStyle;
    }
    public void setTopStyle(int topStyle) {
        this.topStyle = topStyle;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getTopicTime() {
        return topicTime;
    }
    public void setTopicTime(String topicTime) {
        this.topicTime = topicTime;
    }
    public String getBookImage() {
        return bookImage;
    }
    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }
    public String getTopicFrom() {
        return topicFrom;
    }
    public void setTopicFrom(String topicFrom) {
        this.topicFrom = topicFrom;
    }
    public String getCurrComment() {
        return currComment;
    }
    public void setCurrComment(String currComment) {
        this.currComment = currComment;
    }
    public int getZanCount() {
        return zanCount;
    }
    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }
    public int getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    public boolean isEnableZan() {
        return enableZan;
    }
    public void setEnableZan(boolean enableZan) {
        this.enableZan = enableZan;
    }
    /**
     * The getter takes the field's own name, isZan, while its setter drops the prefix and is named
     * setZan.
     */
    public boolean isZan() {
        return isZan;
    }
    public void setZan(boolean isZan) {
        this.isZan = isZan;
    }
	public String getWebface() {
		return Webface;
	}
	/**
	 * The parameter is the lower-case webface, so this assignment reaches the Webface field
	 * without this.
	 */
	public void setWebface(String webface) {
		Webface = webface;
	}

}
