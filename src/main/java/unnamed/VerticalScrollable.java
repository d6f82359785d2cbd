/*
 * Lets an object report whether it can scroll vertically in the given direction.
 */
package unnamed;

public interface VerticalScrollable {
	public boolean canScrollVertically(int direction);
}
