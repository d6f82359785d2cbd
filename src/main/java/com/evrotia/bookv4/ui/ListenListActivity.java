/*
 * Shows a book's tracks as ViewPager pages of PAGE_SIZE entries, each page a FragmentListenList,
 * inside a dialog-like window two thirds of the screen tall. The caller passes "index", "bookId"
 * and "play". The index picks the first page shown, and the play flag together with the index goes
 * to every page fragment. The activity binds PlayService so that tapping the area above the list
 * can return the service's current track as "music" before closing.
 */
package com.evrotia.bookv4.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.widget.FragmentListenList;

import java.util.ArrayList;
import java.util.List;

import unnamed.MusicInfo;
import unnamed.FragmentListPagerAdapter;
import unnamed.PlayProgressDao;
import unnamed.DisplayHelper;
import unnamed.StatisticsAgent;

/**
 * 
 * 集合对话框
 * 
 */
public class ListenListActivity extends BaseFragmentActivity implements View.OnClickListener{

    public static int PAGE_SIZE = 100;
    private ViewPager viewPager;
    private TextView tv_pre;
    private TextView tv_next;
    private TextView tv_menu;
    private LinearLayout container;
    private int screenHeight;
    private int screenWidth;
    /**
     * Number of pages built from the track list; tv_next uses it as its upper bound.
     */
    private int pageCount;
    /**
     * Follows swipes through onPageSelected and button taps, so the two always agree.
     */
    private int currentPage = 0;

    private FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<MusicInfo> musicList;
    private int bookId;
    private int startIndex;
    private PlayService playService;
	private boolean autoPlay;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PlayService.LocalBinder localBinder = (PlayService.LocalBinder) service;
			playService = localBinder.getService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 夜间模式
		if (DisplayHelper.getInstance(this).getBoolean("nightstyle", false))
		    setTheme(R.style.popNightStyle);
		setContentView(R.layout.activity_listen_list);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews();
		bindPlayService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConnection);
	}

	private void initViews() {
		startIndex = getIntent().getIntExtra("index", 0);
		bookId = getIntent().getIntExtra("bookId", 0);
		autoPlay = getIntent().getBooleanExtra("play", false);
		
		// With no book id, nothing is loaded and no views get listeners; only the service binding
		// still happens in onCreate.
		if (bookId == 0) {
			return;
		}
		musicList = (ArrayList<MusicInfo>) PlayProgressDao.getInstance(this).getMusicByBook(bookId);
		container = (LinearLayout) findViewById(R.id.layout);
		screenHeight = DisplayHelper.getInstance(this).getScreenHeight();
		screenWidth = DisplayHelper.getInstance(this).getScreenWidth();
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) container
				.getLayoutParams();
		linearParams.width = screenWidth;
		// Integer division comes first, so a height of 1000 gives 1000 / 3 * 2 = 666.
		linearParams.height = screenHeight / 3 * 2;
		container.setLayoutParams(linearParams);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tv_pre = (TextView) findViewById(R.id.tv_pre);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_menu = (TextView) findViewById(R.id.tv_menu);
		View view = findViewById(R.id.reward_above);
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// Keeps up to five pages on each side of the visible one alive, so their fragments are not
		// recreated while paging nearby.
		viewPager.setOffscreenPageLimit(5);

		view.setOnClickListener(this);
		tv_pre.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		buildPages(musicList);
	}

	/**
     * 
     * 绑定播放服务
     * 
     */
    private void bindPlayService() {
        Intent intent = new Intent(this, PlayService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

	// 分成若干页
	private void buildPages(ArrayList<MusicInfo> list) {

		// Whole pages plus one for any remainder. For example, 250 tracks give 2 full pages plus
		// 50, so 3 pages, while 200 give exactly 2.
		pageCount = list.size() / PAGE_SIZE;

		int m = list.size() % PAGE_SIZE;

		if (m != 0)
			pageCount++;

		ArrayList<MusicInfo> list2 = null;

		for (int i = 0; i < pageCount; i++) {

			// The last page runs to the end of the list, so it holds a partial or full page. In
			// the 250 example it takes items 200 to 249.
			if (i == pageCount - 1) {
				list2 = new ArrayList<MusicInfo>();
				// 最后一页取到列表末尾
				for (int j = PAGE_SIZE * i; j < list.size(); j++) {
					list2.add(list.get(j));
				}
			} else {
				list2 = new ArrayList<MusicInfo>();
				for (int j = PAGE_SIZE * i; j < PAGE_SIZE * (i + 1); j++) {
					list2.add(list.get(j));
				}
			}
			FragmentListenList fgListenList = FragmentListenList.install(list2, i, startIndex, autoPlay);
			fragments.add(fgListenList);

		}
		pagerAdapter.notifyDataSetChanged();
		// The starting page comes from the caller's index, e.g. 150 selects page 1 and the label
		// reads "2 / 3".
		currentPage = startIndex / PAGE_SIZE;
		int indexInPage = startIndex % PAGE_SIZE;
		viewPager.setCurrentItem(currentPage);
		tv_menu.setText(currentPage + 1 + " / " + pageCount);
	}

	/**
	 * Calls setAllFalse on every page except the visible one. The cast is valid because buildPages
	 * adds only FragmentListenList instances.
	 */
	public void clearOtherSelections() {
		int index = viewPager.getCurrentItem();
		for (int i = 0; i < fragments.size(); i++) {
			if (i != index) {
				FragmentListenList fgListenList = (FragmentListenList) fragments.get(i);
				fgListenList.setAllFalse();
			}
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			int index = position;
			currentPage = position;
			tv_menu.setText(index+1 + " / " + pageCount);
		}
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pre:
			if (currentPage == 0)
				return;
			// The guard above keeps the page at 0 or more; the pre-decrement updates currentPage
			// before the pager moves.
			viewPager.setCurrentItem(--currentPage);
			break;
		case R.id.tv_next:
			if (currentPage == pageCount - 1)
				return;
			viewPager.setCurrentItem(++currentPage);
			break;
		case R.id.tv_menu:
			break;
		case R.id.reward_above:
		    Intent intent = new Intent();
		    // Returns the track the service is playing, which ListenEverActivity reads from
		    // "music" under request 10001.
		    intent.putExtra("music", playService.getCurrentMusic());
		    setResult(RESULT_OK, intent);
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-down animation as the tip dialog, applied to every close path because onClick
		// also goes through here.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}

}
