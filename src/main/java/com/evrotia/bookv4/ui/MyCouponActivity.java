/*
 * Shows the user's coupons in three FragmentMyCoupon pages (UNUSE, USING, OUT) inside a ViewPager,
 * with tab buttons 0, 1 and 2 that jump to those pages. The page-change listener is the single
 * place that updates tab selection, so the tabs follow the pager whether the user taps a tab or
 * swipes. onCouponUsed passes a coupon on to the USING page so that list can show it.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentMyCoupon;

import java.util.ArrayList;
import java.util.List;

import unnamed.Coupon;
import unnamed.FragmentListPagerAdapter;
import unnamed.StatisticsAgent;

/**
 * 我的优惠券
 * 
 */
public class MyCouponActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager couponPager;

    private TextView usingButton, unuseButton, outButton;

    /**
     * The order of this list fixes the page indices that the tab buttons and updateTabSelection
     * rely on.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private FragmentListPagerAdapter couponAdapter;

    /**
     * Kept as a field so onCouponUsed can reach the USING page later.
     */
    private FragmentMyCoupon usingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        initViews();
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
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.my_coupon);
        titleBar.bindLeftBtn(this);
        couponPager = (ViewPager) findViewById(R.id.my_vierpager);
        unuseButton = (TextView) findViewById(R.id.bt_unuse);
        usingButton = (TextView) findViewById(R.id.bt_using);
        outButton = (TextView) findViewById(R.id.bt_out);

        usingButton.setOnClickListener(this);
        outButton.setOnClickListener(this);
        unuseButton.setOnClickListener(this);

        FragmentMyCoupon unuseFragment = FragmentMyCoupon
                .getInstance(FragmentMyCoupon.UNUSE);
        usingFragment = FragmentMyCoupon.getInstance(FragmentMyCoupon.USING);
        FragmentMyCoupon outFragment = FragmentMyCoupon
                .getInstance(FragmentMyCoupon.OUT);

        fragments.add(unuseFragment);
        fragments.add(usingFragment);
        fragments.add(outFragment);

        couponAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
                fragments);
        couponPager.setAdapter(couponAdapter);
        // setCurrentItem(0) runs before the listener is attached and does not fire onPageSelected,
        // so the first tab is marked by hand below.
        couponPager.setCurrentItem(0);
        couponPager.setOnPageChangeListener(new PageChangeListener());
        // With three pages, a limit of 2 keeps both neighbouring pages alive from any position, so
        // every fragment stays created while the user switches tabs.
        couponPager.setOffscreenPageLimit(2);
        updateTabSelection(0);
    }

    /**
     * Marks exactly one tab selected for an index from 0 to 2; any other index clears all three
     * tabs.
     */
    private void updateTabSelection(int index) {
        unuseButton.setSelected(index == 0);
        usingButton.setSelected(index == 1);
        outButton.setSelected(index == 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_unuse:
                couponPager.setCurrentItem(0);
                break;
            case R.id.bt_using:
                couponPager.setCurrentItem(1);
                break;
            case R.id.bt_out:
                couponPager.setCurrentItem(2);
                break;
        }

    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Runs on both swipes and tab taps, because the tab buttons only change the pager.
            updateTabSelection(arg0);
        }

    }

    /**
     * Adds the coupon straight to the existing USING fragment instead of reloading its list.
     */
    public void onCouponUsed(Coupon coupon) {
            // 刷新使用中的优惠券列表
            usingFragment.addUse(coupon);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after super.onBackPressed so that the exit animation set below is applied.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);

    }

}
