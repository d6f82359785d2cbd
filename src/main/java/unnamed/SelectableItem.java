/*
 * A text label paired with a selection flag that starts false.
 */
package unnamed;

public class SelectableItem {
	public String text;
	public boolean isSelect;
}
