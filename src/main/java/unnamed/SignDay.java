/*
 * One day entry; is_sign and is_gift are Strings, while visiable is a boolean defaulting to false.
 */
package unnamed;

public class SignDay {
	public String date;
	public String weekday;
	public String is_sign;
	public String is_gift;
	public boolean visiable;
}
