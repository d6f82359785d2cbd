/*
 * BoxAnimator that sets one fixed Interpolator, given at construction, on each ViewPagerAnimation
 * passed to apply.
 */
package unnamed;

import android.view.animation.Interpolator;

public class InterpolatorAnimator implements BoxAnimator {
	private final Interpolator interpolator;
	
	public InterpolatorAnimator(Interpolator i) {
		this.interpolator = i;
	}

	@Override
	public void apply(ViewPagerAnimation viewPagerAnimation) {
		viewPagerAnimation.setInterpolator(interpolator);
	}

}
