/*
 * Shows a book's chapter list with a vertical seek bar for fast scrolling and decides what happens
 * when a chapter is tapped. onCreateView starts BookHistory with the handler; case 6 stores the
 * last read chapter and percent, then requestData(false) runs MenuLoader on a worker thread. Case
 * 10002 carries the chapter list, which refreshUI binds to the adapter, seek bar and scroll
 * listener before the host's RefreshListener is called. A tap checks VIP, cache, purchase and
 * auto-buy state, then opens a reader, OrderActivity or UserLoginActivity, or returns the chapter
 * to the host. The fields info and bookmenu keep the tapped chapter so that onActivityResult can
 * continue after ordering or login.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.BookHistory;
import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import unnamed.MenuItem;
import unnamed.MenuListAdapter;
import unnamed.MenuLoader;
import unnamed.ReadRecord;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

/**
 * 章节页面
 * */
public class FragmentBookMenu extends Fragment implements OnItemClickListener {

	private View bookselfV;
	private Activity activity;
	private ListView menuLv;
	private VerticalSeekBar fastSb;
	private TextView chapterTips;
	private int bookId;
	/**
	 * readStyle "0" or "2" selects BookReadActivity and any other value selects
	 * BookReadVerticalActivity. percent comes from the read record and is handed to the adapter.
	 */
	private String from, readStyle, percent;
	private MenuListAdapter menuAdapter;
	private MenuLoader bookMenuUtil;
	private ReadRecord bookhis;
	private Thread thread;
	public static final int ONCLICK_MENU_RESULT_CODE = 0x3ea;
	/**
	 * Request code for the login started from the intro path; the reading path starts login with
	 * 12202 instead.
	 */
	public static final int REQUEST_LOGIN = 0x3eb;
	private List<MenuItem> bookMenuList = new ArrayList<MenuItem>();
	/**
	 * Set on every tap and reused by onActivityResult, so a result only makes sense after a
	 * chapter has been tapped.
	 */
	private BookDetail info;
	private MenuItem bookmenu;
	/**
	 * Chapter id of the last read record, treated as one-based. For example, menu_id 5 gives list
	 * row 4 and seek bar progress 4.
	 */
	private String lastReadMenu = "1";

	/**
	 * The host activity must implement this, or onAttach throws. It is called after every chapter
	 * list message, even an empty one.
	 */
	public interface RefreshListener {

		public void onRefreshProgress();
	}

	private RefreshListener listener;

	private OnSeekBarChangeListener fastChangeListener = new OnSeekBarChangeListener() {

		/** 当 SeekBar 的进度改变时触发 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// progress is a row index, so the tip shows progress + 1; dragging to 9 displays
			// chapter 10.
			menuLv.setSelection(progress);
			// activity is cleared in onDetach, so a late callback must not touch its resources.
			if (activity != null) {
				String str = activity.getResources().getString(R.string.book_menu_tips_left)
						+ (progress + 1)
						+ activity.getResources().getString(R.string.book_menu_tips_right);
				chapterTips.setText(str);
			}
		}

		/** 当 SeekBar 开始被拖动时触发 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			chapterTips.setVisibility(View.VISIBLE);

		}

		/** 当 SeekBar 停止拖动时触发 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			chapterTips.setVisibility(View.GONE);
		}
	};
	/**
	 * Handles the two loading steps in order: case 6 for the read history, then case 10002 for the
	 * chapter list.
	 */
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					Log.e("BookMenu", "msg:" + msg.obj);
					if (msg.obj != null) {
						bookhis = (ReadRecord) msg.obj;
						if (bookhis != null) {
							lastReadMenu = String.valueOf(bookhis.menu_id);
							if (lastReadMenu != null) {
								percent = bookhis.percent;
							}
						}
					}
					// The chapter list loads only after the history arrives, so lastReadMenu is
					// already set when refreshUI positions the list. With no record it stays "1".
					requestData(false);
					break;
				case 10002:
					if (msg.obj != null) {
						// Clear and addAll keep the same list instance that the adapter holds, so
						// notifyDataSetChanged sees the new rows.
						bookMenuList.clear();
						bookMenuList.addAll((List<MenuItem>) msg.obj);
						refreshUI();
					}
					listener.onRefreshProgress();
					break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so activity is already set here. A missing setting
		// defaults to "0", the horizontal reader.
		readStyle = DisplayHelper.getInstance(activity).getString("rdreadspecialeffects", "0");// 读书翻页的仿真效果
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("menu");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("menu");
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bookselfV = inflater.inflate(R.layout.activity_book_menu, container, false);

		Bundle bundle = getArguments();
		bookId = bundle.getInt("bookId", 0);
		from = bundle.getString("from");
		initUI();
		// With bookId 0 neither history nor chapters are requested, and the list stays empty.
		if (bookId != 0) {
			BookHistory bookHistory = new BookHistory(handler);
			// The handler's case 6 expects a ReadRecord, or null, in msg.obj.
			bookHistory.execute(6, bookId);
		}

		return bookselfV;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		bookmenu = bookMenuList.get(arg2);
		info = new BookDetail();
		info.BookId = bookId;
		// The key is per book; bookId 42 reads "IS_AUTO_BUY42". A blank value becomes "2", and
		// only "1" counts as auto-buy.
		String autoBuy = SharedPrefsHelper.getStringByKey(activity, "USER_CONFIG",
				"IS_AUTO_BUY" + bookId);
		if (DateTextUtils.isBlank(autoBuy)) {
			autoBuy = "2";
		}
		if (from != null && from.equals("intro")) {

			// Cached or non-VIP chapters skip the purchase checks and open directly.
			if (bookmenu.IsVip && !bookmenu.isCache) {// VIP章节
				if (!bookmenu.HasOrder) {// 未购买
					if (autoBuy.equals("1")) {
						Intent intent;
						if (readStyle.equals("0") ||
								readStyle.equals("2")) {
							// 左右翻页
							intent = new Intent(activity, BookReadActivity.class);
						} else {
							// 上下翻页
							intent = new Intent(activity, BookReadVerticalActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("bookInfo", info);
						bundle.putInt("menuid", bookmenu.MenuId);
						intent.putExtra("continueread", 0);
						intent.putExtras(bundle);

						startActivity(intent);
						activity.finish();
					} else {
						String ggid = SharedPrefsHelper.getString(getActivity(),
								"ggid");
						// A null or empty ggid sends the user to UserLoginActivity instead of
						// OrderActivity.
						if (ggid != null && !ggid.equals("")) {
							Intent intent = new Intent(activity, OrderActivity.class);
							intent.putExtra("bookInfo", info);
							Bundle bundle = new Bundle();
							bundle.putInt("bookid", bookId);
							bundle.putInt("menuid", bookmenu.MenuId);
							intent.putExtras(bundle);
							// Started through the fragment, so the 20320 result comes back to this
							// fragment's onActivityResult.
							startActivityForResult(intent, 20320);
							activity.overridePendingTransition(R.anim.push_up_in,
									R.anim.alpha_out);
						} else {
							Intent intent = new Intent(activity, UserLoginActivity.class);
							intent.putExtra("frompage", "menu");
							// Started through the activity, so the result goes to the host
							// activity's onActivityResult and not directly to this fragment.
							activity.startActivityForResult(intent, REQUEST_LOGIN);
						}
					}
				} else if (bookmenu.HasOrder) {// 已购买
					Intent intent;
					if (readStyle.equals("0") ||
							readStyle.equals("2")) {
						// 左右翻页
						intent = new Intent(activity, BookReadActivity.class);
					} else {
						// 上下翻页
						intent = new Intent(activity, BookReadVerticalActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("bookInfo", info);
					bundle.putInt("menuid", bookmenu.MenuId);
					intent.putExtra("continueread", 0);
					intent.putExtras(bundle);

					startActivity(intent);
					// Sets the result code without data and then closes the screen.
					activity.setResult(ONCLICK_MENU_RESULT_CODE);
					activity.finish();
				}
			} else {// 免费章节
				Intent intent;
				if (readStyle.equals("0") ||
						readStyle.equals("2")) {
					// 左右翻页
					intent = new Intent(activity, BookReadActivity.class);
				} else {
					// 上下翻页
					intent = new Intent(activity, BookReadVerticalActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", info);
				bundle.putInt("menuid", bookmenu.MenuId);
				intent.putExtra("continueread", 0);
				intent.putExtras(bundle);

				startActivity(intent);
				activity.finish();
			}

		} else {// 阅读界面进入的目录
			// Tapping the chapter already being read just closes the menu; lastReadMenu "5"
			// against MenuId 5 calls finish().
			if (Integer.parseInt(lastReadMenu) != bookmenu.MenuId) {
				if (bookmenu.IsVip && !bookmenu.isCache) {
					if (!bookmenu.HasOrder) {// 未购买
						if (autoBuy.equals("1")) {
							setBackBookRead(info, bookmenu);
						} else {
							String ggid = SharedPrefsHelper.getString(getActivity(),
									"ggid");
							if (ggid != null && !ggid.equals("")) {
								Intent intent = new Intent(activity, OrderActivity.class);
								intent.putExtra("bookInfo", info);
								Bundle bundle = new Bundle();
								bundle.putInt("bookid", bookId);
								bundle.putInt("menuid", bookmenu.MenuId);
								intent.putExtras(bundle);
								startActivityForResult(intent, 20320);
								activity.overridePendingTransition(R.anim.push_up_in,
										R.anim.alpha_out);
							} else {
								Intent intent = new Intent(activity, UserLoginActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("frompage", "menu");
								intent.putExtras(bundle);
								// 12202 is the request code here, while the intro path uses
								// REQUEST_LOGIN.
								activity.startActivityForResult(intent, 12202);
							}
						}
					} else if (bookmenu.HasOrder) {// 已购买
						setBackBookRead(info, bookmenu);
					}
				} else {// 免费章节
					setBackBookRead(info, bookmenu);
				}
			} else {
				activity.finish();
			}

		}

	}

	/**
	 * Returns the chosen chapter to the reading screen with continueread 0, meaning no saved
	 * offset is passed. The fragment must still be attached.
	 */
	private void setBackBookRead(BookDetail info, MenuItem bookmenu) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("bookInfo", info);
		intent.putExtra("continueread", 0);
		intent.putExtra("menuid", bookmenu.MenuId);
		intent.putExtras(b);
		activity.setResult(ONCLICK_MENU_RESULT_CODE, intent);
		activity.finish();
	}

	private void initUI() {

		fastSb = (VerticalSeekBar) bookselfV.findViewById(R.id.sb_book_menu_index);
		menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);
		chapterTips = (TextView) bookselfV.findViewById(R.id.tv_book_menu_name);
	}

	@SuppressLint("NewApi")
	public void requestData(final boolean refresh) {
		if (activity != null) {

			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					bookMenuUtil = new MenuLoader(activity, bookId, handler, refresh);
					bookMenuUtil.startLoadMenu();
				}
			});
			thread.start();
		}

	}

	private void refreshUI() {
		if (menuAdapter == null) {
			// The adapter receives the last read row index as a string, so "5" becomes "4".
			menuAdapter = new MenuListAdapter(activity, bookMenuList, (Integer.parseInt(lastReadMenu) - 1) + "", percent);
			menuLv.setAdapter(menuAdapter);

		} else {
			menuAdapter.notifyDataSetChanged();
		}

		// Progress is set before the listener is attached, so on the first call this does not move
		// the list. The max of size - 1 makes the last row the top value.
		fastSb.setProgress(Integer.parseInt(lastReadMenu) - 1);
		fastSb.setMax(bookMenuList.size() - 1);
		fastSb.setOnSeekBarChangeListener(fastChangeListener);

		/* 延迟定位到上次阅读的章节 */

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
			}
		}, 200);
		menuLv.setOnItemClickListener(this);

		// Keeps the seek bar in step with scrolling without the two driving each other.
		menuLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// During touch scrolling or a fling the seek bar listener is removed, so
				// setProgress in onScroll does not call setSelection back. It is restored once the
				// list is idle.
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						fastSb.setOnSeekBarChangeListener(fastChangeListener);
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						fastSb.setOnSeekBarChangeListener(null);
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						fastSb.setOnSeekBarChangeListener(null);
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// At the bottom, progress is set to totalItemCount, past the max, and the seek bar
				// clamps it. With 100 rows and 10 visible, first 90 gives 100, shown as 99.
				if (firstVisibleItem == totalItemCount - visibleItemCount) {
					fastSb.setProgress(totalItemCount);
				} else {
					fastSb.setProgress(firstVisibleItem);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			listener = (RefreshListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with the activity in the message so the missing interface is easy to see.
			throw new ClassCastException(activity.toString() + " must implementOnArticleSelectedListener");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("menu", requestCode + "," + resultCode);
		if (requestCode == 20320) {
			// Resumes the chapter tapped before ordering, using the stored info and bookmenu.
			if (resultCode == 10102) {// 从订购页面返回
				if (from != null && from.equals("intro")) {
					Intent intent;
					if (readStyle.equals("0") ||
							readStyle.equals("2")) {
						// 左右翻页
						intent = new Intent(activity, BookReadActivity.class);
					} else {
						// 上下翻页
						intent = new Intent(activity, BookReadVerticalActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("bookInfo", info);
					bundle.putInt("menuid", bookmenu.MenuId);
					intent.putExtra("continueread", 0);
					intent.putExtras(bundle);

					startActivity(intent);
					activity.finish();
				} else {
					setBackBookRead(info, bookmenu);
				}

			}
		}
		// Result 12202 for request 12201 reloads the chapters with refresh set to true.
		if (requestCode == 12201) {
			if (resultCode == 12202) {
				requestData(true);
			}
		}
		// After a login, goes straight on to ordering the chapter that was tapped.
		if (requestCode == REQUEST_LOGIN && resultCode == 12202) {// 从登录页面返回
			Intent intent = new Intent(activity, OrderActivity.class);
			intent.putExtra("bookInfo", info);
			Bundle bundle = new Bundle();
			bundle.putInt("bookid", bookId);
			bundle.putInt("menuid", bookmenu.MenuId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 20320);
			activity.overridePendingTransition(R.anim.push_up_in,
					R.anim.alpha_out);
		}
	}
}
