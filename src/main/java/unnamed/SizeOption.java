/*
 * A size String paired with an isChange flag that starts false.
 */
package unnamed;

public class SizeOption {
	public String size;
	public boolean isChange;
}
