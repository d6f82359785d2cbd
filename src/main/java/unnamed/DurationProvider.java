/*
 * Strategy giving how long a move from oldPosition to newPosition inside a FrameLayout lasts.
 */
package unnamed;

import android.widget.FrameLayout;

public interface DurationProvider {
	public long computeDuration(FrameLayout root, int oldPosition, int newPosition, int newPositionVisible); 	
}
