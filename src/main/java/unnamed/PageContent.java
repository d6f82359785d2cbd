/*
 * Serializable page of text for one menu entry. It holds the entry's id and name, the text lines,
 * a percent string, a begin int, and two title counts with an isAddTitle flag. Fields are read
 * either directly or through accessors that add no checks.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class PageContent implements Serializable {

	private static final long serialVersionUID = 8666561754786625537L;
	public int currnetMenuId;
	public String MenuName;
	public List<String> content;
	public String percent;
	
	/**
	 * Only these two counts are private, so other code reaches them through their getters and
	 * setters.
	 */
	private int titlebeginCount;
	private int titleendCount;
	public boolean isAddTitle;

	public boolean isAddTitle() {
		return isAddTitle;
	}

	public void setAddTitle(boolean isAddTitle) {
		this.isAddTitle = isAddTitle;
	}

	public int getTitlebeginCount() {
		return titlebeginCount;
	}

	public void setTitlebeginCount(int titlebeginCount) {
		this.titlebeginCount = titlebeginCount;
	}

	public int getTitleendCount() {
		return titleendCount;
	}

	public void setTitleendCount(int titleendCount) {
		this.titleendCount = titleendCount;
	}


	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	/**
	 * Although it is declared between accessor groups, this is an ordinary public field; getBegin
	 * and setBegin reach it.
	 */
	public int begin;

	public int getCurrnetMenuId() {
		return currnetMenuId;
	}

	public void setCurrnetMenuId(int currnetMenuId) {
		this.currnetMenuId = currnetMenuId;
	}

	public String getMenuName() {
		return MenuName;
	}

	public void setMenuName(String menuName) {
		MenuName = menuName;
	}

	public List<String> getContent() {
		return content;
	}

	/**
	 * Stores the given list reference as is, so later changes to that list show up here.
	 */
	public void setContent(List<String> content) {
		this.content = content;
	}

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	/**
	 * Returns the class's fixed serialization id, so it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
