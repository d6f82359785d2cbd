/*
 * Lists books that match a label keyword passed as the "key" extra, loading them page by page.
 * Each page is fetched on a new background thread by a SearchKeyTask given this screen's handler.
 * The handler expects a list of BookBrief in message 1002. It appends the list, updates the
 * promoted count, and calls refreshList to update the adapter and footer text. Scrolling to the
 * end after a user scroll requests the next page, and tapping a row opens BookDetailActivity with
 * a partial BookDetail.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.BookBrief;
import unnamed.BookSearchAdapter;
import unnamed.SearchKeyTask;
import unnamed.StatisticsAgent;

/**
 * 主要功能：书籍标签查找
 *
 */
public class BookLabelSearchActivity extends BaseActivity implements
    View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

  private ProgressBar progressBar;
  private ImageView loadingImage;
  private View footerView;
  private ListView listView;
  private BookSearchAdapter adapter;
  private SearchKeyTask searchTask;
  /**
   * True from a page request until the handler receives a message 1002; while it is set, onScroll
   * does not start a second request.
   */
  private boolean loading;

  private List<BookBrief> results = new ArrayList<BookBrief>();
  private int pageSize = 20;
  private int pageNum = 1;
  /**
   * results.size() as of the previous refresh; an unchanged size means the last page added
   * nothing.
   */
  private int lastCount = 0;
  /**
   * Set by any scroll-state change and cleared after each scroll-triggered load, so onScroll calls
   * caused only by layout never fetch a page.
   */
  private boolean canLoadMore = false;
  private String keyword = "";
  /**
   * Number of loaded results with dependType 1, passed to each new SearchKeyTask.
   */
  private int promotedCount = 0;

  /**
   * Created on the UI thread, so the search thread's messages are handled there. The progress bar
   * is hidden for any message, but only 1002 clears loading and appends results.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if (msg.what == 1002) {
        loading = false;
        if (msg.obj != null && !((List<BookBrief>) msg.obj).isEmpty()) {
          for (BookBrief br : (List<BookBrief>) msg.obj) {
            if (br.dependType == 1) {
              promotedCount += 1;
            }
          }
          results.addAll((List<BookBrief>) msg.obj);
        }
        refreshList();
        
      }
      progressBar.setVisibility(View.GONE);
      return false;
    }
  });

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_label_search);
    keyword = getIntent().getStringExtra("key");
    initViews();
    loadPage(1, pageSize);
  }

  private void initViews() {
  // 设置标题栏
    TitleBar titleBar = TitleBar.from(this);
    titleBar.bindLeftBtn(this);
    titleBar.getMiddleTitle().setText("" + keyword);

    footerView = LayoutInflater.from(this).inflate(R.layout.item_foot_search,
        null);
    progressBar = titleBar.getRightBar();
    listView = (ListView) findViewById(R.id.lv_search_list);
    listView.addFooterView(footerView);
    listView.setOnItemClickListener(this);
    listView.setOnScrollListener(this);
  }

  /**
   * The search is built from the pageNum and pageSize fields, so pageNum must already hold the
   * wanted page, as onScroll's ++pageNum ensures.
   */
  private void loadPage(int pageNumber, int pageSize) {
    loading = true;
    progressBar.setVisibility(View.VISIBLE);
    startSearch(); // 开始搜索
  }

  private void startSearch() {
    // The task is constructed on the worker thread and stored in searchTask; its results come back
    // only through handler.
    new Thread(new Runnable() {
      @Override
      public void run() {
        searchTask = new SearchKeyTask(handler, pageNum, pageSize,
            keyword, "0", promotedCount);
        searchTask.runSearch();
      }
    }).start();
  }

  private void refreshList() {
    if (adapter == null) {
      adapter = new BookSearchAdapter(this, results);
      listView.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }
    footerView.setVisibility(View.VISIBLE);
    // Example: a first page of 20 rows sets lastCount to 20. If the next page brings none, the
    // size stays 20 and equals lastCount, so the footer says there is no more. A size of 0 on the
    // first refresh shows the no-results text instead.
    if (lastCount == results.size()) {
      // 同上次结果相等 => 已经是最后一条了;因为每次最大为pageSize,故小于pageSize 也为最后一条
      if (lastCount == 0) {
        ((TextView) footerView.findViewById(R.id.tv_foot_tips))
            .setText(R.string.book_search_none);
      } else {
        ((TextView) footerView.findViewById(R.id.tv_foot_tips))
            .setText(R.string.book_search_no_more);
      }
      listView.setFooterDividersEnabled(false);
    } else {
      lastCount = results.size();
    }
    // Fewer than 20 rows in total, the page size, also counts as the end; a first page of 7 rows
    // shows the no-more text at once.
    if (lastCount > 0 && lastCount < 20) {
      footerView.setVisibility(View.VISIBLE);
      ((TextView) footerView.findViewById(R.id.tv_foot_tips))
      .setText(R.string.book_search_no_more); 
      footerView.setClickable(false);// 不能点击 得到没有数据
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

    case R.id.bt_back:
      onBackPressed();
      break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      adapter.release();  // 数据清空并置空
    }
  }

  // 返回事件
  @Override
  public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // Fires when the last visible row is the last item, which is the footer, and only after a
    // scroll-state change has set canLoadMore.
    if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading
        && canLoadMore) {
      loading = true;
      ((TextView) view.findViewById(R.id.tv_foot_tips))
          .setText(R.string.consumer_loading);
      progressBar.setVisibility(View.VISIBLE);
      loadPage(++pageNum, pageSize);
      canLoadMore = false;
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    canLoadMore = true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
      // The footer sits at position results.size(), so this check keeps footer taps from opening a
      // book.
      if (position < results.size()) {
        // Only id, name, author and cover are copied. No "from" extra is passed, so
        // BookDetailActivity's back actions take their default path.
        BookDetail bookInfo = new BookDetail();
        bookInfo.BookId = results.get(position).BookId;
        bookInfo.BookName = results.get(position).BookName;
        bookInfo.Author = results.get(position).Author;
        bookInfo.Webface = results.get(position).Webface;
        
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
      }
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
}
