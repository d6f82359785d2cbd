/*
 * Shows the outcome of a payment order: the id, trade code and amount come from the launching
 * intent's extras and are displayed, and the order is queried right away through OrderQueryTask.
 * The task is given resultHandler, whose handleMessage toggles the title-bar progress bar by
 * message code and, for code 1001, updates the screen from the order status. A one-second
 * countdown runnable posted on handler drives the auto-refresh text while autoRefreshing is true.
 * The refresh row is disabled while a query runs. On back, a successful payment is reported to the
 * caller with result code 12222.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.OrderQueryTask;
import unnamed.OrderResult;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * 订单结果展示
 * 
 */
public class PayResultActivity extends BaseActivity implements OnClickListener {

	/**
	 * UI交互
	 */
	Handler handler;
	/**
	 * Counts down once per second while autoRefreshing is true, and stops rescheduling itself as
	 * soon as the flag is false; it is first posted from onClick, not from initView.
	 */
	Runnable refreshTask;
	/**
	 * Receives the messages of each OrderQueryTask created in requestOrder.
	 */
	private Handler resultHandler;
	private TextView refreshDelayText, merchantText, numberText, moneyText,
			balanceText, refreshText;
	private ImageView backIcon;
	private ProgressBar progressBar;
	private LinearLayout refreshLayout;

	/**
	 * 订单状态
	 */
	private String ggId = "", merchantTradeCode = "", payMoney = "";
	/**
	 * Seconds shown in the countdown; reset to 30 when the count reaches 0.
	 */
	private int refreshCountdown = 30;
	/**
	 * Gates refreshTask: every 1001 result clears it, so the countdown stops at its next tick.
	 */
	private boolean autoRefreshing = true;
	/**
	 * Set only when the order status is "1"; read by onBackPressed.
	 */
	private boolean paySuccess = false;
	OrderResult order;

	private ReaderApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		app = (ReaderApplication) getApplication();
		// The intent must carry extras, because the three keys below are read without a null check
		// on the bundle.
		Bundle bundle = getIntent().getExtras();
		ggId = bundle.getString("ggid");
		merchantTradeCode = bundle.getString("mer_trade_code");
		payMoney = bundle.getString("money");
		handler = new Handler();
		// initView also starts the first order query, so the three fields must be set before it
		// runs.
		initView();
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

	private void initView() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.pay_order_result);
		refreshLayout = (LinearLayout) findViewById(R.id.pay_refresh);
		refreshDelayText = (TextView) findViewById(R.id.tv_refresh_delay);
		merchantText = (TextView) findViewById(R.id.tv_pay_merchant);
		numberText = (TextView) findViewById(R.id.tv_pay_number);
		moneyText = (TextView) findViewById(R.id.tv_pay_money);
		balanceText = (TextView) findViewById(R.id.tv_pay_num);
		refreshText = (TextView) findViewById(R.id.tv_refresh_text);
		progressBar = titleBar.getRightBar();
		refreshLayout.setOnClickListener(this);
		// 账户信息
		merchantText.setText(ggId);
		numberText.setText(merchantTradeCode);
		moneyText.setText(payMoney);
		refreshDelayText.setText(getResources().getString(
				R.string.pay_order_click_refresh));
		refreshTask = new Runnable() {
			@Override
			public void run() {
				// Trace from 30: the text shows 30, 29 … 1; on the tick where the count is 0, auto
				// mode ends, the count resets to 30, "30" is shown, the count drops to 29 and one
				// more tick is posted, which then does nothing.
				if (autoRefreshing) {
					if (refreshCountdown == 0) {
						autoRefreshing = false;
						refreshCountdown = 30;
						// 倒计结束，激活刷新按钮
						refreshLayout.setEnabled(true);
					}
					refreshDelayText.setText(String.format(PayResultActivity.this.getResources().getString(R.string.pay_order_auto_refresh),
						refreshCountdown + ""));
					refreshCountdown--;
					handler.postDelayed(this, 1000);
				}
			};
		};
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes below 40 are treated as still running and show the bar; codes of 40 and
				// above hide it.
				if (!Thread.currentThread().isInterrupted()) {
					if (msg.what >= 40) {
						if (progressBar.getVisibility() == View.VISIBLE) {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				}
				// Code 1001 carries the OrderResult in obj, or null when the query produced none.
				if (msg.what == 1001) {
					order = (OrderResult) msg.obj;
					if (order != null) {
						// Status "1" is success: refresh is locked, the amount and balance come
						// from the server, and the usercenter/login flag is stored as true.
						if (order.status.equals("1")) {
							paySuccess = true;
							autoRefreshing = false;
							refreshLayout.setEnabled(false);
							refreshDelayText.setText(getResources().getString(
									R.string.pay_order_refresh_success));
							moneyText.setText(order.money);
							balanceText.setText(order.guli
									+ PayResultActivity.this.getResources().getString(
											R.string.doll_money));
							SharedPrefsHelper.putBoolean2(
									PayResultActivity.this, "usercenter",
									"login", true);
						} else if (order.status.equals("0")) {
							autoRefreshing = false;
							refreshLayout.setEnabled(true);
							balanceText.setText(getResources().getString(
									R.string.pay_order_refresh_noorder));
						} else {
							autoRefreshing = false;
							refreshLayout.setEnabled(false);
							balanceText.setText(getResources().getString(
									R.string.pay_order_failed));
							refreshDelayText.setVisibility(View.GONE);
							refreshText.setText(getResources().getString(
									R.string.pay_order_failed));
						}
					} else {
						// A null result means the query itself failed; a toast is shown and a
						// retry is allowed.
						autoRefreshing = false;
						refreshLayout.setEnabled(true);
						Toast.makeText(
								PayResultActivity.this,
								getResources().getString(
										R.string.pay_order_refresh_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
				super.handleMessage(msg);
			}
		};
		requestOrder(ggId, merchantTradeCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.pay_refresh:
			// The countdown resumes from the current refreshCountdown, which is not reset here.
			autoRefreshing = true;
			handler.post(refreshTask);
			refreshLayout.setEnabled(false);
			requestOrder(ggId, merchantTradeCode);
			break;
		default:
			break;
		}
	}

	private void requestOrder(String ggid, String code) {
		// Disabled for the length of the query; it is enabled again by a status "0" or null
		// result, or when the countdown reaches 0.
		refreshLayout.setEnabled(false);
		OrderQueryTask query = new OrderQueryTask(this, resultHandler);
		// The string concatenation turns a null code into the text "null".
		query.execute(ggid, code + "");
	}

	@Override
	public void onBackPressed() {
		// Without a success no result is set here, so the caller gets the default result.
		if (paySuccess) {
			// 设置返回值
	        setResult(12222);
		}
		this.finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		super.onBackPressed();
	}
}
