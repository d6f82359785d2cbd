/*
 * Shows the saved bookmarks of one book in a ListView and, on a tap, sends the reader to that
 * bookmark. onCreateView reads bookId and from out of the arguments, then requestData fetches the
 * bookmarks on a worker thread. It posts GET_BOOK_MENU_OK to the handler, whose callback runs
 * refreshUI to build or refresh the adapter. The same handler goes to the adapter, and message
 * 10102 removes the row at index arg1. A tap either opens BookReadActivity directly when from is
 * "intro", or returns the chapter and offset to the host activity as a result.
 */
package com.evrotia.bookv4.widget;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookReadActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.BookLabelAdapter;
import unnamed.BookmarkManager;
import unnamed.ReadHistory;
import unnamed.StatisticsAgent;

public class FragmentBookLabel extends Fragment implements OnItemClickListener {

	private View bookselfV;
	private Activity activity;
	private ListView menuLv;
	private int bookId;
	private String from;
	private BookLabelAdapter labelAdapter;
	private BookmarkManager bookLabelUtil;
	/**
	 * Passed to setResult in the non-intro path. It has the same value as
	 * FragmentBookMenu.ONCLICK_MENU_RESULT_CODE, so a caller can handle both pickers alike.
	 */
	public static final int ONCLICK_MENU_RESULT_CODE = 0x3ea;
	/**
	 * requestData replaces this whole list from the worker thread, so the adapter built in
	 * refreshUI is bound to the list the manager returned.
	 */
	private List<ReadHistory> bookLabels = new ArrayList<ReadHistory>();
	/**
	 * One-based row number. refreshUI subtracts 1, and since this class never changes it, the list
	 * is positioned at row 0.
	 */
	private String lastReadMenu = "1";
	private static final int GET_BOOK_MENU_OK = 1001;

	/**
	 * Built with the looper of the thread that creates the fragment, so work posted from the
	 * worker thread runs back on that thread, where views may be touched.
	 */
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BOOK_MENU_OK:
				refreshUI();
				break;
			case 10102:// 书签被删除
				// remove(int) drops by position, not by value, and the adapter shares this list,
				// so it must be notified right after.
				bookLabels.remove(msg.arg1);
				labelAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onPageStart("label");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPageEnd("label");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used for intents, the adapter context and finish(). It is null after onDetach, so it is
		// only valid while attached.
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("bookself", "onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)");
		bookselfV = inflater.inflate(R.layout.activity_book_label, container, false);

		Bundle bundle = getArguments();
		// The arguments Bundle must be set by whoever adds the fragment; a missing bookId falls
		// back to 0.
		bookId = bundle.getInt("bookId", 0);
		from = bundle.getString("from");
		menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);
		menuLv.setOnItemClickListener(this);
		// The load restarts every time the view is recreated.
		requestData();
		return bookselfV;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
		BookDetail info = new BookDetail();
		info.BookId = bookId;

		// A null from is treated like any non-"intro" value and takes the result path.
		if (from != null && from.equals("intro")) {
			Intent intent = new Intent(activity, BookReadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookInfo", info);
			bundle.putInt("menuid", bookLabels.get(arg2).menu_id);
			// Mode 2 comes with buf_begin so the reader can open at the bookmarked offset, not
			// just at the chapter start.
			intent.putExtra("continueread", 2);
			intent.putExtra("buf_begin", bookLabels.get(arg2).buf_begin);
			intent.putExtras(bundle);

			startActivity(intent);
			activity.finish();
			// Called after finish() so that the closing screen plays this transition instead of
			// the default one.
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("bookInfo", info);
			intent.putExtra("continueread", 2);
			intent.putExtra("buf_begin", bookLabels.get(arg2).buf_begin);
			intent.putExtra("menuid", bookLabels.get(arg2).menu_id);
			intent.putExtras(b);
			// The result has to be set before finish() or the caller receives no data.
			activity.setResult(ONCLICK_MENU_RESULT_CODE, intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}

	}

	private void requestData() {
		bookLabelUtil = new BookmarkManager();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				bookLabels = bookLabelUtil.getBookmarks(bookId);
				// A null or empty result posts nothing, so no adapter is ever set and the list
				// stays blank.
				if (bookLabels != null && !bookLabels.isEmpty()) {
					Message msg = handler.obtainMessage(GET_BOOK_MENU_OK, bookLabels);
					msg.sendToTarget();
				}
			}

		});

		thread.start();
	}

	private void refreshUI() {
		// The adapter is created only once; later calls just notify it.
		if (labelAdapter == null) {
			labelAdapter = new BookLabelAdapter(activity, bookLabels, handler);
			menuLv.setAdapter(labelAdapter);
		} else {
			labelAdapter.notifyDataSetChanged();
		}
		/* 延迟定位到上次阅读的位置 */

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
			}
		}, 200);
	}

}
