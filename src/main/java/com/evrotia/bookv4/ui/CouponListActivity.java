package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.Coupon;
import unnamed.UseTypeListTask;

/**
 * 选择一张可用的优惠券，以 "coupon" 返回给订购页面
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView couponList;
    private TextView noDataText;
    private List<Coupon> coupons = new ArrayList<Coupon>();

    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UseTypeListTask.MSG_USE_TYPE) {
                coupons.clear();
                if (msg.obj != null) {
                    coupons.addAll((List<Coupon>) msg.obj);
                }
                List<String> names = new ArrayList<String>();
                for (Coupon coupon : coupons) {
                    names.add(coupon.name + "  " + getString(R.string.coupon_list_end, coupon.endtime));
                }
                couponList.setAdapter(new ArrayAdapter<String>(CouponListActivity.this,
                        android.R.layout.simple_list_item_1, names));
                noDataText.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.coupon_list_title);
        TextView tipText = (TextView) findViewById(R.id.tv_coupon_tip);
        String numAll = getIntent().getStringExtra("numAll");
        if (numAll != null) {
            tipText.setText(getString(R.string.coupon_list_tip, getIntent().getIntExtra("num", 0), numAll));
        }
        noDataText = (TextView) findViewById(R.id.tv_no_coupon);
        couponList = (ListView) findViewById(R.id.lv_coupon);
        couponList.setOnItemClickListener(this);
        new UseTypeListTask(this, handler, 1).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("coupon", coupons.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == TitleBar.ID_BTN_TITLE_BAR_LEFT) {
            finish();
        }
    }
}
