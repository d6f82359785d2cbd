package unnamed;

import android.support.v4.view.PagerAdapter;

/**
 * 轮播类 ViewPager 的适配器基类
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public BasePagerAdapter() {
        super();
    }
}
