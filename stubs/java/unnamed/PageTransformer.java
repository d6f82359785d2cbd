// Stand-in for support-v4's ViewPager.PageTransformer (added in r11; the served r7 lacks it).
package unnamed;

import android.view.View;

public interface PageTransformer {
    void transformPage(View page, float position);
}
