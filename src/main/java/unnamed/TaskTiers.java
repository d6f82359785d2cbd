/*
 * Three DailyTaskInfo lists named one, two and three.
 */
package unnamed;

import java.util.List;

public class TaskTiers {
	
	public List<DailyTaskInfo> one;
	public List<DailyTaskInfo> two;
	public List<DailyTaskInfo> three;

	 
}
