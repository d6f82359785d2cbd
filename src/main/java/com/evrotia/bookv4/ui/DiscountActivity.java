/*
 * Shows one discount zone of books in a three-column grid. The intent's "type" extra, 0 to 3,
 * picks the header image, background colour, headings, analytics page name and the coupon type
 * sent with the request. initViews calls applyTheme to set couponType before onCreate calls
 * loadDiscounts, so that order must stay. BookListLoader is created on a new thread, and its list
 * reaches handler under code 1106. The handler fills the adapter and shows the first book's date.
 * Tapping a book opens BookDetailActivity with that book.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.List;

import unnamed.BookDetail;
import unnamed.BookListLoader;
import unnamed.BoutiqueHotBookAdapter;
import unnamed.ApiPaths;
import com.bumptech.glide.Glide;
import unnamed.StatisticsAgent;

public class DiscountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headImage;
    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    private TextView dateText;
    private TextView titleText1;
    private TextView titleText2;
    private BoutiqueHotBookAdapter discountAdapter;
    /**
     * Zone index from the intent's "type" extra, 0 when the extra is absent.
     */
    private int discountType = 0;

    /**
     * Coupon value sent with the request, set from discountType in applyTheme: type 0 gives 2, 1
     * gives 1, 2 gives 5 and 3 gives 3; other types leave it 0.
     */
    private int couponType;

    /**
     * Null until the first non-empty result arrives, so the adapter is first created with a null
     * list.
     */
    private List<BookDetail> discountBooks = null;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (DiscountActivity.this != null) {
                if (msg.what == 1106) {
                    // A null or empty result leaves the grid and date as they were.
                    if (null != msg.obj && !((List<BookDetail>) msg.obj).isEmpty()) {
                        discountBooks = (List<BookDetail>) msg.obj;
                        discountAdapter.setItems(discountBooks);
                        if (null != discountBooks & discountBooks.size() > 0) {
                            BookDetail book = discountBooks.get(0);
                            // The date tip uses only the first book's Time.
                            dateText.setText(getString(R.string.discount_date_tip, book.Time));
                        }
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);

        initViews();
        loadDiscounts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name follows the zone type; types outside 0 to 3 start no page, and onPause
        // ends the same name.
        switch (discountType) {
            case 0:
                StatisticsAgent.onPageStart("2Cents");
                break;

            case 1:
                StatisticsAgent.onPageStart("1Cent");
                break;

            case 2:
                StatisticsAgent.onPageStart("5Yuan");
                break;

            case 3:
                StatisticsAgent.onPageStart("3Yuan");
                break;
        }

        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (discountType) {
            case 0:
                StatisticsAgent.onPageEnd("2Cents");
                break;

            case 1:
                StatisticsAgent.onPageEnd("1Cent");
                break;

            case 2:
                StatisticsAgent.onPageEnd("5Yuan");
                break;

            case 3:
                StatisticsAgent.onPageEnd("3Yuan");
                break;
        }

        StatisticsAgent.onPause(this);
    }

    private void initViews() {
        final Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        // Read here because applyTheme and loadDiscounts both depend on it.
        discountType = intent.getIntExtra("type", 0);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(title);
        titleBar.bindLeftBtn(this);
        rootLayout = (LinearLayout) findViewById(R.id.main_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        dateText = (TextView) findViewById(R.id.date);
        titleText1 = (TextView) findViewById(R.id.title1);
        titleText2 = (TextView) findViewById(R.id.title2);
        headImage = (ImageView) findViewById(R.id.head);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3));
        discountAdapter = new BoutiqueHotBookAdapter(this, discountBooks);
        discountAdapter.setOnItemClickListener(new BoutiqueHotBookAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The event name follows the tapped grid position, not the zone; positions past 3
                // send no event.
                if (position == 0) {
                    StatisticsAgent.onEvent(DiscountActivity.this, "click_2cents");
                } else if (position == 1) {
                    StatisticsAgent.onEvent(DiscountActivity.this, "click_1cent");
                } else if (position == 2) {
                    StatisticsAgent.onEvent(DiscountActivity.this, "click_5yuan");
                } else if (position == 3) {
                    StatisticsAgent.onEvent(DiscountActivity.this, "click_3yuan");
                }
                final Intent intent = new Intent();
                intent.setClass(DiscountActivity.this, BookDetailActivity.class);
                // The book comes from discountBooks at the tapped position, so taps rely on the
                // list set by the handler.
                intent.putExtra("bookInfo", (Serializable) discountBooks.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
        recyclerView.setAdapter(discountAdapter);
        applyTheme();
    }

    private void applyTheme() {
        switch (discountType) {
            case 0:
                couponType = 2;
                // 2分钱专区
                Glide.with(this).load(R.drawable.bg_discount_1).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.qian_2));
                break;
            case 1:
                couponType = 1;
                // 1分钱专区
                Glide.with(this).load(R.drawable.bg_discount_2).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.qian_1));
                break;
            case 2:
                couponType = 5;
                // 5元专区
                Glide.with(this).load(R.drawable.bg_dis_3).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.quan_5));
                break;
            case 3:
                couponType = 3;
                // 3元专区
                Glide.with(this).load(R.drawable.bg_dis_4).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.quan_2));
                break;
            default:
                break;
        }

        // Types above 1 get the quan headings, and all other types get the qian headings.
        if (discountType > 1) {
            titleText1.setText(R.string.quan_title1);
            titleText2.setText(R.string.quan_title2);
        } else {
            titleText1.setText(R.string.qian_title1);
            titleText2.setText(R.string.qian_title2);
        }
    }

    private void loadDiscounts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the constructor is called, on a worker thread, with the couponType that
                // applyTheme set; results reach the UI only through handler.
                new BookListLoader(DiscountActivity.this, ApiPaths.DISCOUNT_BOOKS, couponType, handler);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
