// Stand-in for the page animation of an unidentified ViewPager animation library (not served): keeps its interpolator.
package unnamed;

import android.view.animation.Interpolator;

public class ViewPagerAnimation {
    private Interpolator interpolator;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
