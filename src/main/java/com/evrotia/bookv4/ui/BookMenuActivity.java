/*
 * Hosts a three-tab pager for one book: table of contents, bookmarks and notes fragments, each
 * given the launching intent's extras as arguments. Tab buttons and swipes both end in
 * moveIndicator, which marks the selected button and slides a bar one third of the screen wide
 * under it, starting from currentPage. The refresh button reloads the chapter list for bookId
 * through ChapterListTask. When dataHandler receives that result, it tells the contents fragment
 * to request its data again.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentBookLabel;
import com.evrotia.bookv4.widget.FragmentBookMenu;
import com.evrotia.bookv4.widget.FragmentBookNote;

import java.util.ArrayList;

import unnamed.BitmapUtil;
import unnamed.ChapterListTask;
import unnamed.FragmentListPagerAdapter;
import unnamed.StatisticsAgent;

/**
 * 阅读目录界面
 */
public class BookMenuActivity extends BaseFragmentActivity implements View.OnClickListener, FragmentBookMenu.RefreshListener {

    private ViewPager viewPager;
    private Button menuButton;
    private Button labelButton;
    private Button noteButton;
    private FragmentBookMenu menuFragment;
    private FragmentBookLabel labelFragment;
    private FragmentBookNote noteFragment;
    /**
     * Insertion order fixes the page indices (0 contents, 1 bookmarks, 2 notes) that onClick and
     * moveIndicator rely on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentListPagerAdapter pagerAdapter;
    private ImageView indicatorView;
    /**
     * Page the indicator currently sits under; moveIndicator reads it as the animation start
     * before overwriting it.
     */
    private int currentPage = 0;
    private int indicatorOffset = 0;
    /**
     * Width of the scaled indicator bitmap, one third of the screen width, used as the distance
     * between tab positions.
     */
    private int tabWidth;

    public static final int REQUEST_LABEL_EDIT = 1002; //书签编辑
    public static final int REQUEST_MENU_EDIT = 1003; //目录编辑

    private int bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_menu_label);
        // Stays 0 when the extra is absent, and refreshData then starts no task.
        this.bookId = getIntent().getIntExtra("bookId", 0);
        // 返回
        View backView = (View) this.findViewById(R.id.bt_back);
        //刷新
        View refreshView = (View) this.findViewById(R.id.refresh);

        viewPager = (ViewPager) this.findViewById(R.id.menu_viewPager);
        menuButton = (Button) this.findViewById(R.id.bt_menu);
        labelButton = (Button) this.findViewById(R.id.bt_label);
        noteButton = (Button) this.findViewById(R.id.bt_note);
        menuButton.setOnClickListener(this);
        labelButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        menuFragment = new FragmentBookMenu();
        menuFragment.setArguments(getIntent().getExtras());
        fragments.add(menuFragment);
        labelFragment = new FragmentBookLabel();
        labelFragment.setArguments(getIntent().getExtras());
        fragments.add(labelFragment);
        noteFragment = new FragmentBookNote();
        noteFragment.setArguments(getIntent().getExtras());
        fragments.add(noteFragment);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // A limit of 2 keeps both other pages alive beside the current one, so all three fragments
        // stay created while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        // initIndicator must run first because moveIndicator needs tabWidth and indicatorView;
        // moveIndicator(0) then selects the first button with a zero-length slide.
        initIndicator();
        moveIndicator(0);
        //设置监听
        backView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        StatisticsAgent.setReportEnabled(false);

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


    /**
     * 初始化titleBar下面的位图
     */
    private void initIndicator() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        indicatorView  = (ImageView) findViewById(R.id.iv_book_menu_navi);
        //动态设置indicatorView的高宽
        Bitmap indicator = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
        // Stretches the bar to one tab's width while keeping its height; for example, a 1080-pixel
        // screen gives a 360-pixel bar.
        indicator = BitmapUtil.scaleBitmap(indicator, screenW / 3, indicator.getHeight());
        tabWidth = indicator.getWidth();
        Matrix matrix = new Matrix();
        matrix.postTranslate(indicatorOffset * (screenW / 3), 0);
        indicatorView.setImageMatrix(matrix);
        indicatorView.setImageBitmap(indicator);
    }

    /**
     * 移动指示器位图
     */
    private void moveIndicator(int currentIndex) {
        // Both ends are measured from the first tab; for example, with tabWidth 360, going from
        // page 0 to page 2 animates from 0 to 720.
        float currentDp = tabWidth * (currentPage - indicatorOffset);
        float nextDp = tabWidth * (currentIndex - indicatorOffset);
        //状态改变
        menuButton.setSelected(currentIndex == 0);
        labelButton.setSelected(currentIndex == 1);
        noteButton.setSelected(currentIndex == 2);
        TranslateAnimation animation = new TranslateAnimation(currentDp, nextDp, 0, 0);
        // Updated only after currentDp has been computed from the old page, so the next move
        // starts where this one ends.
        currentPage = currentIndex;
        // The animation does not move the view itself, so fillAfter is what keeps the bar at its
        // end position.
        animation.setFillAfter(true);
        animation.setDuration(300);
        indicatorView.startAnimation(animation);
    }

    /**
     * 刷新目录
     */
    private void refreshData() {
        if (bookId != 0) {
            new ChapterListTask(this, bookId, dataHandler).execute();
        }
    }

    /**
     * 数据下载
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4385: // chapter list loaded
                    // Reloads the contents fragment only when the chapter task returned a non-null
                    // result.
                    if (msg.obj != null && menuFragment != null) {
                        menuFragment.requestData(true);
                    }
                    break;
            }
            return false;
        }
    });

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Swipes and tab-button taps both arrive here, so indicator and button state follow
            // the visible page.
            moveIndicator(arg0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition is set right after finish so the exit uses these animations.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_menu:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bt_label:
                viewPager.setCurrentItem(1);
                break;
            case R.id.bt_note:
                viewPager.setCurrentItem(2);
                break;
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.refresh:
                refreshData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only contents-edit results are forwarded to the contents fragment; other request codes
        // go no further than the superclass.
        if (requestCode == REQUEST_MENU_EDIT) {
            menuFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefreshProgress() {

    }

}
