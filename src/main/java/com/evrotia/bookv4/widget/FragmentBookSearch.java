/*
 * Runs a book search screen. showData builds the views, loads hot keywords on a background thread,
 * and starts a background sync of cached suggestion keys when the DAO reports them expired. Typing
 * shows suggestions from the local cache. Picking a hot keyword or suggestion, or pressing search,
 * clears the results and calls requestSearch, which runs SearchKeyTask on a new thread. The
 * handler treats message 1000 as a hot-key list and 1002 as one page of results, appending it to
 * searchList. Scrolling to the end requests the next page, and tapping a result opens one of two
 * detail screens whose results come back through onActivityResult.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.PlugListActivity;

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
import unnamed.SearchKeySyncTask;
import unnamed.SearchKeyTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * Implements the click, scroll and item-click listeners itself, so the search button, the delete
 * icon, result-list scrolling and result taps all land in methods of this class.
 */
public class FragmentBookSearch extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Holds every page received for the current keyword and is the same list given to
	 * BookSearchAdapter, so appending and calling notifyDataSetChanged is enough to show a new
	 * page; it is cleared before each page-1 search.
	 */
	private List<BookBrief> searchList = new ArrayList<BookBrief>();
	/**
	 * Keyword read by the search thread; each search entry point sets it before calling
	 * requestSearch.
	 */
	private String keyname = "";
	private ListView searchLv;
	private View footView;
	private Activity activity;
	private BookSearchAdapter searchAdapter;
	private EditText searchEd;
	private ImageButton searchIbt;
	private ListView quickKeyLv;
	private KeywordsFlow keywordsFlow;
	private List<String> hotkeys;
	private SearchHotKeyLoader bookSearchHotKeyUtil;
	private SearchKeyTask searchUtil;
	private SearchKeyDao searchKeyDaoUtil;
	private ImageView deleteInputIv;
	private SearchKeyAdapter searchKeyAdapter;
	private List<SearchKeyItem> searchKeyList;

	private volatile int count;
	private int PAGE_SIZE = 20;
	/**
	 * One-based page sent to SearchKeyTask; onScroll increments it and each new search resets it
	 * to 1.
	 */
	private int pageNow = 1;// 搜索结果页面
	/**
	 * Size of searchList at the previous refreshSearh, compared against the new size to tell
	 * whether the last page added anything; reset to 0 whenever a new search starts.
	 */
	private int currentTotal = 0;
	/**
	 * True from requestSearch until a 1002 message arrives, so onScroll cannot ask for a page
	 * while one is in flight.
	 */
	private boolean loading;
	/**
	 * Set by onScrollStateChanged and cleared after a page request, so reaching the list end only
	 * loads more after a real scroll, not merely when the list lays out.
	 */
	private boolean stateChanged = false;
	/**
	 * Set when a hot keyword fills the box, so the text watcher skips the suggestion list for that
	 * one change and then clears the flag.
	 */
	private boolean isClickHot;
	/**
	 * 软键盘输入错误的提示动画
	 */
	private Animation animation;
	/**
	 * 下载转码插件
	 */
	public static final int DOWNLOAD_TRANSCODING = 10001;
	/**
	 * 打开转码书籍详情
	 */
	public static final int REQUEST_TRANSCODE_ADD_BOOK = 10002;
	/**
	 * 转码书籍加入书架成功
	 */
	public static final int REQUEST_TRANSCODE_ADD_BOOK_SUCCESS = 10003;
	/**
	 * Counts results with dependType 1 over all received pages and is passed to every new
	 * SearchKeyTask.
	 */
	private int transCodingCount = 0;

	private View mainView = null;

	private View resultView;
	private View keyWordView;

	private CommonDialog dialog;

	/**
	 * A DOWNLOAD_TRANSCODING click only dismisses. Any other click opens PlugListActivity through
	 * the target fragment under request code DOWNLOAD_TRANSCODING, so the result is delivered
	 * there.
	 */
	private CommonDialog.OnDialogClickListener dialogClickListener = new CommonDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int click) {
			if (click == DOWNLOAD_TRANSCODING) {
				dialog.dismiss();
			} else {
				dialog.dismiss();
				Intent intent = new Intent(activity, PlugListActivity.class);
				intent.putExtra("backPackageName", "com.evrotia.transcodingplugin");
				getTargetFragment().startActivityForResult(intent, DOWNLOAD_TRANSCODING);
			}

		}
	};

	/**
	 * Re-enables the search button first, because onClick disables it while a search starts. An
	 * empty or null hot-key list leaves the current keywords unchanged. setContentShown(true) runs
	 * for every message and reveals the content hidden in showData. Returning false lets
	 * Handler.handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			searchIbt.setEnabled(true);
			switch (msg.what) {
			case 1000:
				// 获取热搜词
				if (msg.obj != null) {
					if (!((List<String>) msg.obj).isEmpty()) {
						hotkeys = (List<String>) msg.obj;
						refreshHotKey();

					}
				}
				count++;
				break;
			case 1002:
				loading = false;
				if (msg.obj != null) {
					if (!((List<BookBrief>) msg.obj).isEmpty()) {
						for (BookBrief brief : (List<BookBrief>) msg.obj) {
							if (brief.dependType == 1) {
								transCodingCount++;
							}
							Log.i("search", brief.BookName);
						}
						searchList.addAll((List<BookBrief>) msg.obj);

					}
				}
				refreshSearh();
				count++;
				break;

			}
			setContentShown(true);
			return false;
		}

	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so activity is already set when the DAO is built.
		searchKeyDaoUtil = new SearchKeyDao(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Only inflates the layout; the view returned is BaseFragment's, and mainView is handed to
		// setContentView in onViewCreated.
		mainView = inflater.inflate(R.layout.book_search_new, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("bottomSearch");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("bottomSearch");
	}

	private void initUI() {
		resultView = mainView.findViewById(R.id.lo_search_result);
		keyWordView = mainView.findViewById(R.id.lo_search_hotkey);
		// Built and run from showData; the footer is added before any adapter is set, which
		// ListView needs on older platform versions.
		footView = LayoutInflater.from(activity).inflate(
				R.layout.item_foot_search, null);

		searchIbt = (ImageButton) mainView.findViewById(R.id.ibt_book_search);
		searchEd = (EditText) mainView.findViewById(R.id.ed_book_search);
		keywordsFlow = (KeywordsFlow) mainView.findViewById(R.id.lo_keywords);
		deleteInputIv = (ImageView) mainView.findViewById(R.id.iv_search_delete);
		searchLv = (ListView) mainView.findViewById(R.id.lv_search_list);
		quickKeyLv = (ListView) mainView.findViewById(R.id.lv_quick_search);

		searchLv.addFooterView(footView);

		deleteInputIv.setOnClickListener(this);
		searchIbt.setOnClickListener(this);
		searchEd.addTextChangedListener(new SearchTextWatcher());
		searchLv.setOnItemClickListener(this);
		searchLv.setOnScrollListener(this);
	}

	/**
	 * 请求热搜词
	 */
	private void requestHotkey() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The loader gets the handler so the keyword list is posted back as a message
				// rather than touched from this thread.
				bookSearchHotKeyUtil = new SearchHotKeyLoader(handler);
				bookSearchHotKeyUtil.loadHotKeys();
			}
		}).start();
	}

	/**
	 * 监听输入，显示快搜联想词
	 */
	class SearchTextWatcher implements TextWatcher {

		private SearchTextWatcher() {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// With an empty box, the hot keywords come back only when there are no results;
			// otherwise the results stay visible.
			if (TextUtils.isEmpty(searchEd.getText().toString())) {
				if (searchList.isEmpty()) {
					keyWordView.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.GONE);
				}
				deleteInputIv.setVisibility(View.GONE);
				quickKeyLv.setVisibility(View.GONE);
			} else {
				if (!isClickHot) {
					quickKeyLv.setVisibility(View.VISIBLE);
					getQuickCacheKeyList(searchEd.getText().toString());
				}
				isClickHot = false;
				deleteInputIv.setVisibility(View.VISIBLE);
			}
			// Typing re-enables the button, which covers the case where an empty search left it
			// disabled.
			searchIbt.setEnabled(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * 缓存中获取联想词
	 *
	 * @param key
	 */
	private void getQuickCacheKeyList(final String key) {
		// The first non-empty lookup creates the adapter and tap listener. Later lookups refill
		// the same searchKeyList so the existing adapter sees the change.
		List<SearchKeyItem> keyList = searchKeyDaoUtil.querySearchKeys(key);
		Log.i("quick", "提示词-->" + keyList.size());
		if (keyList != null && !keyList.isEmpty()) {
			if (searchKeyAdapter == null) {
				searchKeyList = new ArrayList<SearchKeyItem>();
				searchKeyList.addAll(keyList);
				searchKeyAdapter = new SearchKeyAdapter(activity,
						searchKeyList);
				quickKeyLv.setAdapter(searchKeyAdapter);
				quickKeyLv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view,
									int position, long id) {
								// Resets currentTotal so refreshSearh treats the coming page as
								// the first.
								currentTotal = 0;
								((InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(
												activity.getCurrentFocus()
														.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);

								String keyString = searchKeyList
										.get(position).keyStr;

								searchEd.setText(keyString);
								keyname = keyString;
								StatisticsAgent.onEvent(activity, "search_text", "bottom_hot:" + keyname);
								searchList.clear();

								keyWordView
										.setVisibility(View.GONE);
								// Hidden after setText because setText fires the text watcher,
								// which with isClickHot false shows the suggestions again.
								quickKeyLv.setVisibility(View.GONE);
								requestSearch(1, PAGE_SIZE);
							}
						});
			} else {
				searchKeyList.clear();
				searchKeyList.addAll(keyList);
				searchKeyAdapter.notifyDataSetChanged();
			}

			quickKeyLv.setVisibility(View.VISIBLE);
		} else {
			quickKeyLv.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取网络快搜词，本地快搜词需要更新时联网同步
	 */
	private void getQuickKeyNetList() {
		SearchKeyDao searchKeyDao = new SearchKeyDao(activity);
		// Syncs only when the DAO reports expired keys, and on its own thread so the database and
		// network work stay off the caller.
		if (searchKeyDao.hasExpiredKeys()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SearchKeySyncTask searchKeySyncTask = new SearchKeySyncTask(
							activity);
					searchKeySyncTask.syncSearchKeys();
				}
			}).start();
		}
	}

	private void refreshHotKey() {
		// Sets the tap listener and feeds the keywords only for a non-empty list.
		if (!hotkeys.isEmpty()) {
			keywordsFlow.setDuration(800l);
			keywordsFlow.setOnItemClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					currentTotal = 0;
					String keyword = "";
					if (view instanceof TextView) {
						isClickHot = true;
						searchEd.setText(((TextView) view).getText()
								.toString());
						keyword = ((TextView) view).getText()
								.toString();
					} else {
						// Taps on anything but a TextView are ignored and start no search.
						return;
					}
					keyname = keyword;
					searchList.clear();

					keyWordView.setVisibility(View.GONE);

					requestSearch(1, PAGE_SIZE);
				}
			});
			feedKeywordsFlow(keywordsFlow, hotkeys);
			keywordsFlow.go2Show(1);
		}
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
										 List<String> arr) {
		// Feeds the keywords in list order.
		for (int i = 0; i < arr.size(); i++) {
			keywordsFlow.feedKeyword(arr.get(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void getSearchData(final String trancoding) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// pageNow and keyname are read when the thread runs, not when it is created, so
				// they hold whatever was last set before the thread started.
				searchUtil = new SearchKeyTask(handler, pageNow, PAGE_SIZE,
						keyname, trancoding, transCodingCount);
				searchUtil.runSearch();
			}
		}).start();

	}

	private void requestSearch(int pageNumber, int pageSize) {
		// Marks loading and stores the page before the thread starts. The flag sent is "1" when
		// the transcoding plugin is installed and "0" otherwise.
		loading = true;
		pageNow = pageNumber;
		if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
			getSearchData("1");
		} else {
			getSearchData("0");
		}
	}

	private void refreshSearh() {
		if (searchAdapter == null) {
			searchAdapter = new BookSearchAdapter(activity, searchList);
			searchLv.setAdapter(searchAdapter);
		} else {
			searchAdapter.notifyDataSetChanged();
		}
		resultView.setVisibility(View.VISIBLE);
		footView.setVisibility(View.VISIBLE);
		// Equal sizes mean the last page added nothing: an empty first search shows the no-results
		// text, and a later empty page shows the no-more text. For example, a first page of 20
		// moves currentTotal from 0 to 20 and keeps the footer; an empty next page leaves 20 ==
		// 20, so the no-more text is shown.
		if (currentTotal == searchList.size()) {
			if (currentTotal == 0) {
				TextView tv = (TextView) footView
						.findViewById(R.id.tv_foot_tips);
				tv.setText(R.string.book_search_none);
			} else {
				((TextView) footView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_no_more);
			}

			searchLv.setFooterDividersEnabled(false);
		} else {
			currentTotal = searchList.size();
		}
		// A total of 1 to 19, for example a first page of 7 results, hides the footer and sets its
		// text based on whether the plugin is installed.
		if (currentTotal > 0 && currentTotal < 20) {
			footView.setVisibility(View.GONE);
			if (ReaderApplication.getInstance()
					.isTranscodingPluginInstalled()) {
				// 有插件显示没有更多结果
				((ImageView) footView.findViewById(R.id.iv_super_search)).setVisibility(View.GONE);
				((TextView) footView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_no_more);
				footView.setClickable(false);
			} else {
				// 没有插件显示快搜入口
				((ImageView) footView.findViewById(R.id.iv_super_search)).setVisibility(View.VISIBLE);
				((TextView) footView.findViewById(R.id.tv_foot_tips)).setText(R.string.search_no_more);
				footView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The search button is disabled here and re-enabled by the handler or the text watcher.
		// Empty input shakes the box and shows a toast without searching.
		switch (v.getId()) {
		case R.id.ibt_book_search:
			currentTotal = 0;
			v.setEnabled(false);
			keyname = searchEd.getText().toString();
			if (TextUtils.isEmpty(keyname)) {
				// 展示软键盘错误提示动画
				if (null == animation) {
					Animation shakeAnimation = AnimationUtils.loadAnimation(activity,
							R.anim.shake);
					searchEd.setAnimation(shakeAnimation);
					searchEd.startAnimation(shakeAnimation);
				} else {
					searchEd.startAnimation(animation);
				}
				Toast.makeText(activity,
						activity.getString(R.string.search_no_input),
						Toast.LENGTH_SHORT).show();
			} else {
				StatisticsAgent.onEvent(activity, "search_text", "bottom:" + keyname);
				searchList.clear();
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(activity.getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				requestSearch(1, PAGE_SIZE);
				keyWordView.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_search_delete:
			// Clearing the text runs the watcher first. The hot-keyword view is then shown even
			// when results exist.
			searchEd.setText("");
			v.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			keyWordView.setVisibility(View.VISIBLE);
			keywordsFlow.go2Show(1);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// The footer row counts toward totalItemCount, so this holds once the footer is visible.
		// The footer then shows the loading text and the next page is requested.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading
				&& stateChanged) {
			loading = true;
			((ImageView) footView.findViewById(R.id.iv_super_search))
					.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tv_foot_tips))
					.setText(R.string.consumer_loading);
			pageNow++;
			requestSearch(pageNow, PAGE_SIZE);
			stateChanged = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Positions at or beyond searchList.size() are the footer row and open nothing.
		if (position < searchList.size()) {
			// Results with dependType 1 open the transcode detail through an implicit action and
			// set the CURRENT_READ preference first. Other results open BookDetailActivity with a
			// BookDetail built from the brief.
			if (searchList.get(position).dependType == 1) {
				Intent intent = new Intent();
				intent.addCategory("android.intent.category.DEFAULT");
				intent.putExtra("bookId", searchList.get(position).BookId);
				intent.setAction("com.evrotia.transcode.bookdetail");

				SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(),
						"CURRENT_READ",
						"CURRENT_READ", true);
				getTargetFragment()
						.startActivityForResult(intent, REQUEST_TRANSCODE_ADD_BOOK);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_sllow_out);
			} else {
				BookDetail bookDetail = new BookDetail();
				bookDetail.BookId = searchList.get(position).BookId;
				bookDetail.BookName = searchList.get(position).BookName;
				bookDetail.Author = searchList.get(position).Author;
				bookDetail.Webface = searchList.get(position).Webface;
				Intent intent = new Intent(activity, BookDetailActivity.class);
				intent.putExtra("bookInfo", bookDetail);
				getTargetFragment().startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 32021 is the one used for BookDetailActivity. Result 20232 opens MainActivity at
		// index 0 and finishes the host activity.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent goMain = new Intent();
			goMain.setClass(activity, MainActivity.class);
			goMain.putExtra("index", 0);
			startActivity(goMain);
			activity.finish();
		} else if (requestCode == DOWNLOAD_TRANSCODING
				&& Activity.RESULT_OK == resultCode) {
			// Reruns the search through onClick, so it uses whatever text is in the box.
			onClick(searchIbt);// 插件下载成功，重新发起搜索
		} else if (REQUEST_TRANSCODE_ADD_BOOK == requestCode && REQUEST_TRANSCODE_ADD_BOOK_SUCCESS == resultCode) {
			// A successful transcode add sets the refresh_bookrack flag.
			SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(),
					"bookrack",
					"refresh_bookrack", true);
		}

	}

	@Override
	protected void showData() {
		// Content stays hidden until the first handler message. initUI must run before
		// requestData, because the handler's callbacks use the views it looks up.
		setContentShown(false);
		initUI();
		requestData();
	}

	private void requestData() {
		requestHotkey();
		getQuickKeyNetList();

	}

}
