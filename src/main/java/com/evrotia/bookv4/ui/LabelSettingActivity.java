/*
 * Two-page label settings screen: page 0 holds boy labels and page 1 girl labels, each a
 * FragmentLabelBoyOrGirl told its "type" by argument. The two buttons and swiping both change the
 * ViewPager page, and PageChangeListener forwards each selected page to moveCursor. moveCursor
 * slides a half-screen-wide underline to the page and marks the matching button selected.
 * initCursor must run before setupViews, because setupViews calls moveCursor(0), which needs
 * cursor and cursorWidth.
 */
package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentLabelBoyOrGirl;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapUtil;
import unnamed.FragmentListPagerAdapter;
import unnamed.StatisticsAgent;

/**
 * <p>标签设置：page1:男生，page2:女生</p>
 */
public class LabelSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private Button boyButton;
    private Button girlButton;
    private ImageView cursor;
    /**
     * Width of the scaled underline, half the screen width, and the distance the cursor moves per
     * page.
     */
    private int cursorWidth;
    /**
     * Page that cursor offsets are measured from; it is 0 here.
     */
    private int startPosition = 0;
    /**
     * Page the cursor sits on now, and the start point of the next animation.
     */
    private int currentPosition = 0;
    private ReaderApplication app;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentListPagerAdapter pagerAdapter;
    private boolean checked;
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ReaderApplication) getApplication();
        setContentView(R.layout.activity_label_setting);
        initCursor();
        setupViews();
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

    private void setupViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.label_setting);
        progressBar = titleBar.getRightBar();
        viewPager = (ViewPager) findViewById(R.id.lable_viewPager);
        boyButton = (Button) findViewById(R.id.bt_label_boy);
        girlButton = (Button) findViewById(R.id.bt_label_girl);
        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
        FragmentLabelBoyOrGirl fragment = new FragmentLabelBoyOrGirl();
        FragmentLabelBoyOrGirl fragment2 = new FragmentLabelBoyOrGirl();
        Bundle bundle = new Bundle();
        // "1" marks the first (boy) page and "2" the second (girl) page.
        bundle.putString("type", "1");
        fragment.setArguments(bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "2");
        fragment2.setArguments(bundle2);
        fragments.add(fragment);
        fragments.add(fragment2);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // With two pages, an offscreen limit of 1 keeps both fragments alive.
        viewPager.setOffscreenPageLimit(1);
        // From and to are both 0, so the cursor stays put and the boy button is selected.
        moveCursor(0);
    }

    public void setChecked(boolean bo) {
        checked = bo;
    }

    @Override
    public void onClick(View v) {
        int view = v.getId();
        switch (view) {
        case R.id.bt_back:
            onBackPressed();
            break;
        case R.id.bt_label_boy:
            viewPager.setCurrentItem(0);
            break;
        case R.id.bt_label_girl:
            viewPager.setCurrentItem(1);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    /**
     * 平滑移动下边框 。
     */
    private void moveCursor(int currentPos) {
        // Example: on a 1080px screen cursorWidth is 540, so moving from page 0 to 1 animates from
        // 0 to 540.
        float fromXDelta = cursorWidth * (currentPosition - startPosition);
        float toXDelta = cursorWidth * (currentPos - startPosition);
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        // Updated before the animation starts so the next call begins from this page.
        currentPosition = currentPos;
        // fillAfter keeps the cursor drawn at its end position after the animation.
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
        boyButton.setSelected(currentPos == 0);
        girlButton.setSelected(currentPos == 1);
    }

    /**
     * 初始化平滑切换下边框
     */
    private void initCursor() {
        cursor = (ImageView) findViewById(R.id.recharge_consumer_cursor);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        Bitmap loopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
        // Scaled to half the screen width while keeping the drawable's own height.
        loopBitmap = BitmapUtil.scaleBitmap(loopBitmap, screenW / 2, loopBitmap.getHeight());
        cursorWidth = loopBitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postTranslate(startPosition * (screenW / 2), 0);
        cursor.setImageMatrix(matrix);
        cursor.setImageBitmap(loopBitmap);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pageid) {
            // ViewPager calls this both for swipes and when setCurrentItem changes the page, so
            // button clicks also move the cursor.
            moveCursor(pageid);
        }
    }

}
