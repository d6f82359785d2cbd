/*
 * Serializable daily task with id, text, tips, condition and title strings, an int gift_money and
 * finish flag, and progress settings read through start, end and schedule.
 */
package unnamed;

import java.io.Serializable;

public class DailyTaskInfo implements Serializable {

	private static final long serialVersionUID = 8666561754786625537L;
	public int id;
	public String text;
	public String tips;
	public String condition;
	public int gift_money;
	public int is_finish;// 是否完成
	public String title;
	public boolean showProgress;
	/**
	 * Plain int with no range check; it sits beside showProgress and the progress bounds below.
	 */
	public int progressType;  
	public int start;// 进度跟进最小值
	public int end; // 进度跟进最大值
	public String startTxt;// 开始描述
	public String endTxt;// 结束的描述
	public int schedule; // 这个是获取的进度

}
