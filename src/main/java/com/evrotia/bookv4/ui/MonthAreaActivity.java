/*
 * Builds the monthly-subscription area: a banner carousel, this month's books and a list of other
 * months, filled by two background tasks that both report to one handler. The handler tells
 * results apart by message code. Code 289 carries a Profile for this month and the other months,
 * and code 33 carries the carousel list. headerLoaded and listLoaded record which part has
 * arrived, so pull-to-refresh and a RESULT_OK from the detail screen only refetch parts that are
 * missing or cleared. The screen registers a receiver for "finish_activity" while it exists, and
 * sends that broadcast when the user goes back.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.PullRefreshLayout;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.AppConfig;
import unnamed.BannerCarousel;
import unnamed.FoundHeadTask;
import com.bumptech.glide.Glide;
import unnamed.AreaInfo;
import unnamed.MonthlyBooksView;
import unnamed.Profile;
import unnamed.ProfileTask;
import unnamed.StatisticsAgent;

/**
 * 包月专区
 */
public class MonthAreaActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for MonthDetailActivity, checked in onActivityResult before reloading.
	 */
	public static final int REQUEST_CODE_DETAIL = 13201;

	private BannerCarousel adapter;
	private MonthlyBooksView thisMonthAdapter;
	private LinearLayout onlineLayout;
	private LinearLayout monthContainer;
	private FoundHeadTask loadHeaderTask;
	private ProfileTask loadListTask;
	private PullRefreshLayout refreshLayout;
	private List<AreaInfo> thisMonth;
	private List<AreaInfo> otherMonth;
	private boolean headerLoaded;
	private boolean listLoaded;

	/**------------Head布局--------------**/
	private View headView;
	private View thisMonthView;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message stops the refresh indicator, whichever task replied.
			refreshLayout.setRefreshing(false);
			switch (msg.what) {
				case 289:
					if(msg.obj != null){
						headerLoaded = true;
						Profile profile = (Profile) msg.obj;
						// headerLoaded becomes true only for a non-null Profile, so a null result
						// is fetched again on the next refresh.
						bindHeader(profile);
					}
					break;
				case 33:
					if(msg.obj != null){
						List list = (List) msg.obj;
						// A non-empty list fills the carousel and marks it loaded. A null or empty
						// result reports a failure through AppConfig and leaves listLoaded false,
						// so the next refresh retries.
						if(list != null && list.size() > 0){
							listLoaded = true;
							adapter.setItems(list);
						}else {
							AppConfig.getInstance().onLoadFailed();
						}
					}else{
						AppConfig.getInstance().onLoadFailed();
					}
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_area);
		initView();
		loadData();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerFinishReceiver("finish_activity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
		// The carousel scrolls by itself only while the screen is in the foreground. onPause stops
		// it.
		adapter.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
		adapter.stopAutoScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFinishReceiver();
	}

	private void loadData() {
		// Each part is fetched only if it has not loaded yet, so a refresh after full success
		// requests nothing.
		if(!listLoaded) {
			loadListTask = new ProfileTask(this, handler);
			loadListTask.execute();
		}

		if(!headerLoaded) {
			loadHeaderTask = new FoundHeadTask(this, handler);
			loadHeaderTask.execute();
		}

		// 数据都已加载时，延时结束刷新状态
		if(listLoaded && headerLoaded){
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
				}
			},2000);
		}
	}

	private void initView() {
		refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		TitleBar titleBar = TitleBar.from(this);
		titleBar.setTitleText(R.string.month_area);
		titleBar.bindLeftBtn(this);
		headView = findViewById(R.id.topic_head_layout);
		thisMonthView = findViewById(R.id.month_now);
		monthContainer = (LinearLayout) findViewById(R.id.online_month);
		onlineLayout = (LinearLayout) findViewById(R.id.online_layout);

		adapter = new BannerCarousel(this,headView,2);
		thisMonthAdapter = new MonthlyBooksView(this,thisMonthView,1);
	}

	private void bindHeader(Profile profile){
		thisMonth = profile.thisMonth;
		otherMonth = profile.otherMonth;
		thisMonthAdapter.bindData(thisMonth);
		renderOtherMonths();
	}

	private void renderOtherMonths() {
		if (otherMonth != null){
			// Old rows are removed first, so a reload replaces the month rows instead of adding
			// duplicates.
			monthContainer.removeAllViews();
			for (int i = 0;i < otherMonth.size(); i++){
				View monthItem = LayoutInflater.from(this).inflate(R.layout.month_area_item, null);
				RelativeLayout layout = (RelativeLayout) monthItem.findViewById(R.id.layout);
				final ImageView icon = (ImageView) monthItem.findViewById(R.id.iv_book);
				ImageView isBuy =(ImageView) monthItem.findViewById(R.id.iv_unbuy);
				TextView title = (TextView) monthItem.findViewById(R.id.title1);
				TextView price = (TextView) monthItem.findViewById(R.id.price1);
				TextView priceDelete = (TextView) monthItem.findViewById(R.id.price_delete1);
				TextView date = (TextView) monthItem.findViewById(R.id.date1);
				TextView detail = (TextView) monthItem.findViewById(R.id.detail1);
				// The original price is drawn struck through next to the current price.
				priceDelete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
				// Final so the click listener below keeps this row's entry.
				final AreaInfo area = otherMonth.get(i);
				title.setText(area.title);
				price.setText(getString(R.string.price_text,area.price));
				priceDelete.setText(getString(R.string.price_text,area.ogprice));
				date.setText(area.order_end_time);
				detail.setText(area.apknotes);
				// "1" hides the unbought marker and "0" shows it. Any other value leaves the
				// layout's default visibility.
				if (area.is_buy.equals("1")){
					isBuy.setVisibility(View.GONE);
				}else if (area.is_buy.equals("0")){
					isBuy.setVisibility(View.VISIBLE);
				}
				Glide.with(this).load(area.wap_pic).centerCrop()
						.placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(icon);

				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsAgent.onEvent(MonthAreaActivity.this,"click_monthly");
						Intent intent = new Intent(MonthAreaActivity.this,MonthDetailActivity.class);
						// The tapped month goes to the detail screen as "data", and a RESULT_OK
						// reply triggers a reload in onActivityResult.
						intent.putExtra("data",area);
						startActivityForResult(intent,REQUEST_CODE_DETAIL);
						overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					}
				});
				monthContainer.addView(monthItem);
			}
			// With no other months the whole section is hidden. A null otherMonth skips this
			// method entirely.
			if(otherMonth.size() == 0){
				onlineLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
			// Clearing headerLoaded makes loadData fetch the Profile part again, while the already
			// loaded carousel is kept.
			headerLoaded = false;
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sent after the normal back handling, on the action this activity registered for in
		// onCreate.
		sendBroadcast(new Intent("finish_activity"));
	}
}
