/*
 * Callback receiving a new scroll position together with the previous horizontal offset.
 */
package unnamed;

public interface ScrollListener {
	public void onScrollChanged(int scrollX, int scrollY, int oldX);
}
