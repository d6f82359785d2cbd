/*
 * Strategy choosing the position to settle at, either from the current position or from a state
 * flag.
 */
package unnamed;

import android.widget.FrameLayout;

public interface SnapPolicy {
	public int computeSnapPosition(FrameLayout root, int currentPosition, int containerWidth);
	public int computeSnapPositionFromState(FrameLayout root, boolean isCurrentState, int currentPosition, int containerWidth, int openedPosition);
}
