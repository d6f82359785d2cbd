/*
 * Confirms the purchase of a monthly package passed under extra "data". On create it requests
 * order info; the code 307 reply carries an ApiResponse whose Content JSON is parsed into
 * ExtraInfo. A successful reply selects direct-confirm mode "0" with the three-row layout, and a
 * failed one selects web-pay mode "1" with the two-row layout; prices are shown in both cases. The
 * order button either opens WebActivity and closes the page, or starts a confirm task and disables
 * itself until the code 323 reply. That reply sets RESULT_OK only on success and then finishes,
 * which is the result MonthDetailActivity acts on.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;

import unnamed.AreaDataTask;
import unnamed.AreaExtraTask;
import unnamed.AreaInfo;
import unnamed.ApiResponse;
import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import unnamed.ExtraInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * 包月确认订单页面
 * 
 */
public class MonthOrderActivity extends BaseActivity {

    /**
     * Null until the code 307 reply arrives; while it is null, the order button ignores taps.
     */
    private String payMode; // 支付方式，0-直接确认购买，1-网页支付

    /**
     * Created in onCreate before any task starts, because both handler cases parse with it.
     */
    private Gson gson;

    private AreaInfo orderData;
    private LinearLayout twoLayout, threeLayout;

    private Button orderButton;
    private TextView orderTipText;
    private TextView priceText1, chargeText, giftText, priceText2;
    private TextView subTip1, subTip2;
    private ProgressBar orderProgress;

    /**
     * Area outside the order panel; tapping it closes the page as back does.
     */
    private View aboveView;

    private AreaDataTask orderInfoTask;
    private AreaExtraTask confirmTask;

    private String userId;

    // 网络回调
    private Handler orderHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Both cases parse response.Content into ExtraInfo before looking at Success, so a
            // failed order-info reply still supplies prices.
            switch (msg.what) {
                case 307:
                    if (msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                        ExtraInfo info = (ExtraInfo) gson.fromJson(response.Content,
                                new TypeToken<ExtraInfo>() {
                                }.getType());
                        // Success picks the direct-confirm layout; otherwise the user is offered
                        // payment through a web page.
                        if (response.Success) {
                            threeLayout.setVisibility(View.VISIBLE);
                            twoLayout.setVisibility(View.GONE);
                            payMode = "0";
                        } else {
                            threeLayout.setVisibility(View.GONE);
                            twoLayout.setVisibility(View.VISIBLE);
                            payMode = "1";
                        }
                        // payMode must be set before this call, because showPrices picks the
                        // button label from it.
                        showPrices(info);
                    }
                    break;
                case 323:
                    // A null payload re-enables the button so the user can retry. A non-null
                    // payload finishes the page whether or not Success is true.
                    if (msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                        ExtraInfo info = (ExtraInfo) gson.fromJson(response.Content,
                                new TypeToken<ExtraInfo>() {
                                }.getType());
                        if (response.Success) {
                            MonthOrderActivity.this.setResult(RESULT_OK);
                        }
                        MonthOrderActivity.this.finish();
                    } else {
                        orderButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.gson = new GsonBuilder().create();
        // 判断夜间模式
        if (DisplayHelper.getInstance(this).getBoolean("nightstyle", false)) {
            // The theme has to be set before setContentView for the inflated views to use it.
            this.setTheme(R.style.popNightStyle);
        }
        setContentView(R.layout.activity_month_order);
        // The window takes the full screen width and only the height its content needs.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        initViews();
        setListeners();
        loadOrderInfo();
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

    private void initViews() {
        Bundle mBundle = getIntent().getExtras();
        // Expects the Bundle that MonthDetailActivity builds around "data"; a missing extra would
        // leave getExtras null.
        orderData = (AreaInfo) mBundle.getSerializable("data");

        aboveView = findViewById(R.id.order_above);

        orderProgress = (ProgressBar) findViewById(R.id.pb_order);
        threeLayout = (LinearLayout) findViewById(R.id.three_layout);
        twoLayout = (LinearLayout) findViewById(R.id.two_layout);
        orderButton = (Button) findViewById(R.id.btn_order);
        orderTipText = (TextView) findViewById(R.id.order_tip);
        priceText1 = (TextView) findViewById(R.id.tip1);
        chargeText = (TextView) findViewById(R.id.tip2);
        giftText = (TextView) findViewById(R.id.tip3);
        priceText2 = (TextView) findViewById(R.id.tip4);

        subTip1 = (TextView) findViewById(R.id.txt_tip1);
        subTip2 = (TextView) findViewById(R.id.txt_tip2);

        // 判断是否已登录
        userId = SharedPrefsHelper.getString2(MonthOrderActivity.this,
                "ggid");
        // A logged-out user is sent to login with request 12201. The early return skips showing
        // the progress bar, but onCreate still goes on to loadOrderInfo.
        if (DateTextUtils.isBlank(userId)) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra("frompage", "monthOrder");
            startActivityForResult(intent, 12201);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
            return;
        }
        // The progress bar is hidden again by showPrices once the prices arrive.
        orderProgress.setVisibility(View.VISIBLE);

    }

    private void loadOrderInfo() {
        orderInfoTask = new AreaDataTask(this, orderHandler,
                orderData.area_id);
        orderInfoTask.execute();
    }

    /**
     * Shows order.price in both the two-row and the three-row layouts, because only one of them is
     * visible. The button says offline pay in mode "1" and confirm otherwise.
     */
    private void showPrices(ExtraInfo order) {
        orderProgress.setVisibility(View.GONE);
        priceText1.setText(getString(R.string.order_grains,
                order.price));
        priceText2.setText(getString(R.string.order_grains,
                order.price));
        chargeText.setText(getString(R.string.order_grains,
                order.charge_money));
        giftText.setText(getString(R.string.order_grains,
                order.gift_money));

        if (payMode.equals("1")) {
            orderButton.setText(R.string.offline_pay_tip);
        } else {
            orderButton.setText(R.string.month_confir);
        }
    }

    private void setListeners() {
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payMode == null) {
                    return;
                }
                if (payMode.equals("1")) {
                    StatisticsAgent.onEvent(MonthOrderActivity.this,
                            "button_buymonthly_pay_money");
                    goToWebPay();
                } else {
                    StatisticsAgent.onEvent(MonthOrderActivity.this,
                            "button_buymonthly_confirm");
                    confirmOrder();
                    // Disabled straight after the confirm request starts to block repeat taps; the
                    // code 323 handler re-enables it only when the reply is null.
                    orderButton.setEnabled(false);
                }
            }
        });

        aboveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MonthOrderActivity.this.onBackPressed();
            }
        });

        // The tip text opens web pay too, but only in mode "1". "1".equals(payMode) also copes
        // with payMode still being null.
        orderTipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(payMode)) {
                    goToWebPay();
                }
            }
        });
    }

    /**
     * The page finishes without calling setResult, so the caller receives RESULT_CANCELED and does
     * not mark the package bought.
     */
    private void goToWebPay() {
        Intent intent = new Intent(MonthOrderActivity.this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pageid", 4);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.alpha_out);
        finish();
    }

    private void confirmOrder() {
        confirmTask = new AreaExtraTask(this, orderHandler,
                orderData.area_id);
        confirmTask.execute();
    }

}
