/*
 * Shows one ranking, chosen by the "rank_sort" extra, across four ViewPager pages for day, week,
 * month and all time. Each page is a FragmentRank whose arguments carry the time key and the sort
 * number. Four buttons and a sliding cursor image track the page: a button click sets the pager
 * item, and the page-change listener calls moveCursor, which animates the cursor and marks the
 * matching button selected. initCursor must run before the first moveCursor because it sets
 * cursorWidth. A result of 20232 for request 32021 reopens MainActivity at index 0 and closes this
 * screen.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentRank;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapUtil;
import unnamed.FragmentListPagerAdapter;
import unnamed.StatisticsAgent;

/**
 * 排行
 * 
 */
public class RankActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * The four TIME_ values are passed to the fragments under "rank_time".
	 */
	public static final String TIME_DAY = "day";
	public static final String TIME_WEEK = "week";
	public static final String TIME_MONTH = "month";
	public static final String TIME_ALL = "all";
	/**
	 * These equal the rank_sort values 4, 5 and 6 handled in initView.
	 */
	public static final int SORT_HOT_CITY = 4;
	public static final int SORT_HOT_OUT = 5;
	public static final int SORT_HOT_NOW = 6;
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView cursorImage;
	private FragmentListPagerAdapter pagerAdapter;
	private Button updateTimeButton, wordCountButton, collectionCountButton,
			clickMostButton;
	private ImageView indicatorImage;
	/**
	 * Page the cursor currently sits on; moveCursor animates from it.
	 */
	private int currentIndex = 0;
	private int startIndex = 0;
	/**
	 * Replaced for each fragment; afterwards it holds the all-time bundle.
	 */
	private Bundle args = new Bundle();
	public ProgressBar progressBar;
	private TextView middleTitle;
	/**
	 * Set from rankSort; it stays null for values outside 0 to 7.
	 */
	private String sortKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		initView();
		StatisticsAgent.setPageTracking(false);
	}

	/** 初始化页面控件 */
	private void initView() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		middleTitle = titleBar.getMiddleTitle();
                Intent i = getIntent();
		// A missing extra gives 0, the new-book ranking.
		int rankSort = i.getIntExtra("rank_sort", 0);
		switch (rankSort) {
		case 0:
			middleTitle.setText(R.string.new_book_rank);
			sortKey = "newhit";
			break;
		case 1:
			middleTitle
					.setText(R.string.book_reanking_hot);
			sortKey = "ordermoney";
			break;
		case 2:
			middleTitle.setText(R.string.book_reanking_praise);
			sortKey = "rewards";
			break;
		case 3:
			middleTitle.setText(R.string.hot_xuan);
			sortKey = "fantasyrenqi";
			break;
		case 4:
			middleTitle.setText(R.string.hot_city);
			sortKey = "cityrenqi";
			break;
		case 5:
			middleTitle.setText(R.string.hot_out);
			sortKey = "throughrenqi";
			break;
		case 6:
			middleTitle.setText(R.string.hot_now);
			sortKey = "romancerenqi";
			break;
		case 7:
			middleTitle.setText(R.string.recommend_list);
			sortKey = "tuijian";
			break;
		// Other values leave the title and sortKey unset.
		default:
			break;
		}
		// Called before the views below are looked up because it finds cursorImage itself and
		// computes cursorWidth, which moveCursor needs.
		initCursor();
		cursorImage = (ImageView) findViewById(R.id.rank_cursor);
		viewPager = (ViewPager) findViewById(R.id.rank_viewPager);
		progressBar = titleBar.getRightBar();
		updateTimeButton = (Button) findViewById(R.id.bt_rank_update_time);
		wordCountButton = (Button) findViewById(R.id.bt_rank_word_count);
		collectionCountButton = (Button) findViewById(R.id.bt_rank_collection_count);
		clickMostButton = (Button) findViewById(R.id.bt_rank_click_most);

		updateTimeButton.setOnClickListener(this);
		wordCountButton.setOnClickListener(this);
		collectionCountButton.setOnClickListener(this);
		clickMostButton.setOnClickListener(this);

		FragmentRank dayFragmentRank = new FragmentRank();
		FragmentRank weekFragmentRank = new FragmentRank();
		FragmentRank monthFragmentRank = new FragmentRank();
		FragmentRank allFragmentRank = new FragmentRank();

		// A fresh Bundle for each fragment keeps their time keys from sharing one object.
		args = new Bundle();
		args.putString("rank_time", TIME_DAY);
		args.putInt("rank_sort", rankSort);
		dayFragmentRank.setArguments(args);

		args = new Bundle();
		args.putString("rank_time", TIME_WEEK);
		args.putInt("rank_sort", rankSort);
		weekFragmentRank.setArguments(args);

		args = new Bundle();
		args.putString("rank_time", TIME_MONTH);
		args.putInt("rank_sort", rankSort);
		monthFragmentRank.setArguments(args);

		args = new Bundle();
		args.putString("rank_time", TIME_ALL);
		args.putInt("rank_sort", rankSort);
		allFragmentRank.setArguments(args);

		fragments.add(dayFragmentRank);
		fragments.add(weekFragmentRank);
		fragments.add(monthFragmentRank);
		fragments.add(allFragmentRank);

		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// The listener is not attached yet, so moveCursor(0) is called directly below to place the
		// cursor and select the first button.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// A limit of 3 with four pages keeps every page alive, so switching tabs does not rebuild
		// fragments.
		viewPager.setOffscreenPageLimit(3);
		moveCursor(0);
	};
	/**
	 * Width of the cursor bitmap after scaling to a quarter of the screen.
	 */
	private int cursorWidth;

	/**
	 * 滑动指示器的位置
	 */
	private void moveCursor(int index) {
		// Example: with cursorWidth 270, moving from page 1 to page 3 animates from 270 to 810;
		// fillAfter keeps the cursor at 810, where the next move starts.
		float fromXDelta = cursorWidth * (currentIndex - startIndex);
		float toXDelta = cursorWidth * (index - startIndex);
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta,
				0.0f, 0.0f);
		// Updated only after fromXDelta is computed, since that uses the old index.
		currentIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorImage.startAnimation(animation);
		// Page order: 0 update time, 1 most clicked, 2 word count, 3 collection count, matching
		// onClick.
		updateTimeButton.setSelected(index == 0 ? true : false);
		clickMostButton.setSelected(index == 1 ? true : false);
		wordCountButton.setSelected(index == 2 ? true : false);
		collectionCountButton.setSelected(index == 3 ? true : false);
	}

	/**
	 * 初始化滑动cursor的位置
	 */
	private void initCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		cursorImage = (ImageView) findViewById(R.id.rank_cursor);
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.index_navi_bottom);
		// Example: a 1080-pixel-wide screen gives a 270-pixel cursor.
		int quarterScreenWidth = width / 4;
		bg = BitmapUtil.scaleBitmap(bg, quarterScreenWidth, bg.getHeight());
		cursorWidth = bg.getWidth();
		Matrix matrix = new Matrix();
		// startIndex is 0, so the cursor starts at the left edge.
		matrix.postTranslate(startIndex * quarterScreenWidth, 0);
		cursorImage.setImageMatrix(matrix);
		cursorImage.setImageBitmap(bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_rank_update_time:
			// Only the page changes here; the button and cursor follow through onPageSelected.
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_rank_word_count:
			viewPager.setCurrentItem(2);
			break;
		case R.id.bt_rank_collection_count:
			viewPager.setCurrentItem(3);
			break;
		case R.id.bt_rank_click_most:
			viewPager.setCurrentItem(1);
			break;
		case R.id.bt_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	/**
	 * 页卡滑动监听器
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			moveCursor(index);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code only reaches the superclass.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
            intent.putExtra("index", 0);
			startActivity(intent);
			finish();
		}
	}
}
