/*
 * Snaps a position to one of two ends: 0 or containerWidth, chosen by the halfway point, or 0 or
 * openedPosition, chosen by the state flag.
 */
package unnamed;

import android.widget.FrameLayout;

public class DefaultSnapPolicy implements SnapPolicy {

	@Override
	public int computeSnapPosition(FrameLayout root, int currentPosition, int containerWidth) {
		// Example: width 600 gives a half of 300, so position 299 snaps to 0 and position 300
		// snaps to 600.
		boolean isCloser = currentPosition < containerWidth / 2;	
		return isCloser ? 0 : containerWidth;
	}
	
	@Override
	public int computeSnapPositionFromState(FrameLayout root, boolean isCurrentState, int currentPosition, int containerWidth, int openedPosition) {
		return isCurrentState ? 0 : openedPosition;
	}

}
