/*
 * Pages a supplied list of Fragments through a state-saving pager adapter, and treats a null or
 * empty list as zero pages. Because getItemPosition always answers POSITION_NONE, each
 * notifyDataSetChanged makes the pager drop and rebuild its pages, which is what lets setFragments
 * swap the whole list.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.fragments = list;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments == null || fragments.size() == 0) {
			return null;
		} else {
			return fragments.get(position);
		}

	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	/**
	 * Takes effect in the pager only after the caller also calls notifyDataSetChanged.
	 */
	public void setFragments(List<Fragment> list) {
		fragments = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	     super.destroyItem(container, position, object);
	     Log.i("pager", "No."+position+"被删除了");
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
