/*
 * Supplies ListenFragment pages to a ViewPager from a list the caller hands in; the fragment state
 * pager saves and restores page state as pages leave and return. Every fragment is reported as
 * changed, so each notifyDataSetChanged rebuilds all pages from the list.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.evrotia.bookv4.widget.ListenFragment;

import java.util.List;

/**
 * PagerAdapter
 */
public class ListenPagerAdapter extends FragmentStatePagerAdapter {

    private List<ListenFragment> fragments;

	public ListenPagerAdapter(FragmentManager fm, List<ListenFragment> fragments) {
        super(fm);
        this.fragments = fragments;
	}

    /**
     * 返回某一页的Fragment内容
     */
    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    /**
     * 返回某一页的Fragment视图对象
     * @param position int 待查找的Fragment在Adapter中的位置（索引）
     * @return ListenFragment 在ListenPagerAdapter中查找到的Fragment视图，列表为空时返回null
     */
    public ListenFragment getFragment(int position){
        // With a non-empty list the position must be in range, since it is passed straight to get.
        return fragments == null || fragments.size() == 0? null : fragments.get(position);
    }

	@Override
	public int getCount() {
        return fragments == null? 0 : fragments.size();
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Only logs the index of the removed page, after the superclass has removed it.
        Log.i("pager", "No." + position + "被删除了");
    }

    /**
     * 判断某页的Fragment在指定方向上能否继续滚动
     * @param page 页的位置
     * @param direction 滚动方向
     */
    public boolean canFragmentScroll(int page, int direction) {
        ListenFragment currentFragment = getFragment(page);
        // Needs a non-empty list, because getFragment returns null otherwise.
        return currentFragment.canScrollVertically(direction);
    }

    /**
     * 返回 POSITION_NONE，让每次刷新时重新生成 ListenFragment视图
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
