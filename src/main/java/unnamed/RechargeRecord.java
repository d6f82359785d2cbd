/*
 * Record of two strings: info and reach_time.
 */
package unnamed;

public class RechargeRecord {

	public String info;
	public String reach_time;
}
