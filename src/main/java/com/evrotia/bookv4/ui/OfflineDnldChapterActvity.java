/*
 * Shows a dialog-sized screen where the user picks a chapter range of one book (100, 200, 500 or
 * all chapters), sees each range's price, may apply a coupon, and then starts, pauses or resumes
 * an offline chapter download. Setup reads the book and start chapter from the intent and starts
 * FetchTitleTask, plus BookInfoAndCollectionLoader and OrderInfoTask when there is no saved
 * progress; each is handed downloadHandler, whose message cases fill the price rows and limit the
 * range buttons. The download button starts a ChapterDownloadThread that is also stored in the
 * application's data map under the book id, so a reopened screen can find a thread that is still
 * running. Progress arrives as broadcasts on the action "download" plus the book id, and is saved
 * in DisplayHelper as "downloaded/total/start" so that a later visit resumes rather than reloading
 * prices.
 */
package com.evrotia.bookv4.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.List;

import unnamed.AppUtils;
import unnamed.BookDetail;
import unnamed.BookInfoAndCollectionLoader;
import unnamed.ChapterDownloadThread;
import unnamed.Coupon;
import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import unnamed.FetchTitleTask;
import unnamed.OrderInfoTask;
import unnamed.PayInfo;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

public class OfflineDnldChapterActvity extends BaseActivity implements View.OnClickListener {

	/**
	 * Start chapter from the "menuid" extra (default 1); it is handed to the reader and login
	 * screens, and is overwritten by the first value of any saved progress.
	 */
	private int menuId = 1;
	
	private TextView numText;
	private TextView progressText;
	private TextView downloadTipText;
	private TextView discountTipText;
	private Button downloadButton;
	private ProgressBar loadingProgress;
	private ProgressBar downloadProgress;
	private BookDetail bookInfo;
	private ChapterDownloadThread downloadTask = null;
	private View headerView;
	private View couponLayout;
	private LinearLayout firstLayout;
	private LinearLayout threeLayout;
	private LinearLayout chapterLayout;
	private LinearLayout secondLayout;
	private TextView headText;
    private TextView actionTipText;
	private String userGgid = "";
	private LinearLayout discountLayout;
	/**
	 * Order rows from message 1003; entry i belongs to range row i+1, which is why
	 * selectChapterRange reads index-1.
	 */
	private List<PayInfo> chapterOrders = null;
	private PayInfo selectedOrder;
	
	/**
	 * One of "100", "200", "500" or "all"; showPriceInfo matches it against PayInfo.type, and
	 * updateChapterCount turns it into totalCount.
	 */
	private String rangeOption = "100";
	/**
	 * "1" makes the button open the reader unless a coupon covers the price; it changes only when
	 * an order carries a non-blank no_money, so it keeps its last value across range changes.
	 */
	private String noMoneyFlag = "0";
	
	private RelativeLayout rangeLayout1;
	private TextView oldPrice1Text;
	private TextView oldPrice2Text;
	private TextView oldPrice3Text;
	private TextView oldPrice4Text;
	private TextView oldPriceTag1;
    private TextView oldPriceTag2;
    private TextView oldPriceTag3;
    private TextView oldPriceTag4;
    
	private TextView nowPrice1Text;
	private TextView nowPrice2Text;
	private TextView nowPrice3Text;
	private TextView nowPrice4Text;
	
	private TextView moneyText;
	private TextView discount1Text;
	private TextView payText;
	private TextView discountText;
	private LinearLayout optionLayout1;
	private LinearLayout optionLayout2;
	private LinearLayout optionLayout3;
	private LinearLayout optionLayout4;
	
	private TextView optionLabel1;
	private TextView optionLabel2;
	private TextView optionLabel3;
	private TextView optionLabel4;

	private boolean downloading = false;
	private TextView useCouponText;
	private RelativeLayout rangeLayout2;
	private RelativeLayout rangeLayout3;
	private RelativeLayout rangeLayout4;
	private OfflineDownloadReceiver receiver = null;
	/**
	 * Chapters already fetched, counted from startIndex; the next chapter to fetch is
	 * downloadedCount + startIndex.
	 */
	private int downloadedCount = 1;
	/**
	 * First chapter of the range; broadcast indexes are made relative to it before they are shown
	 * or saved.
	 */
	private int startIndex = 1;
	private String savedProgress = "";
	private int totalCount = 100;
	private int ticketNum;
	private Coupon selectedCoupon;
	/**
	 * "1" when the chosen range's order has hasPay > 0, otherwise "2"; it is forced to "2" when
	 * resuming saved progress and by message 10033, and is passed to the download thread.
	 */
	private String payFlag = "1";
	/**
	 * Price of the "all" order; it stays "0" until that order has been shown once.
	 */
	private String totalGuliAll = "0";
	private String totalGuli;

	/**
	 * True only after a type 1 coupon plus the balances reaches the order price; showPriceInfo
	 * clears it each time a range is repriced.
	 */
	boolean canPayWithCoupon;
	/**
	 * Runs on the thread that created the activity; callers report through the integer in
	 * msg.what, and the callback returns false for every case.
	 */
	private Handler downloadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (OfflineDnldChapterActvity.this != null) {
				switch (msg.what) {
				case -1:
					// download finished
					if (msg.obj != null) {
						Toast.makeText(ReaderApplication.getInstance(), msg.obj + ReaderApplication.getInstance().getResources()
						        .getString(R.string.offline_chapter_finsh), Toast.LENGTH_LONG).show();
						// Dropping both the stored thread and the saved progress means the next
						// visit starts with a fresh price selection instead of resuming.
						ReaderApplication.getApplicationInstance().getDataMap().remove(Integer.valueOf(bookInfo.BookId));

						DisplayHelper.getInstance(OfflineDnldChapterActvity.this).remove("" + bookInfo.BookId);
						rangeLayout1.setEnabled(true);
						rangeLayout2.setEnabled(true);
						rangeLayout3.setEnabled(true);
						rangeLayout4.setEnabled(true);
						finish();
					}
					break;

				case -2:
					// download failed
					if (msg.obj != null) {
						Toast.makeText(ReaderApplication.getInstance(), msg.obj + ReaderApplication.getInstance().getResources()
						        .getString(R.string.offline_error), Toast.LENGTH_LONG).show();
						// Same cleanup as the finished case, but the screen stays open and the
						// button goes back to its start state, so a tap starts a new thread from
						// downloadedCount.
						ReaderApplication.getApplicationInstance().getDataMap().remove(Integer.valueOf(bookInfo.BookId));

						DisplayHelper.getInstance(OfflineDnldChapterActvity.this).remove("" + bookInfo.BookId);
						rangeLayout1.setEnabled(true);
						rangeLayout2.setEnabled(true);
						rangeLayout3.setEnabled(true);
						rangeLayout4.setEnabled(true);
						downloadButton.setText(getResources().getString(R.string.download_tip4));
						downloadButton.setTextColor(getResources().getColor(R.color.white));
						downloadButton.setSelected(false);
						downloading = false;
					}
					break;

				case 10033:
					payFlag = "2";
					break;
				case 1001:
					if (msg.obj != null) {
						// The loaded detail replaces the intent's copy, and its MaxMenuId then
						// disables range rows that the book is too short for.
						bookInfo = (BookDetail) msg.obj;
						limitRangeOptions(bookInfo.MaxMenuId);
					}
					break;
				case 41:
					if (msg.obj != null){
						actionTipText.setVisibility(View.VISIBLE);
						actionTipText.setText((String) msg.obj);
					}
					break;

				case 1013:
					Toast.makeText(OfflineDnldChapterActvity.this, R.string.had_add_bookself, Toast.LENGTH_SHORT).show();
					break;
				case 1003:
					if (msg.obj != null) {
						downloadButton.setEnabled(true);
						// Row prices are written only when there is no saved progress; after that
						// the current range is priced and the "all" row is selected again.
						chapterOrders = (List<PayInfo>) msg.obj;
						if (DateTextUtils.isBlank(savedProgress))
							updateOrderPrices();
						showPriceInfo(rangeOption);
						selectChapterRange(4);
					} else {
						// A null list hides the price section; the loading spinner below is hidden
						// in both cases.
						threeLayout.setVisibility(View.GONE);
					}
					loadingProgress.setVisibility(View.GONE);
					break;
				}
			}
			return false;
		}
	});
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView so that the layout is inflated with the
		// night style.
		if (DisplayHelper.getInstance(this).getBoolean("nightstyle", false)) {
			setTheme(R.style.popNightStyle);
		}
		setContentView(R.layout.activity_offline_download);
		// Makes the window span the screen's width and only as tall as its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
		// The receiver exists before onResume registers it; loading starts only after initViews
		// has read bookInfo.
		receiver = new OfflineDownloadReceiver();
		loadChapterMenu();
	}
	
	private void initViews() {
		userGgid = SharedPrefsHelper.getString2(this, "ggid");
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// bookInfo is read here and dereferenced throughout, so this screen expects the
			// "bookInfo" extra to be present.
			bookInfo = (BookDetail) data.getSerializable("bookInfo");
			menuId = data.getInt("menuid", 1);
			startIndex = menuId;
		}
		numText = (TextView) findViewById(R.id.tv_num);
		progressText = (TextView) findViewById(R.id.download_progress);
		downloadTipText = (TextView) findViewById(R.id.download_tip);
		downloadButton = (Button) findViewById(R.id.btn_download);
		loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
		downloadProgress = (ProgressBar) findViewById(R.id.pb_download);
		headerView = findViewById(R.id.download_above);
		rangeLayout1 = (RelativeLayout) findViewById(R.id.rb_load1);
		rangeLayout2 = (RelativeLayout) findViewById(R.id.rb_load2);
		rangeLayout3 = (RelativeLayout) findViewById(R.id.rb_load3);
		rangeLayout4 = (RelativeLayout) findViewById(R.id.rb_load4);
		
		optionLayout1 = (LinearLayout) findViewById(R.id.layout1);
		optionLayout2 = (LinearLayout) findViewById(R.id.layout2);
		optionLayout3 = (LinearLayout) findViewById(R.id.layout3);
		optionLayout4 = (LinearLayout) findViewById(R.id.layout4);
		
		oldPrice1Text = (TextView) findViewById(R.id.tv_ori1);
		oldPrice2Text = (TextView) findViewById(R.id.tv_ori2);
		oldPrice3Text = (TextView) findViewById(R.id.tv_ori3);
		oldPrice4Text = (TextView) findViewById(R.id.tv_ori4);
		oldPriceTag1 = (TextView) findViewById(R.id.tv_mid1);
		oldPriceTag2 = (TextView) findViewById(R.id.tv_mid2);
		oldPriceTag3 = (TextView) findViewById(R.id.tv_mid3);
		oldPriceTag4 = (TextView) findViewById(R.id.tv_mid4);
		
		nowPrice1Text = (TextView) findViewById(R.id.tv_now1);
		nowPrice2Text = (TextView) findViewById(R.id.tv_now2);
		nowPrice3Text = (TextView) findViewById(R.id.tv_now3);
		nowPrice4Text = (TextView) findViewById(R.id.tv_now4);
		
		moneyText = (TextView) findViewById(R.id.tv_money);
		discount1Text = (TextView) findViewById(R.id.tv_discount1);
		payText = (TextView) findViewById(R.id.tv_pay);
		discountText = (TextView) findViewById(R.id.tv_discount);
		
		optionLabel1 = (TextView) findViewById(R.id.text1);
		optionLabel2 = (TextView) findViewById(R.id.text2);
		optionLabel3 = (TextView) findViewById(R.id.text3);
		optionLabel4 = (TextView) findViewById(R.id.text4);
		
		// Strike-through marks the former prices; they stay hidden until updateOrderPrices finds
		// an old_money.
		oldPrice1Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldPrice2Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldPrice3Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldPrice4Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		couponLayout = findViewById(R.id.coupon_layout);
		useCouponText = (TextView) findViewById(R.id.use_coupon);
		
		headerView.setOnClickListener(this);
		rangeLayout1.setOnClickListener(this);
		rangeLayout2.setOnClickListener(this);
		rangeLayout3.setOnClickListener(this);
		rangeLayout4.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		downloadTipText.setOnClickListener(this);
		couponLayout.setOnClickListener(this);

		loadingProgress.setVisibility(View.VISIBLE);
		downloadButton.setEnabled(false);
		
		threeLayout = (LinearLayout) findViewById(R.id.three_layout);
		firstLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		chapterLayout = (LinearLayout) findViewById(R.id.chapter_layout);
		secondLayout = (LinearLayout) findViewById(R.id.sec_layout);
		headText = (TextView) findViewById(R.id.tv_head);
		actionTipText = (TextView) findViewById(R.id.action_tip);
		discountTipText = (TextView) findViewById(R.id.dis_tip);
		discountLayout = (LinearLayout) findViewById(R.id.dis_layout);
		numText.setText(getString(R.string.download_num, "" + startIndex));
		
		// Chapter orders are not loaded yet, so this selects "all", sets payFlag to "2" and
		// totalCount to MaxMenuId; any saved progress then overrides totalCount.
		selectChapterRange(4);
		
		// saved progress is stored as "downloaded/total/start"
		savedProgress = DisplayHelper.getInstance(this).getString("" + bookInfo.BookId, "");
		if (!DateTextUtils.isBlank(savedProgress)) {
			showDownloadState(true);
			payFlag = "2";
			// For a saved "30/100/5" this gives 30 chapters done, a total of 100 and a start of 5,
			// shown as 30 of 100; a value of another form throws when parsed.
			String[] values = savedProgress.split("/");
			downloadedCount = Integer.valueOf(values[0]);
			menuId = Integer.valueOf(values[0]);
			startIndex = Integer.valueOf(values[2]);
			totalCount = Integer.valueOf(values[1]);
			// Range rows stay locked while a download is half done, so the saved total cannot
			// change under it.
			rangeLayout1.setEnabled(false);
			rangeLayout2.setEnabled(false);
			rangeLayout3.setEnabled(false);
			rangeLayout4.setEnabled(false);
			progressText.setText(downloadedCount + "/" + totalCount);
			downloadProgress.setMax(totalCount);
			downloadProgress.setProgress(downloadedCount);
			downloadButton.setText(getResources().getString(R.string.download_tip6));
			downloadButton.setEnabled(true);
			loadingProgress.setVisibility(View.GONE);
		} else {
			showDownloadState(false);
			// Prices are requested only on a fresh start; a resumed download keeps the range it
			// was saved with.
			startDownloadTasks();
		}

		// The application's data map outlives this activity, so a thread started on an earlier
		// visit is found here by book id.
		downloadTask = (ChapterDownloadThread) ReaderApplication.getApplicationInstance().getDataMap().get(bookInfo.BookId);
		if (downloadTask != null && !downloadTask.isStopped()) {
			downloading = true;
			downloadButton.setText(getResources().getString(R.string.download_tip5));
			downloadButton.setTextColor(getResources().getColor(R.color.white));
			downloadButton.setSelected(true);
			downloadButton.setEnabled(true);
		}
		// The tip is hidden when sell type, discount type and price are all 0, or when the sell
		// type is above 1. Otherwise, for example, sell type 1 with discount type 1 and price 8
		// shows download_dis_tip2 with 8; cases not matched below keep the layout's text.
		if (bookInfo.Selltype == 0 && bookInfo.Discountprice == 0 && bookInfo.Discounttype == 0) {
			discountLayout.setVisibility(View.GONE);
		} else if(bookInfo.Selltype > 1){
			discountLayout.setVisibility(View.GONE);
		}else {
			discountLayout.setVisibility(View.VISIBLE);
			if (bookInfo.Discounttype == 1) {
				if (bookInfo.Selltype == 0) {
					discountTipText.setText(getString(R.string.discount_price, AppUtils.formatAmount(bookInfo.Discountprice)));
				} else if (bookInfo.Selltype == 1)
					discountTipText.setText(getString(R.string.download_dis_tip2, bookInfo.Discountprice));
			}else if (bookInfo.Discounttype == 0 && bookInfo.Discountprice > 0){
				discountTipText.setText(getString(R.string.download_dis_tip3, bookInfo.Discountprice));
			}
		}
	}
	
	/**
	 * true hides the range and price sections and shows the progress bar and counter; false does
	 * the reverse.
	 */
	private void showDownloadState(boolean downloadState) {
		
		if (downloadState) {

			progressText.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.VISIBLE);
			threeLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.GONE);
			chapterLayout.setVisibility(View.GONE);
			headText.setText(R.string.download_mutli);
		} else {
			progressText.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			threeLayout.setVisibility(View.VISIBLE);
			firstLayout.setVisibility(View.VISIBLE);
			chapterLayout.setVisibility(View.VISIBLE);
			headText.setText(R.string.download_pop_title);
		}
	}

	/**
	 * Only the first four orders map to rows. An order whose data is "no_data" disables and greys
	 * its row and hides its price block; the first order also fills the fee line and the discount
	 * line.
	 */
	private void updateOrderPrices() {
		for (int i = 0; i < chapterOrders.size(); i++) {
			PayInfo order = chapterOrders.get(i);
			if (order.data.equals("no_data") && order.data.equals("no_data")){
				if (i == 0) {
					rangeLayout1.setEnabled(false);
					optionLabel1.setTextColor(getResources().getColor(R.color.order_txt));
					optionLayout1.setVisibility(View.INVISIBLE);
				}else if (i == 1) {
					rangeLayout2.setEnabled(false);
					optionLabel2.setTextColor(getResources().getColor(R.color.order_txt));
					optionLayout2.setVisibility(View.INVISIBLE);
				}else if (i == 2) {
					rangeLayout3.setEnabled(false);
					optionLabel3.setTextColor(getResources().getColor(R.color.order_txt));
					optionLayout3.setVisibility(View.INVISIBLE);
				}else if (i == 3) {
					rangeLayout4.setEnabled(false);
					optionLabel4.setTextColor(getResources().getColor(R.color.order_txt));
					optionLayout4.setVisibility(View.INVISIBLE);
				}
				
			}
			if (i == 0) {
				if(order.old_money != null){
					oldPrice1Text.setVisibility(View.VISIBLE);
					oldPriceTag1.setVisibility(View.VISIBLE);
					oldPrice1Text.setText(order.old_money);
				}
				nowPrice1Text.setText(getString(R.string.order_price, order.guli));
				moneyText.setText("收费标准：" + order.old_sale_str + order.word_count);
				if (order.discount_str != null) {
					discount1Text.setText(order.discount_str);
					discount1Text.setTextColor(getResources().getColor(R.color.order_coupon_txt));
				} else {
					discount1Text.setText("无");
					discount1Text.setTextColor(getResources().getColor(R.color._999999));
				} 
			}else if (i == 1) {
				if(order.old_money != null){
					oldPrice2Text.setVisibility(View.VISIBLE);
					oldPriceTag2.setVisibility(View.VISIBLE);
					oldPrice2Text.setText(order.old_money);
				}
				nowPrice2Text.setText(getString(R.string.order_price, order.guli));
			}else if (i == 2) {
				if(order.old_money != null){
					oldPrice3Text.setVisibility(View.VISIBLE);
					oldPriceTag3.setVisibility(View.VISIBLE);
					oldPrice3Text.setText(order.old_money);
				}
				nowPrice3Text.setText(getString(R.string.order_price, order.guli));
			}else if (i == 3) {
				if(order.old_money != null){
					oldPrice4Text.setVisibility(View.VISIBLE);
					oldPriceTag4.setVisibility(View.VISIBLE);
					oldPrice4Text.setText(order.old_money);
				}
				nowPrice4Text.setText(getString(R.string.order_price, order.guli));
			}
		}
	}
	
	/**
	 * Prices the first order whose type equals the given option; if none matches, the tip text and
	 * totalGuli become empty while selectedOrder keeps its earlier value.
	 */
	private void showPriceInfo(String type) {
		if (chapterOrders == null)
			return;
		canPayWithCoupon = false;
		String data = "";
		String guliText = "";
		for (PayInfo order : chapterOrders) {
			if (order.type.equals(type)) {
				selectedOrder = order;
				data = order.data;
				guliText = "" + order.guli;
				String payMoney = order.pay_money;
				String giftMoney = order.gift_money;
				if (!DateTextUtils.isBlank(order.no_money)) {
					noMoneyFlag = order.no_money;
				}
				if ("all".equals(type)) {
					totalGuliAll = "" + order.guli;
				}
				discountText.setText(getString(R.string.order_discount_txt, order.save_money));
				payText.setText(getString(R.string.boutique_free_price, guliText));
				ticketNum = order.ticket_num;
				// The coupon row can be tapped only when the order reports at least one coupon.
				if (ticketNum > 0) {
					useCouponText.setText(getString(R.string.coupon_had, ticketNum));
					useCouponText.setTextColor(getResources().getColor(R.color.order_coupon_txt));
					couponLayout.setEnabled(true);
				} else {
					useCouponText.setText(R.string.coupon_no);
					useCouponText.setTextColor(getResources().getColor(R.color._999999));
					couponLayout.setEnabled(false);
				}
				break;
			}
		}

		downloadTipText.setText(data);
		totalGuli = guliText;
		// Both branches show the price section; only the button label differs, telling the user
		// whether the balance covers the order.
		if (noMoneyFlag.equals("1")) {
			threeLayout.setVisibility(View.VISIBLE);
			downloadButton.setText(getResources().getString(R.string.download_tip3));
			downloadButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			threeLayout.setVisibility(View.VISIBLE);
			downloadButton.setTextColor(getResources().getColor(R.color.white));
			downloadButton.setText(getResources().getString(R.string.download_tip4));
		}

		downloadButton.setSelected(false);
	}
	
	private void loadChapterMenu() {
		FetchTitleTask loaderTask = new FetchTitleTask(this, downloadHandler);
		loaderTask.execute();
	}

	/**
	 * Below 200 chapters the 200 and 500 rows are disabled; from 200 to 499 only the 500 row is;
	 * for example 350 disables only the 500 row. Rows are never enabled again here.
	 */
	private void limitRangeOptions(int chapterCount) {
		if (chapterCount < 200) {
			rangeLayout2.setEnabled(false);
			rangeLayout3.setEnabled(false);
		} else if (chapterCount >= 200 && chapterCount < 500) {
			rangeLayout3.setEnabled(false);
		}
	}

	private void startDownloadTasks() {
		new BookInfoAndCollectionLoader(this, bookInfo.BookId, downloadHandler).execute(false);
		// With the default downloadedCount of 1 and a start of 5, the chapter sent is 5 (1 + 5 -
		// 1), which is the start chapter itself.
		String[] param = new String[] { "down_info", String.valueOf(userGgid), String.valueOf(bookInfo.BookId), String.valueOf(downloadedCount
		        + startIndex - 1), "1" };
		new OrderInfoTask(this, downloadHandler, bookInfo).execute(param);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    StatisticsAgent.onResume(this);
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("download" + bookInfo.BookId);
	    // Registration is paired with the unregister in onPause, so broadcasts sent while the
	    // screen is paused are not seen and progress is not saved by this screen then.
	    registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    StatisticsAgent.onPause(this);
	    unregisterReceiver(receiver);
	}
	
	class OfflineDownloadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent data) {
			// Only broadcasts carrying this book's id are handled.
			if (data != null && bookInfo.BookId == data.getExtras().getInt("bookid")) {
				if (!data.getExtras().getBoolean("downFinish")) {
					int index = data.getExtras().getInt("index");
					// For a start of 5 and a received index of 35, 30 chapters are done, so the
					// bar and text show 30 of totalCount and "30/100/5" is saved.
					downloadProgress.setProgress(index-startIndex);
					progressText.setText((index - startIndex) + "/" + totalCount);
					downloadedCount = index - startIndex;
					downloading = true;
					System.out.println(index+"========index====="+startIndex);
					DisplayHelper.getInstance(OfflineDnldChapterActvity.this).putString("" + bookInfo.BookId, downloadedCount + "/" + totalCount + "/" + startIndex);
				}else {
					// On completion the saved progress is cleared so the next visit shows the
					// price selection again.
					DisplayHelper.getInstance(OfflineDnldChapterActvity.this).remove("" + bookInfo.BookId);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
				}
			}
		}
		
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rb_load1:
			// selectChapterRange runs first because it sets rangeOption, which showPriceInfo then
			// prices.
			selectChapterRange(1);
			showPriceInfo(rangeOption);
			break;
		case R.id.rb_load2:
			selectChapterRange(2);
			showPriceInfo(rangeOption);
			break;
		case R.id.rb_load3:
			selectChapterRange(3);
			showPriceInfo(rangeOption);
			break;
		case R.id.rb_load4:
			selectChapterRange(4);
			showPriceInfo(rangeOption);
			break;
		case R.id.coupon_layout:
			StatisticsAgent.onEvent(this, "click_reading_coupon");
			Intent intent = new Intent(this, CouponListActivity.class);
			intent.putExtra("num", ticketNum);
			intent.putExtra("numAll", totalGuli);
			// Request code 10012 is the one onActivityResult checks for a returned coupon.
			startActivityForResult(intent, 10012);
        	overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.btn_download:
			// A missing user id sends the user to login; when the balance is short and no coupon
			// covers it, the button opens the reader instead of downloading.
			if (DateTextUtils.isBlank(userGgid)) {
				goToLogin();
				return;
			}else if(noMoneyFlag.equals("1") && !canPayWithCoupon){
				openReader();
				return;
			}
			// The same button toggles between start and pause according to downloading.
			if (!downloading) {
				StatisticsAgent.onLabeledEvent(this, "offline_download", "reading");
				showDownloadState(true);
				downloading = true;
				startDownloadThread();
				// Rows are locked while downloading so the range and totalCount stay fixed for the
				// running thread.
				rangeLayout1.setEnabled(false);
				rangeLayout2.setEnabled(false);
				rangeLayout3.setEnabled(false);
				rangeLayout4.setEnabled(false);
				downloadButton.setText(getResources().getString(R.string.download_tip5));
				downloadButton.setTextColor(getResources().getColor(R.color.white));
				downloadButton.setSelected(true);
				
			} else {
				downloadButton.setText(getResources().getString(R.string.download_tip6));
				downloadButton.setTextColor(getResources().getColor(R.color.white));
				downloadButton.setSelected(false);
				downloading = false;
				if (downloadTask != null) {
					// Pausing sets the thread's stop flag and saves progress, so reopening the
					// screen offers to resume.
					downloadTask.setStopped(true);
				}
				DisplayHelper.getInstance(this).putString("" + bookInfo.BookId, downloadedCount + "/" + totalCount + "/" + startIndex);
			}
			break;
		case R.id.download_above:
			onBackPressed();
			break;
		case R.id.download_tip:
			// The tip text opens the reader only when the balance is short.
			if (noMoneyFlag.equals("1"))
				openReader();
			break;
		default:
				break;
		}
	}
	
	/**
	 * Opens WebActivity with pageid 4 at this book and menuId, then closes this screen.
	 */
	private void openReader(){
		Intent intent = new Intent(OfflineDnldChapterActvity.this, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", 4);
		bundle.putInt("bookid", bookInfo.BookId);
		bundle.putInt("menuid", menuId);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        finish();
	}
	
	/**
	 * Starts only while the next chapter is within the range. For example, a start of 5, a total
	 * of 100 and 30 done request chapters from 35 up to 105; with no coupon the coupon id sent is
	 * "0".
	 */
	private void startDownloadThread() {
		
		String couponId = "0";
		if (selectedCoupon != null)
			couponId = selectedCoupon.id;
		int idx = downloadedCount + startIndex;
		int idx2 = startIndex + totalCount;
		if (idx <= idx2) {
			String[] param = { String.valueOf(idx), String.valueOf(startIndex + totalCount), userGgid, String.valueOf(bookInfo.BookId), String.valueOf(rangeOption),
			        bookInfo.BookName, payFlag, totalGuliAll, couponId };
			downloadTask = new ChapterDownloadThread(this, downloadHandler, param);
			downloadTask.setBookInfo(bookInfo);
			downloadTask.start();
			// Stored under the book id so that the finish and failure messages, and later visits,
			// can find this thread.
			ReaderApplication.getApplicationInstance().getDataMap().put(bookInfo.BookId, downloadTask);
		}
	}
	/**
	 * An unrecognised option leaves totalCount unchanged; "all" uses the book's MaxMenuId.
	 */
	private void updateChapterCount() {
		if (rangeOption.equals("100"))
			totalCount = 100;
		else if (rangeOption.equals("200"))
			totalCount = 200;
		else if (rangeOption.equals("500"))
			totalCount = 500;
		else if (rangeOption.equals("all"))
			totalCount = bookInfo.MaxMenuId;
	}

	@Override
	public void onBackPressed() {
	    // After the default back handling, this screen closes with the fade and push-down
	    // animation.
	    super.onBackPressed();
	    Log.e("Offline", "onBackPressed");
	    OfflineDnldChapterActvity.this.finish();
	    overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	/**
	 * Exactly one row is marked selected; for example index 2 sets "200", a bar maximum of 200 and
	 * totalCount 200. Before orders load, payFlag is always "2".
	 */
	private void selectChapterRange(int index) {
		rangeLayout1.setSelected(index == 1);
		rangeLayout2.setSelected(index == 2);
		rangeLayout3.setSelected(index == 3);
		rangeLayout4.setSelected(index == 4);
		if(index == 1){
			rangeOption = "100";
			downloadProgress.setMax(100);
		}else if (index == 2) {
			rangeOption = "200";
			downloadProgress.setMax(200);
		}else if (index == 3) {
			rangeOption = "500";
			downloadProgress.setMax(500);
		}else if (index == 4) {
			rangeOption = "all";
			downloadProgress.setMax(bookInfo.MaxMenuId);
		}
		
		if (chapterOrders != null && chapterOrders.get(index-1).hasPay > 0) {
			this.payFlag = "1";
		}else{
			this.payFlag = "2";
		}
		updateChapterCount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the coupon list is handled; a coupon without non-null
		// pay_money and gift_money on the selected order changes only the coupon label.
		if (requestCode == 10012 && resultCode == RESULT_OK) {
			selectedCoupon = (Coupon) data.getSerializableExtra("coupon");
			if (selectedCoupon != null) {
				useCouponText.setText(selectedCoupon.name);
				if (selectedOrder != null && selectedOrder.pay_money != null && selectedOrder.gift_money != null) {
					int payMoney = Integer.parseInt(selectedOrder.pay_money);
					int giftMoney = Integer.parseInt(selectedOrder.gift_money);
							
					int couponMoney = selectedCoupon.money;
					int couponType = selectedCoupon.type;
					// A type 1 coupon is checked against the price only when the balance is short.
					// For example pay 30 + gift 10 + coupon 20 = 60 ≥ 55 sets canPayWithCoupon, so
					// the download button proceeds instead of opening the reader.
					if (couponType == 1) {
						if (noMoneyFlag.equals("1")) {
							int needMoney = selectedOrder.guli;
							if ((payMoney + giftMoney + couponMoney) >= needMoney) {
								canPayWithCoupon = true;
								payMoney = (int) (needMoney - couponMoney);
								threeLayout.setVisibility(View.VISIBLE);
								downloadButton.setText(getResources().getString(R.string.order_btn));
							}else {
								canPayWithCoupon = false;
								threeLayout.setVisibility(View.VISIBLE);
								downloadButton.setText(getResources().getString(R.string.download_tip3));
								downloadButton.setTextColor(getResources().getColor(R.color.white));
							}
						}
						
					} else if (couponType == 3) {
						giftMoney = Math.round((int) (giftMoney * couponMoney * 0.1));
						payMoney = Math.round((int) (payMoney * couponMoney * 0.1));
					}
					
					// The price shown drops by the coupon's money, and the saving shown rises by
					// the same amount.
					payText.setText(getString(R.string.order_price, (selectedOrder.guli - couponMoney)));
					discountText.setText(getString(R.string.order_discount_txt, selectedOrder.save_money + couponMoney));
				}
				
			}else{
				// Clearing the coupon restores the coupon count; when the balance is short it also
				// drops canPayWithCoupon, otherwise it restores the undiscounted price.
				useCouponText.setText(getString(R.string.coupon_had, ticketNum));
				if(noMoneyFlag.equals("1")){
					canPayWithCoupon = false;
					threeLayout.setVisibility(View.VISIBLE);
					downloadButton.setText(getResources().getString(R.string.download_tip3));
					downloadButton.setTextColor(getResources().getColor(R.color.white));
				}else if (selectedOrder != null && selectedOrder.pay_money != null && selectedOrder.gift_money != null) {
					int payMoney = Integer.parseInt(selectedOrder.pay_money);
					int giftMoney = Integer.parseInt(selectedOrder.gift_money);
					payText.setText(getString(R.string.order_price, selectedOrder.guli));
					discountText.setText(getString(R.string.order_discount_txt, selectedOrder.save_money));
				}
			}
		}
	}
	
	/**
	 * Passes the book, its id, menuId and "offlinedown" as the source page to the login screen,
	 * then closes this one.
	 */
	private void goToLogin(){
		Intent intent = new Intent(this, UserLoginActivity.class);
		intent.putExtra("bookInfo", bookInfo);
		intent.putExtra("frompage", "offlinedown");
		intent.putExtra("bookid", bookInfo.BookId);
		intent.putExtra("menuid", menuId);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}
}
