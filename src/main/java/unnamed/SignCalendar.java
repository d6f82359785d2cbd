/*
 * Month-level sign data; its per-day entries are SignDay objects held in attendanceCalendars.
 */
package unnamed;

import java.util.List;

public class SignCalendar {
	public String month;
	public String max_sign;
	public String resign;
	public String gift;
	public int sign_time;
	public List<SignDay> attendanceCalendars;
	public String banner;
}
