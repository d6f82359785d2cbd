/*
 * Shows one ranked list of books, chosen by the integer "type" extra, which picks the title, the
 * server sort key and either a paged ranking list or a one-shot weekly list. initViews builds the
 * RecyclerView and adapter for that type. loadData then starts a ClassifyBookTask or
 * WeeklyBookTask, which reports back through dataHandler. For paged lists the scroll listener
 * bumps pageIndex and asks for the next page; the handler replaces or appends to the shared books
 * list, depending on isAppendMode, and clears isLoading when a page lands. Tapping a row opens
 * BookDetailActivity with that book, and onResume/onPause report page start and end to
 * StatisticsAgent under a name picked by the same type.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.ClassifyBookTask;
import unnamed.FooterAdapter;
import unnamed.LoadMoreFooterHelper;
import unnamed.LoadMoreScrollListener;
import unnamed.RankBookAdapter;
import unnamed.SortBookAdapter;
import unnamed.StatisticsAgent;
import unnamed.WeeklyBookTask;

/**
 * 排行榜
 */
public class BookListActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private TextView emptyView;

    private RankBookAdapter listAdapter;
    private RecyclerView recyclerView;
    /**
     * Set by onScrollStateChanged and required by onScroll before it will ask for another page;
     * onScroll clears it again after each request.
     */
    private boolean isScrolling;
    /**
     * True from the moment a next page is requested until dataHandler clears it, so overlapping
     * page requests are not started.
     */
    private boolean isLoading;
    private boolean hasMore;
    /**
     * False for the first load, so the handler replaces the list. It becomes true once any next
     * page is requested and is never reset here, so every later result is appended.
     */
    private boolean isAppendMode;
    /**
     * The handler compares each page's size against this: a page shorter than 15 books is treated
     * as the last one.
     */
    private int pageSize = 15;
    private int pageIndex = 1;

    private View footerView;
    private TextView footerMoreText;
    private AVLoadingIndicatorView footerProgress;
    private FooterAdapter footerAdapter = null;
    /**
     * Single list shared by the adapter and the click handlers; dataHandler fills it in place and
     * hands the same list back to the adapter.
     */
    private List<BookDetail> books;

    /**
     * Holds the raw type only until initViews collapses it into an adapter display mode.
     */
    private int listType;
    /**
     * Left null for type 9, which loads through WeeklyBookTask and needs no sort key.
     */
    private String sortKey;
    private ClassifyBookTask bookListTask;
    private WeeklyBookTask weeklyTask;
    private SortBookAdapter weeklyAdapter;
    /**
     * Keeps the raw type for statistics naming, since listType is overwritten in initViews.
     */
    private int intentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        // initViews must run before loadData because it sets the listType and sortKey that
        // loadData reads; intentType is only read later in onResume.
        initViews();
        loadData();
        intentType = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Types 7, 8 and any other value fall to default, so no page start is reported for them.
        switch (intentType) {
            case 0:
                StatisticsAgent.onPageStart("NewBookRisingList");
                break;
            case 1:
                StatisticsAgent.onPageStart("CollectingList");
                break;
            case 2:
                StatisticsAgent.onPageStart("TopsellingList");
                break;
            case 3:
                StatisticsAgent.onPageStart("RewardList");
                break;
            case 9:
                StatisticsAgent.onPageStart("WeeklyBook");
                break;
            case 4:
                StatisticsAgent.onPageStart("MalePopularityList");
                break;
            case 5:
                StatisticsAgent.onPageStart("FemalePopularityList");
                break;
            case 6:
                StatisticsAgent.onPageStart("AllPopularityList");
                break;
            default:
                break;
        }

        StatisticsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        switch (intentType) {
            case 0:
                StatisticsAgent.onPageEnd("NewBookRisingList");
                break;
            case 1:
                StatisticsAgent.onPageEnd("CollectingList");
                break;
            case 2:
                StatisticsAgent.onPageEnd("TopsellingList");
                break;
            case 3:
                StatisticsAgent.onPageEnd("RewardList");
                break;
            case 9:
                StatisticsAgent.onPageEnd("WeeklyBook");
                break;
            case 4:
                StatisticsAgent.onPageEnd("MalePopularityList");
                break;
            case 5:
                StatisticsAgent.onPageEnd("FemalePopularityList");
                break;
            case 6:
                StatisticsAgent.onPageEnd("AllPopularityList");
                break;
            default:
                break;
        }
        StatisticsAgent.onPause(this);
    }

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        books = new ArrayList<BookDetail>();
        titleView = titleBar.getMiddleTitle();
        emptyView = (TextView) findViewById(R.id.empty_view);
        //排行榜
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Inflated with a null parent, so it receives no layout params from a parent; the next
        // lines give it match-parent width.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        //必须要有的配置
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);

        // The same raw type picks the title text and the server sort key; types 0–8 each get a
        // key, while type 9 sets only the title.
        listType = getIntent().getIntExtra("type", 0);
        switch (listType) {
            case 0:
                titleView.setText(R.string.new_book_rank);
                sortKey = "webdayhit";
                break;
            case 1:
                titleView.setText(R.string.book_reanking_collect);
                sortKey = "weballcollect";
                break;
            case 2:
                titleView.setText(R.string.book_reanking_hot);
                sortKey = "dayordermoney";
                break;
            case 3:
                titleView.setText(R.string.book_reanking_praise);
                sortKey = "day_rewards";
                break;
            case 4:
                titleView.setText(R.string.boy_hot_rank);
                sortKey = "boydayhot";
                break;
            case 5:
                titleView.setText(R.string.girl_hot_rank);
                sortKey = "girldayhot";
                break;
            case 6:
                titleView.setText(R.string.all_hot_rank);
                sortKey = "finish";
                break;
            case 7:
                titleView.setText(R.string.fans_rank);
                sortKey = "fansrank";
                break;
            case 8:
                titleView.setText(R.string.vip_rank);
                sortKey = "yuepiao";
                break;
            case 9:
                titleView.setText(R.string.week_book_title);
                break;
        }

        // Collapses the type into the adapter's display mode: 1 becomes 2, 9 stays 9, and every
        // other value becomes 3. For example, type 4 keeps sortKey "boydayhot" but builds a
        // RankBookAdapter in mode 3.
        if (listType == 1) {
            listType = 2;
        } else if (listType == 9) {
            listType = 9;
        } else {
            listType = 3;
        }

        // The weekly list uses SortBookAdapter directly, with no footer and no scroll listener, so
        // it is loaded only once.
        if (listType == 9) {
            weeklyAdapter = new SortBookAdapter(this, books);
            recyclerView.setAdapter(weeklyAdapter);
            weeklyAdapter.setItemClickListener(new SortBookAdapter.SortBookItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A position equal to books.size() is the row after the last book; for
                    // example, with 15 books loaded, row 15 is skipped, and so is any tap while
                    // the list is empty.
                    if (books == null || books.size() <= 0 || position == books.size()) {
                        return;
                    }
                    StatisticsAgent.onEvent(BookListActivity.this, "click_total_rankinglist_book");
                    Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
                    intent.putExtra("bookInfo", (Serializable) books.get(position));
                    startActivityForResult(intent, 32021);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            });
        } else {
            // RankBookAdapter is wrapped in FooterAdapter so the load-more footer sits after the
            // books, and loadMoreListener drives paging.
            listAdapter = new RankBookAdapter(this, books, listType);
            footerAdapter = new FooterAdapter(listAdapter);
            recyclerView.setAdapter(footerAdapter);
            recyclerView.setOnScrollListener(loadMoreListener);
            listAdapter.setOnItemClickListener(new RankBookAdapter.RankBookClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (books == null || books.size() <= 0 || position == books.size()) {
                        return;
                    }
                    StatisticsAgent.onEvent(BookListActivity.this, "click_total_rankinglist_book");
                    Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
                    intent.putExtra("bookInfo", (Serializable) books.get(position));
                    startActivityForResult(intent, 32021);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            });
        }

    }

    /**
     * Starts one asynchronous request for the current state: weekly lists pass the fixed argument
     * 3, while ranked lists pass sortKey with the current pageIndex and pageSize. Callers wanting
     * the next page must bump pageIndex before calling.
     */
    private void loadData() {
        if (listType == 9) {
            weeklyTask = new WeeklyBookTask(this, dataHandler, 3);
            weeklyTask.execute();
        } else {
            bookListTask = new ClassifyBookTask(this, dataHandler, sortKey, pageIndex, pageSize);
            bookListTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same guard and navigation as the adapter click listeners, reached through the
        // AdapterView listener interface.
        if (books == null || books.size() <= 0 || position == books.size()) {
            return;
        }
        StatisticsAgent.onEvent(this, "click_total_rankinglist_book");
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("bookInfo", books.get(position));
        startActivityForResult(intent, 32021);
        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests the next page once the last item is on screen, but only after a scroll state
        // change and while no request is pending. Clearing isScrolling means another state change
        // is needed before the next request.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!isLoading && isScrolling) {
                isLoading = true;
                footerProgress.setVisibility(View.VISIBLE);
                pageIndex++;
                loadData();
                isAppendMode = true;
                isScrolling = false;
            }
        }
    }

    /**
     * Runs when the RecyclerView scrolls to its end. The footer state is refreshed in both
     * branches, but only with no request pending does it bump pageIndex, show progress and load;
     * for example, after pages 1 and 2, pageIndex goes from 2 to 3.
     */
    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadNextPage(View view, int page) {
            super.onLoadNextPage(view, page);
            //切换状态滚动加载
            if (!isLoading) {
                LoadMoreFooterHelper.setFooterState(BookListActivity.this, recyclerView, 10, footerView);
                isLoading = true;
                footerProgress.setVisibility(View.VISIBLE);
                pageIndex++;
                loadData();
                // Setting the flag after loadData still comes before the result, because the task
                // reports through dataHandler, whose callback runs only after this listener
                // returns.
                isAppendMode = true;
                isScrolling = false;
            } else {
                LoadMoreFooterHelper.setFooterState(BookListActivity.this, recyclerView, 10, footerView);
            }
        }
    };

    /**
     * 数据下载
     */
    @SuppressLint("NewApi")
    private Handler dataHandler = new Handler(new Handler.Callback() {
        // Handles task results on the main thread. Code 18 carries the weekly list and 537 a
        // ranked page, each as a List of BookDetail in msg.obj; other codes are ignored.
        @SuppressLint("NewApi")
        @Override
        public boolean handleMessage(Message msg) {
            List<BookDetail> newBooks;
            switch (msg.what) {
                case 18: // weekly books loaded
                    if (msg.obj != null) {
                        newBooks = (List<BookDetail>) msg.obj;
                        if (newBooks != null && newBooks.size() > 0) {
                            // The first load replaces the list contents, while later pages are
                            // appended at the end; the adapter is given the same list either way.
                            if (!isAppendMode) {
                                books.clear();
                                books.addAll(0, newBooks);
                                weeklyAdapter.setItems(books);
                            } else {
                                books.addAll(books.size(), newBooks);
                                weeklyAdapter.setItems(books);
                            }
                            isLoading = false;
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            // An empty weekly result shows the empty view only on the first load,
                            // so an already shown list stays visible.
                            if (!isAppendMode) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case 537: //获取分类书籍成功
                    if (msg.obj != null) {
                        newBooks = (List<BookDetail>) msg.obj;
                        //新数据不为空的时候
                        if (newBooks != null && newBooks.size() > 0) {
                            /**
                             * 刷新
                             */
                            if (!isAppendMode) {
                                books.clear();
                                books.addAll(0, newBooks);
                                listAdapter.setBooks(books);
                            } else { //加载更多
                                books.addAll(books.size(), newBooks);
                                listAdapter.setBooks(books);
                            }
                            //加载更多显示
                            if (newBooks.size() < pageSize) {
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(R.string.load_full);
                            }
                            isLoading = false;
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else { //新数据为空
                            //不是加载更多模式
                            if (!isAppendMode) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(R.string.load_full);
                        }
                    } else if (isAppendMode) {
                        footerProgress.setVisibility(View.GONE);
                        pageIndex--;
                        isLoading = false;
                    }
                    break;
            }
            return false;
        }
    });

}
