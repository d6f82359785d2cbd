/*
 * Shows a list of month areas, each with its own book grid, or an empty panel whose button opens
 * MonthAreaActivity. onCreate runs initViews, which finds the layouts and then calls loadData.
 * loadData starts a BookListTask with this activity's handler, and the handler expects the result
 * back as message 305. The handler sends a non-empty list to addMonthAreaViews and sends null or
 * an empty list to the empty panel. A tap on a book first asks BookHistory for its reading record,
 * then opens the reader chosen by the saved effect style.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AreaBooks;
import unnamed.AreaInfo;
import unnamed.BookDetail;
import unnamed.BookGridAdapter;
import unnamed.BookItem;
import unnamed.BookListTask;
import unnamed.BookHistory;
import unnamed.DisplayHelper;
import com.bumptech.glide.Glide;
import unnamed.ReadRecord;
import unnamed.StatisticsAgent;

public class MyMonthAreaActivity extends BaseActivity implements
		View.OnClickListener {

	private BookListTask loadTask;

	private LinearLayout bookListLayout;
	private LinearLayout emptyLayout;

	/**
	 * Only message code 305 is handled and any other code is ignored; returning false lets
	 * Handler's default handleMessage run afterwards.
	 */
	private Handler handler = (new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// result of the month area list task
			case 305:
				if (msg.obj != null) {
					// The cast is unchecked, so the task must put a List of AreaBooks in obj; a
					// null obj shows the empty panel.
					List<AreaBooks> result = (List<AreaBooks>) msg.obj;
					showMonthAreas(result);
				} else {
					showEmptyState();
				}
				break;
			}
			return false;
		}
	}));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_month);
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
		TitleBar titlebar = TitleBar.from(this);
		titlebar.setTitleText(R.string.my_mouth);
		titlebar.bindLeftBtn(this);
		bookListLayout = (LinearLayout) findViewById(R.id.book_list_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		View noAreaTView = findViewById(R.id.no_add);
		noAreaTView.setOnClickListener(this);
		// The load starts last because the handler touches bookListLayout and emptyLayout, which
		// must already be assigned.
		loadData();
	}

	private void loadData() {
		loadTask = new BookListTask(this, handler);
		loadTask.execute();
	}

	private void showMonthAreas(List<AreaBooks> monthAreas) {
		// An empty list counts the same as null and shows the empty panel.
		if (monthAreas != null && monthAreas.size() > 0) {
			addMonthAreaViews(monthAreas);
			bookListLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			showEmptyState();
		}
	}

	private void showEmptyState() {
		bookListLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Views are appended to whatever bookListLayout already holds; nothing here removes earlier
	 * ones.
	 */
	private void addMonthAreaViews(List<AreaBooks> monthAreas) {
		for (int i = 0; i < monthAreas.size(); i++) {
			AreaBooks monthAreaInfo = monthAreas.get(i);
			List<BookItem> booklist = monthAreaInfo.booklist;

			// The grid adapter and the click listener share this list, so a grid position is also
			// an index into details; a null booklist gives an empty grid.
			final List<BookDetail> details = new ArrayList<BookDetail>();
			AreaInfo area = monthAreaInfo.area;
			if (booklist != null) {
				for (int j = 0; j < booklist.size(); j++) {
					BookItem item = booklist.get(j);
					BookDetail detail = new BookDetail();
					detail.BookId = item.book_id;
					detail.BookName = item.book_name;
					detail.Webface = item.imgUrl;
					details.add(detail);
				}
			}
			View areaView = LayoutInflater.from(this).inflate(
					R.layout.my_month_item, null);
			TextView areaTitle1 = (TextView) areaView.findViewById(R.id.title1);
			TextView areaPrice1 = (TextView) areaView.findViewById(R.id.price1);
			TextView areaDetail1 = (TextView) areaView
					.findViewById(R.id.detail1);
			ImageView areaCover = (ImageView) areaView
					.findViewById(R.id.iv_book);

			BookGridAdapter bookGridAdapter = new BookGridAdapter(this, details);
			DollGridView bookList = (DollGridView) areaView
					.findViewById(R.id.gr_bookself);
			bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The style is read on each tap, with "0" as the default when nothing is
					// saved.
					final String effectstyle = DisplayHelper.getInstance(
							MyMonthAreaActivity.this)
							.getString("rdreadspecialeffects", "0");
					// The reader opens only when BookHistory posts to this callback; msg.obj is
					// read as a ReadRecord that may be null.
					BookHistory bh = new BookHistory(new Handler(
							new Handler.Callback() {

								@Override
								public boolean handleMessage(Message msg) {
									StatisticsAgent
											.onEvent(MyMonthAreaActivity.this,
													"click_total_bookshelf_book");
									BookDetail book = details.get(position);
									ReadRecord bookhistory = (ReadRecord) msg.obj;

									Intent intent = new Intent();
									intent.putExtra("bookInfo",
											book);
									intent.putExtra("from",
											"bookself");
									// A missing record or a menu_id of 0 starts at menu 1, and a
									// record with menu_id 7 keeps 7.
									intent.putExtra(
											"menuid",
											(bookhistory == null || bookhistory.menu_id == 0) ? 1
													: bookhistory.menu_id);
									// Continue-reading is 1 only when menu_id is at least 1, so a
									// negative menu_id passes through as menuid but gives
									// continueread 0.
									intent.putExtra(
											"continueread",
											(bookhistory == null || bookhistory.menu_id < 1) ? 0
													: 1);

									// effect styles "0" and "2" use the paged reader
									if (effectstyle.equals("0")
											|| effectstyle.equals("2")) {
										intent.setClass(
												MyMonthAreaActivity.this,
												BookReadActivity.class);
									} else {
										// Any other style value, for example "1", opens the
										// vertical reader.
										intent.setClass(
												MyMonthAreaActivity.this,
												BookReadVerticalActivity.class);
									}
									startActivity(intent);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.alpha_out);
									return false;
								}
							}), details.get(position).BookId);
					bh.sendHistoryByBookId();
				}
			});
			bookList.setAdapter(bookGridAdapter);

			// A null area leaves the inflated item's default text and image; an is_overdue value
			// other than 0 or 1 keeps the layout's text color.
			if (area != null) {
				if (area.is_overdue == 0) {
					areaDetail1.setTextColor(getResources().getColor(
							R.color.color_title_bar));
				} else if (area.is_overdue == 1) {
					areaDetail1.setTextColor(getResources().getColor(
							R.color._666666));
				}
				areaTitle1.setText(area.title);
				areaPrice1.setText(area.price);
				areaDetail1.setText(area.order_end_time);
				Glide.with(this)
						.load(area.wap_pic).centerCrop()
						.placeholder(R.drawable.img_default)
						.error(R.drawable.img_default_failed).into(areaCover);
			}
			bookListLayout.addView(areaView);
			TextView dim_line = new TextView(this);
			dim_line.setBackgroundResource(R.color.login_bg);
			// The divider's height of 20 is given in pixels, because LayoutParams does not scale
			// by screen density.
			LinearLayout.LayoutParams dim_par = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 20);
			bookListLayout.addView(dim_line, dim_par);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.no_add:
			// The empty panel's button is the only way this screen opens MonthAreaActivity.
			Intent noaddintent = new Intent(this, MonthAreaActivity.class);
			startActivity(noaddintent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The exit animation is set after finish, and it reverses the push_left_in transition used
		// when screens are opened from here.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
