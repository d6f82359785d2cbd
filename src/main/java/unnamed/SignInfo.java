/*
 * Mostly int flags and counts, with max_sign the only String field.
 */
package unnamed;

public class SignInfo {
	public int is_resign;
	public int gift;
	public int unit;
	public int isfull;
	public int isdoll;
	public String max_sign;
}
