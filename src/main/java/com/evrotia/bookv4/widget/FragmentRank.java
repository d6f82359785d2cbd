/*
 * Shows one paged book ranking inside RankActivity. The ranking kind comes from the "rank_sort"
 * argument, which onCreate maps to a sort key, and from the "rank_time" argument. requestData runs
 * RankListTask for one page, and the handler appends each non-empty page to bookList. Paging is
 * driven by pageNow, which is incremented before a request and decremented when that page comes
 * back empty or fails. The loading and isRefreshing flags stop requests from overlapping. The
 * RecyclerView's adapter is wrapped in FooterAdapter so the footer can show progress or the
 * end-of-list text.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.FooterAdapter;
import unnamed.LoadMoreFooterHelper;
import unnamed.LoadMoreScrollListener;
import unnamed.RankListTask;
import unnamed.RankUpdateAdapter;
import unnamed.StatisticsAgent;

public class FragmentRank extends Fragment  implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

	/**
	 * Page size and number passed to RankListTask. Pages are 1-based, and the first request asks
	 * for page 1.
	 */
	private int pageSize = 10;
	/** 当前页 */
	private int pageNow = 1;
	private List<BookDetail> bookList = new ArrayList<BookDetail>();
	private RankListTask rankUtil;

	private View rankView;
	private Activity activity;
	private RecyclerView bookListView;
	private View listFootV;
	private TextView listFootMoreTv;
	private AVLoadingIndicatorView moreLoadingPb;
	private RankUpdateAdapter adapter ;
	private int sort;
	private String time;
	
	private String sortStr;
	private boolean isRefreshing = false;
	/**
	 * loading stops onLoadNextPage from issuing a second page while one is pending; isRefreshing
	 * and stateChanged play the same role for onScroll.
	 */
	private boolean more;
	private boolean stateChanged = false;
	private boolean loading;
	private String rank = "rank";
	private FooterAdapter mHeaderAndFooterRecyclerViewAdapter = null;
	
	/**
	 * Called when the list is scrolled to its end. The footer state is updated either way, but a
	 * request is made only when none is in flight.
	 */
	private LoadMoreScrollListener mOnScrollListener = new LoadMoreScrollListener() {
		@Override
		public void onLoadNextPage(View view, int currentPage) {
			super.onLoadNextPage(view, currentPage);
			if (!loading) {
				LoadMoreFooterHelper.setFooterState(
						getActivity(),bookListView,
						10, listFootV);
				loading = true;
				moreLoadingPb.setVisibility(View.VISIBLE);
				// pageNow is advanced before the request, for example from 2 to 3. The handler
				// rolls it back to 2 if page 3 is empty or fails while loading.
				requestData(++pageNow, pageSize);
				more = true;
				stateChanged = false;

			} else {
				LoadMoreFooterHelper.setFooterState(
						getActivity(),bookListView,
						10, listFootV);
			}
		}

	};
	
	/**
	 * Handles message 1001, the page result: a non-empty page is appended, an empty page marks the
	 * end of the list, and a null result while loading undoes the page step.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (msg.obj != null && !((List<BookDetail>) msg.obj).isEmpty()) {
					bookList.addAll((List<BookDetail>) msg.obj);
					// The whole accumulated list is handed to the adapter each time, not just the
					// new page.
					adapter.setBooks(bookList);
					loading = false;
					refreshUI();
				} else if (msg.obj != null && ((List<BookDetail>) msg.obj).isEmpty()) {
					// loading stays true after an empty page, so later scroll-to-end events only
					// refresh the footer and request nothing more.
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
					pageNow--;
				} else if (msg.obj == null && loading) {
					// A null result counts as a failed page load only when loading is set; a null
					// answer to the first request changes no paging state.
					moreLoadingPb.setVisibility(View.GONE);
					pageNow--;
					loading = false;
				}
				// Cleared after refreshUI runs, so refreshUI still sees the in-flight flag when
				// deciding whether to hide the activity's progress bar.
				isRefreshing = false;
				break;
			}
			return false;
		}
	});
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arguments are read without a null check, so the fragment must be created with an
		// arguments bundle.
		sort = getArguments().getInt("rank_sort");
		time = getArguments().getString("rank_time");
		Log.i("rank", "time-->"+time+",sort-->"+sort);
		// Maps the sort index to the key passed to RankListTask; for example, 3 gives
		// "fantasyrenqi". An index outside 0 to 7 leaves sortStr null.
		switch (sort) {
		case 0:
			sortStr = "newhit";
			break;
		case 1:
			sortStr = "ordermoney";
			break;
		case 2:
			sortStr = "rewards";
			break;
		case 3:
			sortStr = "fantasyrenqi";
			break;
		case 4:
			sortStr = "cityrenqi";
			break;
		case 5:
			sortStr = "throughrenqi";
			break;
		case 6:
			sortStr = "romancerenqi";
			break;
		case 7:
			sortStr = "tuijian";
			break;
		}
		// The first page is requested before any view exists; onCreateView later creates the
		// adapter that the handler fills.
		requestData(pageNow,pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rankView = inflater.inflate(R.layout.fragment_rank, container, false);
		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		initView();
		return rankView;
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
	
	private void initView(){
		bookListView = (RecyclerView)rankView.findViewById(R.id.recycle_view);
		
		listFootMoreTv = (TextView) listFootV
				.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (AVLoadingIndicatorView) listFootV
				.findViewById(R.id.listview_foot_progress);
		bookListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listFootV.setLayoutParams(lp);
		
		listFootMoreTv = (TextView) listFootV
				.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (AVLoadingIndicatorView) listFootV
				.findViewById(R.id.listview_foot_progress);
		
		adapter = new RankUpdateAdapter(getActivity(), bookList, sort);
		// The list adapter is wrapped so the footer view can follow the books; the scroll listener
		// attached next drives loading more pages.
		mHeaderAndFooterRecyclerViewAdapter = new FooterAdapter(adapter);
		bookListView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
		bookListView.setOnScrollListener(mOnScrollListener);
		adapter.setOnItemClickListener(new RankUpdateAdapter.RankUpdateClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// Ignores taps when there are no books or when position equals the book count,
				// which is the slot after the last book.
				if (bookList == null || bookList.size() <= 0) {
					return;
				} else if (position == bookList.size()) {
					return;
				}
				/** 统计record--排行榜-- 进入图书详情  */
				StatisticsAgent.onEvent(getActivity(), "click_total_rankinglist_book");
				Intent intent = new Intent(getActivity(),
						BookDetailActivity.class);
				intent.putExtra("bookInfo", (Serializable) bookList
						.get(position));
				startActivityForResult(intent, 32021);
			}
		});
	}
	
	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		// Hides RankActivity's progress bar only for the first page while a request is marked in
		// flight; the host must be a RankActivity for the cast.
		if (isRefreshing && pageNow == 1 && activity != null
				&& ((RankActivity) activity).progressBar != null) {
			((RankActivity) activity).progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取数据
	 */
	private void requestData(int pageNow,int pageSize) {
		// Marks a request as in flight; the handler clears this flag when any result arrives.
		isRefreshing = true;
		rankUtil = new RankListTask(activity, handler);
		rankUtil.execute(time, sortStr, pageNow, pageSize);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the list size is the row after the last book and opens nothing.
		if(position == bookList.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("bookInfo", bookList.get(position));
		intent.setClass(activity, BookDetailActivity.class);
		activity.startActivityForResult(intent, 32021);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);
	}
	
	@Override
	public void onRefresh() {
		isRefreshing = true;
		// Derives the next page from how many books are held. With 25 books and pageSize 10,
		// offset is 2, so page 3 is requested; pageNow itself is left unchanged.
		int offset = bookList.size() / pageSize;
		requestData(offset + 1 ,pageSize);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page only when the last row is visible, no request is pending, a scroll
		// state change has happened since the previous load, and at least one book is shown.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRefreshing && stateChanged && bookList.size() > 0) {
			isRefreshing = true;
			listFootMoreTv.setText(R.string.consumer_loading);
			moreLoadingPb.setVisibility(View.VISIBLE);
			requestData(++pageNow, pageSize);
			stateChanged = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Re-arms onScroll, so at most one page is requested per scroll state change.
		stateChanged = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/** 统计  */
		StatisticsAgent.onPageStart(rank);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		/** 统计  */
		StatisticsAgent.onPageEnd(rank);
	}
}
