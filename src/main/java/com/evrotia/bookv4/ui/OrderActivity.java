/*
 * Shows a bottom-anchored purchase sheet for a book's chapters. It reads the book and chapter ids
 * from the launching intent and sends the user to login when no user id is stored; otherwise it
 * starts background tasks whose replies all come back through one Handler. That handler fills the
 * four price rows, the book discount banner and a title line, and later reports the order outcome.
 * The selected option type, the chosen coupon and the offline-pay flag are shared fields that
 * decide whether the order button submits an order or opens a web page for offline payment. The
 * caller gets resultCancelled on back press, and resultPurchased after a successful order when
 * autoOrder is empty or "no_auto_order".
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.evrotia.bookv4.R;

import android.animation.Animator;
import unnamed.ApiResponse;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.BaseAsyncTask;
import unnamed.BookDetail;
import unnamed.BookInfoLoader;
import unnamed.Coupon;
import unnamed.FetchTitleTask;
import unnamed.OrderInfoTask;
import unnamed.PayInfo;
import unnamed.CommonDialog;
import unnamed.SharedPrefsHelper;
import android.animation.ObjectAnimator;
import unnamed.DisplayHelper;
import unnamed.StatisticsAgent;
import unnamed.StringUtils;

/**
 * 确认订购界面
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {
	// / 界面widget变量
	private RelativeLayout optionButton1, optionButton2, optionButton3, optionButton4;
	private LinearLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4;
	private Button orderButton;
	private CheckBox autoBuyBox;
	/**
	 * Numbered 1 to 4 like the option buttons. The original-price views are struck through in
	 * onCreate and made visible only when an option carries old_money.
	 */
	private TextView originalPrice1, originalPrice2, originalPrice3, originalPrice4, originalLabel1,
			originalLabel2, originalLabel3, originalLabel4, currentPrice1, currentPrice2,
			currentPrice3, currentPrice4, discountText1, discountText, feeLabel, payText,
			chapterText, orderTip, couponText, actionTip, discountTip;
	private ProgressBar loadingBar;
	private View backArea, couponLayout, headView, dividerOne, dividerTwo;
	private RelativeLayout detailLayout;
	private LinearLayout discountLayout;
	private RelativeLayout contentLayout;
	private View topLayout;

	// / 传入变量
	private int bookId;
	private int menuId;
	/**
	 * When it is null or empty, success finishes with resultPurchased alone. "no_auto_order" also
	 * returns menuid in the result intent. Any other value leaves the activity open after a
	 * successful order.
	 */
	private String autoOrder; // 是否在订购成功自动返回
	private BookDetail bookInfo;
	/**
	 * Filled from handler message 1003. showPriceOptions maps list positions 0 to 3 to the single,
	 * 10, 50 and whole-book rows, while selectOption finds an entry by its type string.
	 */
	private List<PayInfo> priceOptions;

	private PayInfo selectedOption; // 当前选中的价格选项
	private Coupon selectedCoupon; // 当前选中的优惠券
	/**
	 * Holds one of "1", "10", "50" or "all", as set by the four option buttons, and is matched
	 * against PayInfo.type.
	 */
	private String selectedType = "1"; // 默认选中订阅一章
	private String priceString; // 当前选项的价格
	private int couponCount = 0; // 合适的优惠券数量
	/**
	 * Per-book preference key "IS_AUTO_BUY" plus bookId under USER_CONFIG. It is built in
	 * loadData, so loadData must run before any saveAutoBuy call.
	 */
	private String autoBuyKey = ""; // 自动购买开关

	/**
	 * Copied from the selected option's no_money only when that value is non-blank. "1" turns the
	 * order button and the tip text into the offline-pay action.
	 */
	private String offlinePay = ""; // 是否需要到线下支付
	/**
	 * Set true only in onActivityResult, when a type-1 coupon plus pay_money and gift_money reach
	 * the option's guli price. Every selectOption call resets it. While it is true, the order
	 * button submits even though offlinePay is "1".
	 */
	boolean couponCoversAll = false;

	// / 参数
	private String userId = "";

	// / 变量
	private boolean ordering = false; // 是否正在订购中

	/**
	 * Result codes returned to the caller: purchased after a successful order, cancelled on back
	 * press.
	 */
	public static final int resultPurchased = 10102;
	public static final int resultCancelled = 10103;

	/**
	 * vipInfoTask is started with the "vipinfo" command and orderTask with "order". Both post to
	 * handler, and onDestroy cancels whichever has not finished.
	 */
	private OrderInfoTask orderTask, vipInfoTask;

	private CommonDialog tipDialog;
	
	public String effectSetting; 

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("onCreate");

		// The theme must be set before setContentView so that the inflated layout picks up the
		// night style.
		if (DisplayHelper.getInstance(this).getBoolean("nightstyle", false)) {
			setTheme(R.style.popNightStyle);
		}
		setContentView(R.layout.activity_order);

		// Full width and content height, together with the bottom gravity set at the end of
		// onCreate, make the window sit as a bottom sheet.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// 特效
		effectSetting = DisplayHelper.getInstance(this).getString("rdreadspecialeffects", "0");
		// 费用选项按钮
		optionButton1 = (RelativeLayout) findViewById(R.id.rb_load1);
		optionButton2 = (RelativeLayout) findViewById(R.id.rb_load2);
		optionButton3 = (RelativeLayout) findViewById(R.id.rb_load3);
		optionButton4 = (RelativeLayout) findViewById(R.id.rb_load4);
		// 选项内容布局，无数据时隐藏
		optionLayout1 = (LinearLayout) findViewById(R.id.layout1);
		optionLayout2 = (LinearLayout) findViewById(R.id.layout2);
		optionLayout3 = (LinearLayout) findViewById(R.id.layout3);
		optionLayout4 = (LinearLayout) findViewById(R.id.layout4);
		// 原价
		originalPrice1 = (TextView) findViewById(R.id.tv_ori1);
		originalPrice2 = (TextView) findViewById(R.id.tv_ori2);
		originalPrice3 = (TextView) findViewById(R.id.tv_ori3);
		originalPrice4 = (TextView) findViewById(R.id.tv_ori4);
		// 原价前的文字
		originalLabel1 = (TextView) findViewById(R.id.tv_mid1);
		originalLabel2 = (TextView) findViewById(R.id.tv_mid2);
		originalLabel3 = (TextView) findViewById(R.id.tv_mid3);
		originalLabel4 = (TextView) findViewById(R.id.tv_mid4);
		// 当前价格
		currentPrice1 = (TextView) findViewById(R.id.tv_now1);
		currentPrice2 = (TextView) findViewById(R.id.tv_now2);
		currentPrice3 = (TextView) findViewById(R.id.tv_now3);
		currentPrice4 = (TextView) findViewById(R.id.tv_now4);
		// 收费标准
		feeLabel = (TextView) findViewById(R.id.tv_money);
		// 订阅优惠活动
		discountText1 = (TextView) findViewById(R.id.tv_discount1);
		// 支出
		payText = (TextView) findViewById(R.id.tv_pay);
		// 优惠活动
		discountText = (TextView) findViewById(R.id.tv_discount);
		// 章节
		chapterText = (TextView) findViewById(R.id.tv_chapter);
		// 选项容器
		RelativeLayout optionBottom = (RelativeLayout) findViewById(R.id.order_bottom);
		// 设置默认高亮
		highlightOption(1);

		// CheckBox
		autoBuyBox = (CheckBox) findViewById(R.id.cb_order_tip);
		// 按钮
		orderButton = (Button) findViewById(R.id.btn_order);
		// 订购说明
		orderTip = (TextView) findViewById(R.id.order_tip);

		// loading
		loadingBar = (ProgressBar) findViewById(R.id.pb_order);

		backArea = findViewById(R.id.order_above);
		couponLayout = findViewById(R.id.coupon_layout);
		detailLayout = (RelativeLayout) findViewById(R.id.detail);
		contentLayout = (RelativeLayout) findViewById(R.id.linearLayout2);
		headView = findViewById(R.id.head);
		dividerOne = findViewById(R.id.line1);
		dividerTwo = findViewById(R.id.line2);
		topLayout = findViewById(R.id.linearLayout1);
		couponText = (TextView) findViewById(R.id.use_coupon);
		actionTip = (TextView) findViewById(R.id.action_tip1);

		discountTip = (TextView) findViewById(R.id.dis_tip);
		discountLayout = (LinearLayout) findViewById(R.id.dis_layout);

		// Must come after autoBuyBox is found, because loadData may uncheck the box from the saved
		// per-book preference.
		loadData();
		bindListeners();
		loadingBar.setVisibility(View.VISIBLE);

		couponLayout.setOnClickListener(this);
		// Strike-through marks pre-discount prices; setFlags replaces the paint's existing flags
		// rather than adding to them.
		originalPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		originalPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		originalPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		originalPrice4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		setFullScreen();
		getWindow().setGravity(Gravity.BOTTOM);
	}

	protected void setFullScreen() {
		// API levels 12 to 18 get a single legacy visibility value. Level 19 and above hide the
		// navigation and status bars in sticky immersive mode, so a swipe brings the bars back
		// only for a moment.
		if((android.os.Build.VERSION.SDK_INT > 11 ) && (android.os.Build.VERSION.SDK_INT < 19)){
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(8);
		}else if(android.os.Build.VERSION.SDK_INT >= 19){
			View decorView = getWindow().getDecorView();
			int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPagePause below.
		StatisticsAgent.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPagePause(this);
	}

	/**
	 * 获取传入的参数，并拉取订购信息
	 */
	private void loadData() {
		// Missing extras leave bookId and menuId at 0 and autoOrder null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookId = bundle.getInt("bookid", 0);
			menuId = bundle.getInt("menuid", 0);
			autoOrder = bundle.getString("auto_order");
		}

		bookInfo = (BookDetail) getIntent().getSerializableExtra("bookInfo");
		autoBuyKey = "IS_AUTO_BUY" + bookId;
		String autoBuy = SharedPrefsHelper.getStringByKey(OrderActivity.this, "USER_CONFIG",
				autoBuyKey);
		// Only a stored "2" unchecks the box; a missing or any other value keeps the layout's
		// default state.
		if (!StringUtils.isBlank(autoBuy) && autoBuy.equals("2")) {
			autoBuyBox.setChecked(false);
		}

		userId = SharedPrefsHelper.getString2(OrderActivity.this, "ggid");
		// A blank stored user id is treated as not logged in.
		if (StringUtils.isBlank(userId)) {
			// 用户未登录，跳转到登录界面
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			intent.putExtra("frompage", "order");
			intent.putExtra("bookid", bookId);
			intent.putExtra("menuid", menuId);

			// Returns before any task starts, so the loading bar shown in onCreate stays visible
			// and no price options load here.
			startActivityForResult(intent, 12201);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			return;
		}

		// Arguments are the command, user id, book id, chapter id and a trailing "0"; submitOrder
		// sends the "order" command in the same leading order.
		String params[] = { "vipinfo", userId, String.valueOf(bookId),
				String.valueOf(menuId), "0" };
		vipInfoTask = new OrderInfoTask(OrderActivity.this, handler, bookInfo);
		vipInfoTask.execute(params);

		// Both lookups need bookInfo; without it the discount banner and the title line keep their
		// layout defaults.
		if (bookInfo != null) {
			new BookInfoLoader(this, bookInfo.BookId, handler).execute(new Boolean[] {});
			new FetchTitleTask(this, handler).execute(new Void[] {});
		}
	}

	/**
	 * 绑定按钮点击事件
	 */
	private void bindListeners() {
		// Each button pairs a highlight index with a type: 1 with "1", 2 with "10", 3 with "50"
		// and 4 with "all". selectOption then refreshes the tip, fee, coupon and button text for
		// that type.
		optionButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = "1"; // 选中订阅一章
				highlightOption(1);

				selectOption(selectedType);
			}
		});

		optionButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = "10"; // 选中订阅10章
				highlightOption(2);

				selectOption(selectedType);
			}
		});

		optionButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = "50"; // 选中订阅50章
				highlightOption(3);

				selectOption(selectedType);
			}
		});

		optionButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = "all"; // 选中订阅全本
				highlightOption(4);

				selectOption(selectedType);
			}
		});

		// Saves on every toggle, so the preference follows the box even if no order is placed.
		autoBuyBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAutoBuy();
			}
		});

		orderButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * 点击订购按钮，余额不足时跳转线下支付，否则提交订单
			 */
			@Override
			public void onClick(View v) {
				// With offlinePay "1" the button leaves for the offline page unless a coupon
				// already covers the price.
				if (offlinePay.equals("1") && !couponCoversAll) {
					openOfflinePage();
				} else {
					// Disabled so that a second tap cannot send another order. finishTipAction
					// re-enables it only for action 0, which comes from a null reply or a failure
					// other than no_money.
					orderButton.setEnabled(false);
					submitOrder(selectedType);
				}
			}
		});

		backArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the area outside the sheet behave like the back key.
				onBackPressed();
			}
		});

		orderTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tip text reacts only in offline-pay mode and does not check couponCoversAll,
				// unlike the order button.
				if (offlinePay.equals("1")) {
					openOfflinePage();
				}
			}
		});
	}

	/**
	 * 显示价格选项
	 */
	private void showPriceOptions() {
		// Rows are addressed by list position, not by type, so the list must come in single, 10,
		// 50, whole-book order. Entries past the fourth are ignored.
		if (priceOptions != null && priceOptions.size() > 0) {
			for (int i = 0; i < priceOptions.size(); i++) {

				PayInfo option = priceOptions.get(i);
				// "no_data" disables the row and hides its contents, but its price fields below
				// are still filled.
				if (option.data.equals("no_data")) {
					if (i == 0) {
						optionButton1.setEnabled(false);
						optionLayout1.setVisibility(View.INVISIBLE);
					} else if (i == 1) {
						optionButton2.setEnabled(false);
						optionLayout2.setVisibility(View.INVISIBLE);
					} else if (i == 2) {
						optionButton3.setEnabled(false);
						optionLayout3.setVisibility(View.INVISIBLE);
					} else if (i == 3) {
						optionButton4.setEnabled(false);
						optionLayout4.setVisibility(View.INVISIBLE);
					}
				}
				// The first row also drives the shared fee label, the chapter text and the
				// discount line.
				if (i == 0) { // 单章

					if (option.old_money != null) {
						originalPrice1.setVisibility(View.VISIBLE);
						originalLabel1.setVisibility(View.VISIBLE);
						originalPrice1.setText(option.old_money);
					}
					currentPrice1.setText(getString(R.string.order_price, option.guli));
					feeLabel.setText("收费标准：" + option.old_sale_str + option.word_count);
					chapterText.setText(option.menu_id);
					// A null discount_str shows "无" in grey instead of the highlighted discount
					// text.
					if (option.discount_str != null) {
						discountText1.setText(option.discount_str);
						discountText1.setTextColor(getResources().getColor(
								R.color.order_coupon_txt));
					} else {
						discountText1.setText("无");
						discountText1.setTextColor(getResources().getColor(R.color._999999));
					}

				} else if (i == 1) { // 10 章

					if (option.old_money != null) {
						originalPrice2.setVisibility(View.VISIBLE);
						originalLabel2.setVisibility(View.VISIBLE);
						originalPrice2.setText(option.old_money);
					}
					currentPrice2.setText(getString(R.string.order_price, option.guli));
				} else if (i == 2) { // 50章
					if (option.old_money != null) {
						originalPrice3.setVisibility(View.VISIBLE);
						originalLabel3.setVisibility(View.VISIBLE);
						originalPrice3.setText(option.old_money);
					}
					currentPrice3.setText(getString(R.string.order_price, option.guli));
				} else if (i == 3) { // 全本
					if (option.old_money != null) {
						originalPrice4.setVisibility(View.VISIBLE);
						originalLabel4.setVisibility(View.VISIBLE);
						originalPrice4.setText(option.old_money);
					}
					currentPrice4.setText(getString(R.string.order_price, option.guli));
				}
			}
		}
	}

	/**
	 * 被选中之后，显示价格等信息
	 * 
	 * @param type
	 */
	private void selectOption(String type) {
		// Coverage depends on the selected option, so it is recomputed only after a new coupon
		// result.
		couponCoversAll = false;
		String orderString = "";
		String money = "";
		String needFee = "";
		String giftFee = "";
		if (priceOptions != null) {
			// The first option whose type matches wins. With no match, orderString and money stay
			// empty, so the tip is cleared and priceString becomes empty.
			for (PayInfo option : priceOptions) {
				if (option.type.equals(type)) {
					selectedOption = option;
					orderString = option.data;
					// guli as text, for example 30 becomes "30"; it is later passed to the coupon
					// list as numAll.
					money = option.guli + "";
					needFee = option.pay_money;
					giftFee = option.gift_money;
					if (!StringUtils.isBlank(option.no_money)) {
						offlinePay = option.no_money;
					}
					couponCount = option.ticket_num;

					discountText.setText(getString(R.string.order_discount_txt, option.save_money));
					payText.setText(getString(R.string.boutique_free_price, money));

					// 显示优惠券信息
					if (couponCount > 0) {
						couponText.setText(getString(R.string.coupon_had, couponCount));
						couponText.setTextColor(getResources().getColor(R.color.order_coupon_txt));
						couponLayout.setEnabled(true);
					} else {
						couponText.setText(R.string.coupon_no);
						couponText.setTextColor(getResources().getColor(R.color._999999));
						couponLayout.setEnabled(false);
					}
					break;
				}
			}
		}
		orderTip.setText(orderString);
		priceString = money;
		// Read after the loop, so it still holds an earlier option's value when this option's
		// no_money is blank.
		if (offlinePay.equals("1")) {
			orderButton.setText(getResources().getString(R.string.offline_pay_tip));
		} else {
			orderButton.setText(getResources().getString(R.string.order_btn));
		}
	}

	/**
	 * 创建订单
	 * 
	 * @param type
	 */
	private void submitOrder(String type) {
		// 提交订单
		String couponId = "0";
		// "0" is sent when no coupon is chosen.
		if (selectedCoupon != null) {
			couponId = selectedCoupon.id;
		}
		String params[] = { "order", userId,
				String.valueOf(bookId),
				String.valueOf(menuId), type, "1", couponId };
		orderTask = new OrderInfoTask(OrderActivity.this, handler, bookInfo);
		orderTask.execute(params);
		// Must be set before the reply arrives, because showTip shows the result dialog only while
		// ordering is true.
		ordering = true;
		saveAutoBuy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (orderTask != null && orderTask.getStatus() != BaseAsyncTask.Status.FINISHED)
			orderTask.cancel(true);
		if (vipInfoTask != null && vipInfoTask.getStatus() != BaseAsyncTask.Status.FINISHED)
			vipInfoTask.cancel(true);
	}

	/**
	 * 显示图书的活动信息
	 * 
	 * @param book
	 */
	private void showDiscount(BookDetail book) {
		// All three fields zero hides the banner, and Selltype above 1 hides it too. For Selltype
		// 0 or 1, Discounttype 1 shows the discount, formatted by AppUtils for Selltype 0 and raw
		// for 1. Discounttype 0 with a positive price uses the third tip. Example: Selltype 1,
		// Discounttype 1, Discountprice 8 fills download_dis_tip2 with 8.
		if (book.Selltype == 0 && book.Discountprice == 0 && book.Discounttype == 0) {
			discountLayout.setVisibility(View.GONE);
		} else {
			if (book.Selltype > 1) {
				discountLayout.setVisibility(View.GONE);
			} else {
				discountLayout.setVisibility(View.VISIBLE);
				if (book.Discounttype == 1) {
					if (book.Selltype == 0) {
						discountTip.setText(getString(R.string.discount_price,
								AppUtils.formatAmount(book.Discountprice)));
					} else if (book.Selltype == 1) {
						discountTip.setText(getString(R.string.download_dis_tip2,
								book.Discountprice));
					}
				} else if (book.Discounttype == 0 && book.Discountprice > 0) {
					discountTip.setText(getString(R.string.download_dis_tip3, book.Discountprice));
				}
			}

		}
	}

	/**
	 * 显示购买结果提示
	 * 
	 * @param message
	 */
	private void showTip(String message) {

		// Replies handled while no order is in flight show nothing.
		if (ordering) {
			if (tipDialog == null) {
				tipDialog = new CommonDialog(OrderActivity.this, R.style.readerDialog,
						1, message);
			}

			if (!tipDialog.isShowing()) {
				tipDialog.show();
			}
		}
	}

	/**
	 * 购买返回请求后，提示用户购买结果
	 * 
	 * @param finish
	 */
	private void finishTipAction(boolean finish, final int action) {
		// Action 0 is a failure that lets the user retry, 1 is a no_money failure that opens the
		// offline page, and 2 is success that returns to the caller.
		ordering = false;
		if (action == 0) {
			orderButton.setEnabled(true);
		}
		// The follow-up steps run only if the dialog is showing, which needs showTip to have run
		// while ordering was true.
		if (tipDialog != null && tipDialog.isShowing()) {
			if (finish) {
				// The 1500 ms delay keeps the tip readable before the dialog closes and the next
				// step runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tipDialog.cancel();
						if (action == 1) {
							openOfflinePage();
						} else if (action == 2) {
							if (null == autoOrder || autoOrder.equals("")) {
								setResult(resultPurchased);
								finish();
								overridePendingTransition(R.anim.alpha_out, R.anim.alpha_out);
							} else if (autoOrder.equals("no_auto_order")) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("menuid", menuId);
								intent.putExtras(bundle);
								setResult(resultPurchased, intent);
								finish();
							}
						}
					}
				}, 1500);
			} else {
				tipDialog.cancel();
			}
		}
	}

	/**
	 * Opens the web page with pageid 4 plus the book and chapter ids, then finishes without
	 * setResult, so the caller receives RESULT_CANCELED rather than resultCancelled.
	 */
	private void openOfflinePage() {
		Intent infoWebIntent = new Intent(OrderActivity.this, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", 4);
		bundle.putInt("bookid", bookId);
		bundle.putInt("menuid", menuId);
		infoWebIntent.putExtras(bundle);
		startActivity(infoWebIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		finish();
	}

	/**
	 * 高亮选项
	 * 
	 * @param option
	 *            选项值，范围1-4
	 */
	private void highlightOption(int option) {
		// Exactly one row is selected for values 1 to 4; any other value clears all four.
		optionButton1.setSelected((option == 1));
		optionButton2.setSelected((option == 2));
		optionButton3.setSelected((option == 3));
		optionButton4.setSelected((option == 4));
	}

	private void saveAutoBuy() {
		// Stores "1" for checked and "2" for unchecked, matching the check in loadData.
		SharedPrefsHelper.putString2(this, "USER_CONFIG", autoBuyKey, autoBuyBox.isChecked() ? "1"
				: "2");
	}

	@Override
	public void onBackPressed() {
		// Sets the result before finish so the caller sees resultCancelled.
		setResult(resultCancelled);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the coupon list reply (request 10012) with RESULT_OK is handled.
		if (requestCode == 10012 && resultCode == RESULT_OK) {

			selectedCoupon = (Coupon) data.getSerializableExtra("coupon");
			if (selectedCoupon != null) {
				couponText.setText(selectedCoupon.name);
				int moneyCost = -1;
				if (selectedOption != null && selectedOption.pay_money != null
						&& selectedOption.gift_money != null) {
					// pay_money and gift_money must be integer strings, because parseInt throws on
					// anything else.
					int payMoney = Integer.parseInt(selectedOption.pay_money);
					int giftMoney = Integer.parseInt(selectedOption.gift_money);
					moneyCost = selectedCoupon.money;

					// Example with offline pay, guli 100, pay_money 30 and gift_money 20: a type-1
					// coupon worth 50 gives 30+20+50=100 ≥ 100, so couponCoversAll becomes true
					// and the button submits. A 40 coupon gives 90 < 100 and keeps the offline-pay
					// button.
					if (selectedCoupon.type == 1) {
						if (offlinePay.equals("1")) { // 是否需要到线下支付
							int total = selectedOption.guli;
							if (payMoney + giftMoney + moneyCost >= total) {
								couponCoversAll = true;
								int sum = total - moneyCost;
								orderButton.setText(getResources().getString(R.string.order_btn));
							} else {
								couponCoversAll = false;
								orderButton.setText(getResources().getString(
										R.string.offline_pay_tip));
							}
						}
					}
					// For every coupon type the shown payment is guli minus the coupon money, for
					// example 100 - 50 shows 50.
					payText.setText(getString(R.string.order_price, selectedOption.guli - moneyCost));
					discountText.setText(getString(R.string.order_discount_txt, selectedOption.save_money
							+ moneyCost));
				}
			} else {
				// 不使用优惠券
				couponText.setText(getString(R.string.coupon_had, couponCount));
				// A null coupon extra means no coupon. With offline pay the button returns to the
				// offline action; otherwise the full price and the original saving are shown
				// again.
				if (offlinePay.equals("1")) {
					couponCoversAll = false;
					orderButton.setText(getResources().getString(R.string.offline_pay_tip));
				} else {
					if (selectedOption.pay_money != null && selectedOption.gift_money != null) {
						int payMoney = Integer.parseInt(selectedOption.pay_money);
						int giftMoney = Integer.parseInt(selectedOption.gift_money);

						payText.setText(getString(R.string.order_price, selectedOption.guli));
						discountText.setText(getString(R.string.order_discount_txt,
								selectedOption.save_money));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Passes the current option's coupon count and price text so that the list can filter
		// coupons; the reply arrives in onActivityResult under request 10012.
		if (v.getId() == R.id.coupon_layout) {
			StatisticsAgent.onEvent(this, "click_reading_coupon");
			Intent intent = new Intent(OrderActivity.this, CouponListActivity.class);
			intent.putExtra("num", couponCount);
			intent.putExtra("numAll", priceString);
			startActivityForResult(intent, 10012);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

	/**
	 * Slides the top section, the second divider and the detail panel up by 400 px. The detail
	 * animation lasts only 200 ms and its end opens the coupon list with request 10012, so the
	 * list opens before the other two slides finish.
	 */
	private void animateToCoupon() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(topLayout, "translationY",
				new float[] { 0, -400 });
		anim.setDuration(500);
		anim.start();

		ObjectAnimator anim2 = ObjectAnimator.ofFloat(dividerTwo, "translationY",
				new float[] { 0, -400 });
		anim2.setDuration(500);
		anim2.start();

		ObjectAnimator anim3 = ObjectAnimator.ofFloat(detailLayout, "translationY",
				new float[] { 0, -400 });
		anim3.setDuration(200);
		anim3.start();
		// 动画结束后打开优惠券列表
		anim3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Intent intent = new Intent(OrderActivity.this, CouponListActivity.class);
				startActivityForResult(intent, 10012);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
	}

	/**
	 * Animates the same three views from a 400 px downward offset back to their laid-out position
	 * over 500 ms.
	 */
	private void animateBack() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(topLayout, "translationY",
				new float[] { 400, 0 });
		anim.setDuration(500);
		anim.start();

		ObjectAnimator anim2 = ObjectAnimator.ofFloat(dividerTwo, "translationY",
				new float[] { 400, 0 });
		anim2.setDuration(500);
		anim2.start();

		ObjectAnimator anim3 = ObjectAnimator.ofFloat(detailLayout, "translationY",
				new float[] { 400, 0 });
		anim3.setDuration(500);
		anim3.start();
		anim3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
	}

	/**
	 * One callback for all task replies, keyed by msg.what: 41 title text, 1001 BookDetail for the
	 * banner, 1003 the price list and 1004 the order ApiResponse. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A null title hides the action tip line.
			case 41:
				// 显示标题菜单信息
				if (msg.obj != null) {
					String title = (String) msg.obj;
					actionTip.setText(title);
				} else {
					// 没有活动
					actionTip.setVisibility(View.GONE);
				}
				break;
			case 1001: // 显示书籍活动
				if (msg.obj != null) {
					bookInfo = (BookDetail) msg.obj;
					showDiscount(bookInfo);
				}
				break;
			case 1003:
				if (msg.obj != null) {
					// 拉取到数据，记录任务标记
					if (!SharedPrefsHelper.getBoolean2(OrderActivity.this, "task", userId + "_1")) {
						SharedPrefsHelper.putBoolean2(OrderActivity.this, "task", userId + "_1", true);
					}
					priceOptions = (List<PayInfo>) msg.obj;
					// selectOption runs before showPriceOptions so that the current type's tip,
					// fee and coupon info are in place with the rows. The loading bar hides even
					// when obj is null.
					selectOption(selectedType);
					showPriceOptions();
				}
				loadingBar.setVisibility(View.GONE);
				break;

			case 1004:
				if (msg.obj != null) {
					try {
						ApiResponse data = (ApiResponse) msg.obj;
						if (data == null) {
							showTip(getString(R.string.order_activity_tipC));
							finishTipAction(true, 0);
							return false;
						}
						if (!data.Success) {
							showTip(data.ErrorMsg);
							// Content "no_money" selects action 1, the offline page; any other
							// failure selects action 0, which re-enables the button.
							finishTipAction(true, data.Content.equals("no_money") ? 1 : 0);
							return false;
						} else {
							if (data.Success) {
								showTip(getString(R.string.order_activity_tipD));
								finishTipAction(true, 2);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showTip(getString(R.string.order_activity_tipC));
					finishTipAction(true, 0);
				}
				break;
			}
			return false;
		}
	});
}
