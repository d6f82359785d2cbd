/*
 * Runs a paged book search and returns the book the user taps to the calling screen. A keyword
 * typed into the input starts a background SearchKeyTask that is handed the handler; message code
 * 1002 appends a page to searchResults, and code 1000 replaces the hot keywords. The list and
 * footer are then redrawn from that shared list. Reaching the list's end after a scroll-state
 * change requests the next page. The loading and canLoadMore flags keep requests from overlapping.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.KeywordsFlow;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookBrief;
import unnamed.BookDetail;
import unnamed.BookSearchAdapter;
import unnamed.CommonDialog;
import unnamed.SearchHotKeyLoader;
import unnamed.SearchKeyAdapter;
import unnamed.SearchKeyDao;
import unnamed.SearchKeyItem;
import unnamed.SearchKeyTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * 图书搜索
 */
public class BookSearchActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Used when opening PlugListActivity; onActivityResult checks the same value as the literal
	 * 10001.
	 */
	public static final int REQUEST_PLUG_LIST = 10001;
	public static final int REQUEST_BOOKRACK = 10002;
	public static final int RESULT_REFRESH_BOOKRACK = 10003;
	private EditText searchInput;
	private ImageView clearButton, searchIcon;
	private ImageButton searchButton;
	private SearchHotKeyLoader keywordFetcher;
	private List<String> keywords;
	private ProgressBar progressBar;
	private Animation shakeAnimation;
	private View resultLayout,footerView;
	/**
	 * Grows with each page and is cleared only when doSearch starts a new non-empty keyword; the
	 * adapter shows this same list object.
	 */
	private List<BookBrief> searchResults = new ArrayList<BookBrief>();
	private BookSearchAdapter adapter;
	private ListView resultList;
	private SearchKeyAdapter keyAdapter;
	private SearchKeyTask searchTask;
	//上次查询的关键字
	private String keyword = "";
	//页码
	private int pageIndex = 1;
	//页面大小
	private int pageSize = 20;
	//是否正在加载
	private boolean loading;
	// set by a scroll, cleared once a further page has been requested
	private boolean canLoadMore = false;
	//查询结果的数量
	private int resultCount = 0;
	private List<SearchKeyItem> suggestions;
	private SearchKeyDao loader;
	/**
	 * Built on the thread that creates the activity, so its callback runs there. Each message
	 * re-enables the search button and hides the progress bar, whatever its code.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			searchButton.setEnabled(true);
			switch (msg.what) {
			case 1000:
				// An empty or null keyword list keeps the previous keywords.
				if (msg.obj != null && !((List<String>) msg.obj).isEmpty()) {
					keywords = (List<String>) msg.obj;
				}
				break;
			case 1002:
				// Clearing loading here is what lets onScroll ask for another page.
				loading = false;
				if (msg.obj != null && !((List<BookBrief>) msg.obj).isEmpty()) {
					for (BookBrief item : (List<BookBrief>) msg.obj) {
						// The running count is passed into every later SearchKeyTask.
						if(item.dependType == 1){
							superSearchCount ++ ;
						}
						Log.i("search", item.BookName);
					}

					searchResults.addAll((List<BookBrief>) msg.obj);
				}
				// Called even for an empty page, so the footer can switch to its "none" or "no
				// more" text.
				updateResults();
				break;
			default:
				break;
			}
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});

	private int superSearchCount = 0;
	private boolean resultsDirty;
	private CommonDialog dialog;

	/**
	 * Code 10001 only closes the dialog. Any other code opens the plugin list for a result that
	 * onActivityResult handles.
	 */
	private CommonDialog.OnDialogClickListener dialogClickListener = new CommonDialog.OnDialogClickListener() {
		
		@Override
		public void onDialogClick(int which) {
			if( which == 10001){
				dialog.dismiss();
			} else {
				dialog.dismiss();
				Intent intent = new Intent(BookSearchActivity.this,PlugListActivity.class);
				intent.putExtra("backPackageName", "com.evrotia.transcodingplugin");
				startActivityForResult(intent, REQUEST_PLUG_LIST);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		loader = new SearchKeyDao(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPagePause(this);
	}

	private void initViews() {
		TitleBar bar = TitleBar.from(this);
		bar.bindLeftBtn(this);
		bar.setTitleText(R.string.add_book);

		resultLayout = findViewById(R.id.lo_search_result);
		footerView = LayoutInflater.from(this).inflate(R.layout.item_foot_search, null);
		progressBar = bar.getRightBar();
		searchButton = (ImageButton) findViewById(R.id.ibt_book_search);
		searchInput = (EditText) findViewById(R.id.ed_book_search);
		clearButton = (ImageView) findViewById(R.id.iv_search_delete);

		resultList = (ListView) findViewById(R.id.lv_search_list);
		// Added before the adapter is set in updateResults, so the footer row always follows the
		// books.
		resultList.addFooterView(footerView);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new SearchTextWatcher());
		resultList.setOnItemClickListener(this);
		resultList.setOnScrollListener(this);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A null event comes from a soft-keyboard action; a hardware Enter searches only
				// on key-down, not again on key-up. Returning false leaves default handling in
				// place.
				if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					doSearch();
				}
				return false;
			}
		});
	}

	private static void feedKeywords(KeywordsFlow keywordsFlow,
			List<String> keywords) {
		for (int i = 0; i < keywords.size(); i++) {
			keywordsFlow.feedKeyword(keywords.get(i));
		}
	}

	/**
	 * The values are stored in fields because the worker thread reads them from there. Setting
	 * loading first blocks onScroll from starting a second request.
	 */
	private void startSearch(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		// The search type is "1" when the transcoding plugin is installed, otherwise "0".
		if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
			runSearch("1");
		} else {
			runSearch("0");
		}
	}

	/**
	 * Starts a new thread per request. The task reads keyword, paging and superSearchCount when
	 * the thread runs, not when it is started.
	 */
	private void runSearch(final String searchType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				searchTask = new SearchKeyTask(handler, pageIndex, pageSize,
						keyword, searchType,superSearchCount);
				searchTask.runSearch();
			}
		}).start();
	}

	/**
	 * resultCount holds the list size from the previous update, so an unchanged size means the
	 * last page added nothing. For example, a 20-row first page moves resultCount from 0 to 20; an
	 * empty second page leaves 20 == 20, and the footer shows "no more". An empty first search
	 * gives 0 == 0 and shows "none".
	 */
	private void updateResults() {
		if (adapter == null) {
			adapter = new BookSearchAdapter(BookSearchActivity.this,
					searchResults);
			resultList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		resultLayout.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);
		if (resultCount == searchResults.size()) { // 无更多查询结果
			if (resultCount == 0) {
				((TextView) footerView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_none);
			} else {
				((TextView) footerView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_no_more);
			}
			resultList.setFooterDividersEnabled(false);
		} else {
			resultCount = searchResults.size();
		}

		// A short first page, such as 7 of 20, means there are no further pages, so the footer is
		// hidden. The super-search icon depends on whether the plugin is installed.
		if (resultCount > 0 && resultCount < pageSize) {
			footerView.setVisibility(View.GONE);
			if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
				((ImageView) footerView.findViewById(R.id.iv_super_search)).setVisibility(View.GONE);
				((TextView) footerView.findViewById(R.id.tv_foot_tips))
				.setText(R.string.book_search_no_more);
				footerView.setClickable(false);
			} else {
				((ImageView) footerView.findViewById(R.id.iv_super_search)).setVisibility(View.VISIBLE);
				
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		}
	}
	
	/**
	 * resultCount is reset before any check, so the next updateResults compares against zero.
	 */
	private void doSearch() {
		resultCount = 0;
		keyword = searchInput.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			searchResults.clear();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// A new keyword always restarts at page 1 with the current page size.
			startSearch(1, pageSize);
		} else {
			// shakeAnimation is only read here; while it is null, the shake is loaded again on
			// each empty search.
			if (shakeAnimation == null) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				searchInput.setAnimation(animation);
				searchInput.startAnimation(animation);
			} else {
				searchInput.startAnimation(shakeAnimation);
			}
			Toast.makeText(BookSearchActivity.this,
					getString(R.string.search_no_input), Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.iv_search_delete:
			// Emptying the text also runs SearchTextWatcher, which hides the clear button.
			searchInput.setText("");
			progressBar.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			break;
		case R.id.ibt_book_search:
			doSearch();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The adapter is released before the activity finishes.
		if (adapter != null) {
			adapter.release();
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	//加载更多
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, counting the footer, is visible. For example, firstVisibleItem
		// 11 plus 10 visible rows equals 21 total for 20 books and the footer. canLoadMore starts
		// false, so the first layout does not load page 2 by itself.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!loading && canLoadMore) {
				loading = true;
				((ImageView)footerView.findViewById(R.id.iv_super_search)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.tv_foot_tips)).setText(R.string.consumer_loading);
				progressBar.setVisibility(View.VISIBLE);
				// The pre-increment moves pageIndex forward, and startSearch stores the same value
				// again.
				startSearch(++pageIndex, pageSize);
				// A new scroll-state change is needed before the following page can load.
				canLoadMore = false;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state change sets this, including returning to idle.
		canLoadMore = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer row has no book behind it
		if (position >= searchResults.size()) {
			return;
		}
		// Only the id, name, author and cover fields are copied. They are returned as the "data"
		// extra with RESULT_OK.
		BookDetail detail = new BookDetail();
		detail.BookId = searchResults.get(position).BookId;
		detail.BookName = searchResults.get(position).BookName;
		detail.Author = searchResults.get(position).Author;
		detail.Webface = searchResults.get(position).Webface;
		Intent intent = new Intent();
		intent.putExtra("data", detail);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This request and result pair sends the user to MainActivity at index 0 and closes the
		// search.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent intent = new Intent();
			intent.setClass(BookSearchActivity.this, MainActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			finish();
		} else if (requestCode == 10001 && RESULT_OK == resultCode) {
			// After the plugin screen returns OK, the search is re-run with whatever is in the
			// input.
			onClick(searchButton);
		} else if (REQUEST_BOOKRACK == requestCode && RESULT_REFRESH_BOOKRACK == resultCode) {
    		// 通知书架界面刷新
			SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(),
					"bookrack", "refresh_bookrack",
					true);
		}
	}
	
	/**
	 * Only onTextChanged acts. It toggles the clear button and hides the result area when the text
	 * is empty and there are no results.
	 */
	class SearchTextWatcher implements TextWatcher {

		private SearchTextWatcher() {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String key = searchInput.getText().toString();
			if (TextUtils.isEmpty(key)) {
				if (searchResults.isEmpty()) {
					resultLayout.setVisibility(View.GONE);
				}
				clearButton.setVisibility(View.GONE);
			} else {
				resultsDirty = false;
				clearButton.setVisibility(View.VISIBLE);
			}
			// Runs on every edit, empty text included.
			searchButton.setEnabled(true);
		}
	}
}
