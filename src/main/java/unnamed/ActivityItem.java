/*
 * Plain data holder for one activity record: mostly String fields, with add, start and end times
 * held as long values.
 */
package unnamed;

public class ActivityItem {
	public String id;
	public String title;
	public String guli;
	public String doudou;
	public String empiric;
	public String vip;
	public String books;
	public String info;
	public String conditions;
	public String is_start;
	public String receive_time;
	public long add_time;
	public long start_time;
	public long end_time;
}
