/*
 * Lists discount sections from a DiscountListData that FetchProfileTask posts to handler under
 * code 289. renderSections clears the content layout, then walks the four lists in a fixed order:
 * listxs, listth, listzb, listmf. Each non-empty list adds a header image, the first book's date
 * and a three-column book grid, followed by a spacer. A null or empty list is skipped, but each
 * header image still follows the list's fixed slot, not the number of sections shown. Tapping a
 * book opens BookDetailActivity with that book.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.BoutiqueHotBookAdapter;
import unnamed.DiscountListData;
import unnamed.FetchProfileTask;
import unnamed.StatisticsAgent;

public class DiscountListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout contentLayout;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 289 is handled; a null payload still reaches renderSections, which then
            // just clears the layout.
            if (msg.what == 289) {
                DiscountListData data = (DiscountListData) msg.obj;
                renderSections(data);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_list);
        initViews();
        loadData();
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
        titleBar.setTitleText(R.string.discount_list);
        titleBar.bindLeftBtn(this);
        contentLayout = (LinearLayout) findViewById(R.id.content);
    }

    private void loadData() {
        new FetchProfileTask(this, handler).execute();
    }

    private void renderSections(DiscountListData data) {
        if (this == null) {
            return;
        }
        // Clearing first keeps a second delivery from stacking duplicate sections.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        if (null != data) {
            // This order decides which header image each list gets: index 0 to 3 in
            // renderSections.
            List<List<BookDetail>> lists = new ArrayList<List<BookDetail>>();
            lists.add(data.listxs);
            lists.add(data.listth);
            lists.add(data.listzb);
            lists.add(data.listmf);

            for (int i = 0; i < lists.size(); i++) {
                final List<BookDetail> books = lists.get(i);
                // A skipped list adds neither a section nor its spacer.
                if (null != books && books.size() > 0) {

                    // top part item
                    View view = LayoutInflater.from(this)
                            .inflate(R.layout.view_discount_list, null);
                    ImageView headImage = (ImageView) view.findViewById(R.id.head_iv);
                    TextView dateText = (TextView) view.findViewById(R.id.date);

                    // Recycler view part.
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
                    recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3));
                    BoutiqueHotBookAdapter discountAdapter = new BoutiqueHotBookAdapter(this, books);
                    recyclerView.setAdapter(discountAdapter);
                    discountAdapter.setOnItemClickListener(new BoutiqueHotBookAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The event name follows the tapped position within this grid, not the
                            // section; positions past 3 send none.
                            if (position == 0) {
                                StatisticsAgent.onEvent(DiscountListActivity.this,
                                        "click_discount_zone1");
                            } else if (position == 1) {
                                StatisticsAgent.onEvent(DiscountListActivity.this,
                                        "click_discount_zone2");
                            } else if (position == 2) {
                                StatisticsAgent.onEvent(DiscountListActivity.this,
                                        "click_discount_zone3");
                            } else if (position == 3) {
                                StatisticsAgent.onEvent(DiscountListActivity.this,
                                        "click_discount_zone4");
                            }
                            final Intent intent = new Intent();
                            intent.setClass(DiscountListActivity.this, BookDetailActivity.class);
                            intent.putExtra("bookInfo", (Serializable) books.get(position));
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        }
                    });
                    // The section date comes from the first book; the size check above ensures it
                    // exists.
                    BookDetail sample = books.get(0);
                    if (i == 0) {
                        headImage.setImageResource(R.drawable.icon_discont_title1);
                    } else if (i == 1) {
                        headImage.setImageResource(R.drawable.icon_discont_title2);
                    } else if (i == 2) {
                        headImage.setImageResource(R.drawable.icon_discont_title3);
                    } else if (i == 3) {
                        headImage.setImageResource(R.drawable.icon_discont_title4);
                    }
                    dateText.setText(getString(R.string.discount_date_tip, sample.Time));
                    contentLayout.addView(view);

                    // Add spacing.
                    TextView textView = new TextView(this);
                    // Spacer below each section, 20 pixels high.
                    textView.setBackgroundResource(R.color.login_bg);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 20);
                    contentLayout.addView(textView, params);
                }
            }
        }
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
