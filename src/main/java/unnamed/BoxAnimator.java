/*
 * Strategy that configures a given ViewPagerAnimation when apply is called.
 */
package unnamed;

public interface BoxAnimator {
	public void apply(ViewPagerAnimation viewPagerAnimation);
}
