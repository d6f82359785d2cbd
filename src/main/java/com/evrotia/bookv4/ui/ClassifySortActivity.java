/*
 * Shows a paged list of books for one category and reloads it when the user changes the category,
 * sort or filter choice. initView reads the launching intent: type 0 builds three dropdown tabs
 * and starts with all subcategory ids joined by commas, while type 1 hides the tabs and uses the
 * single subcategory at the given position. Every load goes through loadBookList, which starts a
 * ClassifyBookLoadTask with the current filter fields and page number. Results come back as
 * message 25 to WeakActivityHandler, which replaces the list or appends to it depending on
 * isLoadMorning. Scrolling to the end raises pageNumber and switches to append mode, while each
 * tab choice resets to page 1 and replace mode.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ExpandTabView;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.view.ViewLeft;
import com.evrotia.bookv4.view.ViewMiddle;
import com.evrotia.bookv4.view.ViewRight;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.BigLabel;
import unnamed.BookDetail;
import unnamed.BoutiqueLabelTask;
import unnamed.ClassicalType;
import unnamed.ClassifyBookLoadTask;
import unnamed.FooterAdapter;
import unnamed.LoadMoreFooterHelper;
import unnamed.LoadMoreScrollListener;
import unnamed.SortBookAdapter;
import unnamed.StatisticsAgent;

public class ClassifySortActivity extends BaseFragmentActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener ,ExpandTabView.OnShowOrHideListener {

	/**
	 * 顶部三个按钮依次的内容
	 */
	private ArrayList<View> tabArrays = new ArrayList<View>();
	private ViewMiddle viewMiddle;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private ExpandTabView expandTabView;

	/**
	 * 书本列表项
	 */
	private List<BookDetail> data;
	/**
	 * Wraps data for display; setItems is called with the same data list after every change to it.
	 */
	private SortBookAdapter adapter;
    private RecyclerView recyclerView;
	private View footerView;
    /**
     * Set on the RecyclerView in place of adapter, so adapter's rows are shown through this
     * wrapper.
     */
    private FooterAdapter wrapperAdapter = null;

	private View line;
    private TextView emptyView;

	private ClassifyBookLoadTask bookLoadTask;
	/**
	 * A returned page shorter than this is taken as the last page by the handler.
	 */
	private int pageSize = 15;
	private String sortParams;// 排序参数
	/**
	 * Starts at 1, is reset to 1 on every tab choice and is raised by one for each next-page load.
	 */
	private int pageNumber = 1;
	private String rangeParams;// 字数范围参数
	private String chargeParams;// 向費用類型參數
	private int type;// 分類的種類，若是大分類type为0
	private int pos;// 點擊的是小分類的哪個item
	private BigLabel classify;// 大分類
	private String b_classify_id;// 傳遞給大分類的id,stypeIds
	private String b_classify_vipId;// 傳遞給大分類的vipid，ftypeId
	
	private TextView footerMoreText;
	private AVLoadingIndicatorView footerProgress;
	/**
	 * Set true when a load starts and cleared only by the handler when a non-empty page arrives,
	 * so after an empty page no further next page is requested.
	 */
	private boolean isLoading;
	private boolean isScrolling;// 是否已经开始滑动
	/**
	 * False means the next result replaces data; true means it is appended to the end.
	 */
	private boolean isLoadMorning;// 是否正在加载更多

	/**
	 * Created in onCreate before initView, because initView's first loadBookList hands it to the
	 * task.
	 */
	private WeakActivityHandler handler;
	private BoutiqueLabelTask boutiqueLabelTask;

	// 判断加载成功失败
	private boolean isLoadFlag;

	/**
	 * Created on the main thread, so handleMessage runs there; messages are dropped once the
	 * weakly held activity is gone.
	 */
	class WeakActivityHandler extends Handler {
		WeakReference<Activity> ref;

		WeakActivityHandler(Activity activity) {
			ref = new WeakReference<Activity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Activity activity = ref.get();
			if (activity != null) {
				// Only message 25 with a non-null obj is handled, and obj is cast to a list of
				// BookDetail.
				if (msg.what == 25
						&& msg.obj != null) {
					List<BookDetail> list = (List<BookDetail>) msg.obj;
					if (list != null && list.size() > 0) {
						// Replace mode clears the old rows first so a new sort or filter does not
						// mix with earlier results.
						if (!isLoadMorning) {
							data.clear();
							data.addAll(0, list);
							adapter.setItems(data);
						} else { // 更新数据
							data.addAll(data.size(), list);
							adapter.setItems(data);
						}
						// For example a page of 9 books with pageSize 15 hides the spinner and
						// shows the full text; a page of exactly 15 leaves the footer as it is.
						if (list.size() < pageSize) {
							footerProgress.setVisibility(View.GONE);
							footerMoreText.setText(R.string.load_full);
						}
						isLoading = false;

						emptyView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
					} else {
						// An empty result on the first page swaps the list for the empty view; on
						// a later page only the footer changes.
						if (!isLoadMorning) {// 初次加载即失败
							emptyView.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
						}
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(R.string.load_full);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_sort);
		handler = new WeakActivityHandler(this);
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

		// 有两种调用本页面的方式，一种是通过type=0的大分类调用标签列表，一种type=1的小分類直接调用列表
		type = getIntent().getIntExtra("type", 0);
		// Index into classify.Stype, read only when type is 1.
		pos = getIntent().getIntExtra("position", 0);
		classify = (BigLabel) getIntent().getSerializableExtra("data");// 大分类或小分类的类型

		data = new ArrayList<BookDetail>();

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
		line = (View) findViewById(R.id.line);

		// Inflated without a parent, so its layout params are set by hand below.
		footerView = LayoutInflater.from(this).inflate(
                R.layout.item_pull_footer, null);
        LinearLayout.LayoutParams footerLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(footerLp);
        footerMoreText = (TextView) footerView
                .findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView
                .findViewById(R.id.listview_foot_progress);
        emptyView = (TextView) findViewById(R.id.empty_view);

		adapter = new SortBookAdapter(this, data);
        wrapperAdapter = new FooterAdapter(adapter);
		recyclerView.setAdapter(wrapperAdapter);
		recyclerView.setOnScrollListener(loadMoreListener);//rcl的加载监听
        adapter.setItemClickListener(new SortBookAdapter.SortBookItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes data directly, so it must match the adapter's row order.
                if (data != null && data.size() > 0) {
                    StatisticsAgent.onEvent(ClassifySortActivity.this, "click_total_classifybooklist_book");
                    Intent intent = new Intent(ClassifySortActivity.this, BookDetailActivity.class);
                    intent.putExtra("bookInfo", data.get(position));
                    startActivityForResult(intent, 32021);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            }
        });

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);

		if (type == 0) {// 通过大分类标签调用
			viewMiddle = new ViewMiddle(this);
			viewLeft = new ViewLeft(this, classify);
			viewRight = new ViewRight(this);
			tabArrays.add(viewLeft);
			tabArrays.add(viewMiddle);
			tabArrays.add(viewRight);
			ArrayList<String> mTextArrays = new ArrayList<String>();
			mTextArrays.add("分类");
			mTextArrays.add("排序");
			mTextArrays.add("筛选");
			expandTabView.setValue(mTextArrays, tabArrays);

			// Also sets b_classify_vipId as a side effect of changeTypeData.
			b_classify_id = changeTypeData();// 合并stypeIds

			setListenerForViews();

            titleBar.setTitleText(classify.FtypeName);

		} else if (type == 1) {// 通过小分类直接调用
			expandTabView.setVisibility(View.GONE);
			this.b_classify_vipId = classify.FtypeId;
			// pos must be a valid index into classify.Stype.
			this.b_classify_id = classify.Stype.get(pos).StypeId;

            titleBar.setTitleText(classify.Stype.get(pos).StypeName);

		}

		// The first load runs with sort, range and charge params still null.
		loadBookList();// 加载book list
	}

	/**
	 * Joins every StypeId with a comma and strips the trailing one, e.g. ids 3 and 7 give "3,7,"
	 * then "3,7".
	 */
	private String changeTypeData() {// 転換大分類的ID
		StringBuffer sb = new StringBuffer();
		String stypeIds = null;
		if (classify != null) {
			List<ClassicalType> list = classify.Stype;
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i).StypeId + ",");
			}
			stypeIds = sb.toString();
			b_classify_vipId = classify.FtypeId;
		}
		return stypeIds.substring(0, stypeIds.length() - 1);
	}

	/**
	 * Runs the label task on a new thread, passing the handler, the current isLoadFlag and page
	 * and size as strings.
	 */
	private void loadBoutiqueLabel(final String type_id, final int page,
                                   final int pageSize) {
		isLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boutiqueLabelTask = new BoutiqueLabelTask(
						getApplicationContext(), handler, isLoadFlag);
				boutiqueLabelTask.loadBoutiqueLabels(type_id, page + "",
                        pageSize + "");
			}
		}).start();
	}

	/**
	 * 加载数据
	 */
	private void loadBookList() {// 加载數據
		// Set before the task starts so scroll callbacks cannot start a second load meanwhile.
		isLoading = true;
		bookLoadTask = new ClassifyBookLoadTask(this, handler,
				b_classify_vipId, b_classify_id, chargeParams, sortParams,
				rangeParams, pageNumber, pageSize);
		bookLoadTask.execute();
	}

	private void setListenerForViews() {
		// Sort tab: positions 0 to 3 map to server sort keys; any other position keeps the
		// previous sortParams.
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(int position) {
				expandTabView.onPressBack();
				switch (position) {
				case 0:
					sortParams = "vipUpdate";
					break;
				case 1:
					sortParams = "webmonthhit";
					break;
				case 2:
					sortParams = "wordsum";
					break;
				case 3:
					sortParams = "weballcollect";
					break;
				}
				StatisticsAgent.onEventValue(ClassifySortActivity.this,"classify_sort",sortParams);
				isLoadMorning = false;
				pageNumber = 1;
				loadBookList();
			}
		});

		// Category tab: the chosen ids string replaces b_classify_id and the list reloads from
		// page 1.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String stypeIds) {

				expandTabView.onPressBack();
				isLoadMorning = false;
				pageNumber = 1;
				b_classify_id = stypeIds;
				loadBookList();
			}
		});

		// Filter tab: typePosition 0 clears the charge filter and 1 or 2 send that digit;
		// rangePosition 0 clears the word range and 1 to 5 pick a bracket.
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(int typePosition, int rangePosition) {
				expandTabView.onPressBack();
				switch (typePosition) {
				case 0:
					chargeParams = "";
					break;
				case 1:
					chargeParams = "1";
					break;
				case 2:
					chargeParams = "2";
					break;
				}

				switch (rangePosition) {
				case 0:
					rangeParams = "";
					break;
				case 1:
					rangeParams = "0-20";
					break;
				case 2:
					rangeParams = "20-50";
					break;
				case 3:
					rangeParams = "50-100";
					break;
				case 4:
					rangeParams = "100-200";
					break;
				case 5:
					rangeParams = "200-1000";
					break;
				}
				// The statistics value is rangePosition followed by chargeParams, e.g. range 2
				// with type 1 gives "21".
				StatisticsAgent.onEventValue(ClassifySortActivity.this,"classify_filter",rangePosition+chargeParams);
				isLoadMorning = false;
				pageNumber = 1;
				loadBookList();
			}
		});

	}

	/**
	 * Only closes the open tab; both arguments are ignored.
	 */
	private void collapseTabs(View tab, String text) {
		expandTabView.onPressBack();
	}

	/**
	 * Compares by identity and returns -1 when the view is not one of the tabs.
	 */
	private int indexOfTab(View tab) {
		for (int i = 0; i < tabArrays.size(); i++) {
			if (tabArrays.get(i) == tab)
				return i;
		}
		return -1;
	}

	@Override
	public void onClick(View arg0) {
		// Only the back button is handled; the title bar's left button was bound to this listener
		// in initView.
		switch (arg0.getId()) {
		case R.id.bt_back:// 返回
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same navigation as the adapter's item click listener set in initView.
		if(data!=null && data.size()>0){
			StatisticsAgent.onEvent(this, "click_total_classifybooklist_book");
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("bookInfo", data.get(position));
			startActivityForResult(intent, 32021);
	        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state change, idle included, marks that scrolling has begun.
		isScrolling = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible item is the last item; loadBookList runs before pageNumber
		// is raised, so that request carries the current page number.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& !isLoading && isScrolling) {// 当正在加载的时候不再重复加载
			isLoading = true;
			footerProgress.setVisibility(View.VISIBLE);
			loadBookList();
			pageNumber++;
			isLoadMorning = true;
			isScrolling = false;
		}

	}

	@Override
	public void onBackPressed() {
		// The activity finishes with a slide-out animation only when expandTabView.onPressBack
		// returns false.
		if (!expandTabView.onPressBack()) {
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}

	}

	@Override
	public void onShow(boolean isShow) {
		if(isShow){
			line.setVisibility(View.VISIBLE);
		}else{
			line.setVisibility(View.GONE);
		}
	}

    /**
     * pageNumber is raised before loadBookList here, so from page 1 the request asks for page 2;
     * the footer state is updated whether or not a load starts.
     */
    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener(){

        @Override
        public void onLoadNextPage(View view, int pageFlag) {
            super.onLoadNextPage(view, pageFlag);
            if (!isLoading) {
                LoadMoreFooterHelper.setFooterViewState(ClassifySortActivity.this,
                        recyclerView, 10, footerView);
                isLoading = true;
                footerProgress.setVisibility(View.VISIBLE);
                pageNumber++;
                loadBookList();
                isLoadMorning = true;
                isScrolling = false;
            }else{
                LoadMoreFooterHelper.setFooterViewState(ClassifySortActivity.this,
                        recyclerView, 10, footerView);
            }
        }
    };
}
