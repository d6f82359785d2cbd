/*
 * Shows two pages, FragmentOriginalFiction at index 0 and FragmentSellWell at index 1, in a
 * ViewPager under two header buttons. Tapping a button moves the pager, and page selection marks
 * the matching button through translate. The layout is inflated in onCreateView but is only handed
 * to BaseFragment via setContentView in onActivityCreated. The view actually returned comes from
 * the base class. Page start and end statistics follow onResume and onPause.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentListPagerAdapter;
import unnamed.StatisticsAgent;

public class FragmentClassify extends BaseFragment implements View.OnClickListener {
	
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentListPagerAdapter pagerAdpater;
	
	private ViewPager viewPager;
	
	private View mainView;
	
	private TextView btSource;
	private TextView btSell;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params come from the container; the base class
		// installs the view later.
		mainView = inflater.inflate(R.layout.fragment_classify, null);
		initView();
		// The view returned here is created by BaseFragment, not mainView, which is attached in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mainView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("classify");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("classify");
	}
	
	private void initView() {
		btSource = (TextView) mainView.findViewById(R.id.bt_source);
		btSell = (TextView) mainView.findViewById(R.id.bt_sell);
		viewPager = (ViewPager) mainView.findViewById(R.id.lable_viewPager);
		btSource.setOnClickListener(this);
		btSell.setOnClickListener(this);
		FragmentOriginalFiction originalFiction = new FragmentOriginalFiction();
		FragmentSellWell sellwell = new FragmentSellWell();
		// onCreateView can run again on the same instance, so the list is cleared first; otherwise
		// earlier page fragments would accumulate.
		fragmentList.clear();
		fragmentList.add(originalFiction);
		fragmentList.add(sellwell);
		// The list order defines page indexes: 0 is the originals page and 1 is the sell-well
		// page, matching onClick and translate.
		pagerAdpater = new FragmentListPagerAdapter(getFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ClassifyPageListener());
		// With only two pages, a limit of 1 keeps the neighbour alive, so both pages stay in
		// memory.
		viewPager.setOffscreenPageLimit(1);
		// The page listener is attached after setCurrentItem(0), so it never reports this first
		// page; the selection state is set here by hand.
		translate(0);
	}

	/**
	 * Tells the base class that the content is ready to display.
	 */
	@Override
	protected void showData() {
		setContentShown(true);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_sell:
			viewPager.setCurrentItem(1);
			break;
		case R.id.bt_source:
			viewPager.setCurrentItem(0);
			break;
		}
	}

	/**
	 * Marks one button selected for page 0 or 1; any other value deselects both.
	 */
	private void translate(int arg0) {
		btSource.setSelected(arg0 == 0);
		btSell.setSelected(arg0 == 1);
	}
	
	
	public class ClassifyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			translate(arg0);
		}
	}

}
