package unnamed;

import java.io.Serializable;

/**
 * 听书章节（音频）：书籍、序号、mp3地址与大小、时长，播放位置与下载状态
 */
public class MusicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int bookId;
	private int index;
	private String mp3Name;
	private String mp3URL;
	private String mp3Size;
	private String duration;
	private int currentPosition;
	private String bookName;
	private String bookType;
	private String bookUrl;
	private int status;
	private int progress;
	private int isDownloaded;
	private boolean isPlay;
	private boolean isPause;

	public int getId() {
		return id;
	}

	public int getBookId() {
		return bookId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getMp3Name() {
		return mp3Name;
	}

	public String getMp3URL() {
		return mp3URL;
	}

	public String getMp3Size() {
		return mp3Size;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookType() {
		return bookType;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public int getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	public int getIsDownloaded() {
		return isDownloaded;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setIsPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setIsPause(boolean isPause) {
		this.isPause = isPause;
	}
}
