package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentRechangeOrConsumer;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentListPagerAdapter;

/**
 * 充值、消费和赠送记录：三页 FragmentRechangeOrConsumer（type "recharge" / "consumer" / "free"），
 * 碎片加载时读这里的 progressBar
 */
public class ConsumerRechargeActivity extends BaseFragmentActivity implements View.OnClickListener {

    public ProgressBar progressBar;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_recharge);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.consumer_recharge_title);
        titleBar.bindLeftBtn(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_consumer_recharge);
        findViewById(R.id.tv_recharge_record).setOnClickListener(this);
        findViewById(R.id.tv_consumer_record).setOnClickListener(this);
        findViewById(R.id.tv_free_record).setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(page("recharge"));
        fragments.add(page("consumer"));
        fragments.add(page("free"));
        viewPager = (ViewPager) findViewById(R.id.vp_consumer_recharge);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
    }

    private Fragment page(String type) {
        FragmentRechangeOrConsumer fragment = new FragmentRechangeOrConsumer();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.tv_recharge_record:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_consumer_record:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_free_record:
                viewPager.setCurrentItem(2);
                break;
        }
    }
}
