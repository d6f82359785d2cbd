/*
 * Shows a paged message list. Page 1 is requested in onCreate, and further pages are requested as
 * the user scrolls to the end. Each request is a PagedListTask whose result reaches handleMessage.
 * page, isLoading and messages are shared by all paths: a load marks isLoading and advances page,
 * and handleMessage appends results, clears isLoading, steps page back after a failure and sets
 * the footer to "loading" or "all loaded". The recycler shows the message adapter through a
 * FooterAdapter wrapper. deleteMessage removes a row at once and sends the id through a
 * FetchDetailTask, and back cancels that task before leaving.
 */
package com.evrotia.bookv4.ui;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FetchDetailTask;
import unnamed.FooterAdapter;
import unnamed.LoadMoreFooterHelper;
import unnamed.LoadMoreScrollListener;
import unnamed.Logger;
import unnamed.MessageAdapter;
import unnamed.PagedItem;
import unnamed.PagedListTask;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;

public class MessageActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        AbsListView.OnScrollListener{

    private static final String TAG = MessageActivity.class.getSimpleName();

    private Handler handler;
    private MessageAdapter adapter;
    private PagedListTask loadTask;
    private RecyclerView recyclerView;

    private View footerView;
    private TextView footerText;
    private AVLoadingIndicatorView footerProgress;

    /**
     * Pages are numbered from 1, and each request asks for pageSize items.
     */
    private int page = 1;
    private int pageSize = 10;
    private List<PagedItem> messages = new ArrayList<>();
    private ProgressBar progressBar;
    private LinearLayout netErrorView;
    private boolean isLoading = false;
    private boolean isAtBottom = false;
    private FetchDetailTask deleteTask;
    private ReaderApplication app;


    private FooterAdapter footerAdapter = null;

    /**
     * While no load is running, this marks one as running, shows the footer in its loading state,
     * advances page and fetches. During a load it only re-shows the footer, so page is not
     * advanced twice for one request.
     */
    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadNextPage(View view, int page) {
            super.onLoadNextPage(view, page);
            if (!isLoading) {
                LoadMoreFooterHelper.showFooter(MessageActivity.this, recyclerView, 10, footerView);
                isLoading = true;
                footerView.setVisibility(View.VISIBLE);
                footerText.setText(R.string.consumer_loading);
                footerProgress.setVisibility(View.VISIBLE);
                MessageActivity.this.page++;
                loadMessages();
            } else {
                //正在加载中，不再请求下一页
                LoadMoreFooterHelper.showFooter(MessageActivity.this, recyclerView, 10, footerView);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The activity is its own Handler.Callback, so task results arrive in handleMessage below.
        handler = new Handler(this);
        initView();
        // Set before the first request so the scroll listener cannot ask for page 2 while page 1
        // is still loading.
        isLoading = true;
        loadMessages();

        app = ReaderApplication.getApplicationInstance();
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
        findViewById(R.id.bt_back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
        netErrorView = (LinearLayout) findViewById(R.id.net_error);

        // 初始化footview
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer,null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);
        footerText = (TextView)footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);
        footerView.setVisibility(View.GONE);

        adapter = new MessageAdapter(this, messages);
        footerAdapter = new FooterAdapter(adapter);
        recyclerView.setAdapter(footerAdapter);
        recyclerView.setOnScrollListener(loadMoreListener);
        adapter.setOnDeleteListener(new MessageAdapter.OnDeleteListener() {
            @Override
            public void onItemDelete(int position) {

            }
        });

        recyclerView.setOnScrollListener(loadMoreListener);
        messages = new ArrayList<>();
    }

    private void loadMessages() {
        // Each request builds a new task that reads the current page and pageSize.
        loadTask = new PagedListTask(this, handler);
        loadTask.execute(page, pageSize);
    }

    private void refreshAdapter(){
        adapter.setData(messages);
    }

    @Override
    public void onClick(View v) {
        if (R.id.bt_back == v.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // A pending delete request is cancelled so it does not keep running after the screen
        // closes.
        if (deleteTask != null){
            if (!deleteTask.isCancelled()){
                deleteTask.cancel(true);
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The first-load spinner is hidden on every result, whether the load succeeded or failed.
        progressBar.setVisibility(View.GONE);
        if (msg.obj != null) {
            List<PagedItem> tmpMsgs = (List<PagedItem>) msg.obj;
            if (tmpMsgs != null && !tmpMsgs.isEmpty()) {
                messages.addAll(tmpMsgs);

                // 加载全部
                if (tmpMsgs.size() < pageSize) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(R.string.load_full);
                }

                refreshAdapter();
                // After each non-empty page, three stored flags are set to true and two
                // application fields are reset.
                SharedPrefsHelper.putBoolean2(MessageActivity.this, "message", "tip1", true);
                SharedPrefsHelper.putBoolean2(MessageActivity.this, "message", "tip2", true);
                SharedPrefsHelper.putBoolean2(MessageActivity.this, "store", "tip", true);
                app.nightMode = false;
                app.appStatus = "0";
                // Only a non-empty page, or a failure while rows exist, clears isLoading.
                isLoading = false;
            } else {
                // 加载全部
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.load_full);
            }
        } else {
            // A null obj is treated as a failed request. With rows already shown, the footer is
            // hidden and page is stepped back, so a failed page 3 returns to 2 and the next scroll
            // asks for 3 again. With no rows at all, the list is swapped for the network error
            // view and isLoading stays true.
            if (messages.size() > 0) {
                footerProgress.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                if (page > 1) {
                    page--;
                }
                isLoading = false;

            } else {
                recyclerView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.VISIBLE);
            }
        }

        return false;
    }

    public void deleteMessage(int position, String messageId){
        // The row is removed locally before the request is sent, so the list updates at once.
        // position must be a valid index into messages.
        messages.remove(position);
        adapter.setData(messages);
        deleteTask = new FetchDetailTask(this);
        deleteTask.execute(messageId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A toast is shown for any request code that returns RESULT_OK.
        if(resultCode == RESULT_OK){
            Toast.makeText(this,getString(R.string.comment_send_success),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view,int scrollState) {
        Logger.log(TAG, "scrollState:" + scrollState);
        // A load starts only when scrolling stops at the bottom, no load is running and the list
        // is not empty. isAtBottom is then reset, so a new load needs a fresh scroll to the end.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAtBottom && !isLoading) {
            if (messages.size() > 0) {
                isLoading = true;
                footerView.setVisibility(View.VISIBLE);
                footerText.setText(R.string.consumer_loading);
                footerProgress.setVisibility(View.VISIBLE);
                page++;
                loadMessages();
                isAtBottom = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
        // For example, first 5, visible 5, total 10 gives 10 == 10, which counts as the bottom. A
        // total of 0 is excluded, so an empty list never counts as scrolled to the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }
        Logger.log(TAG, "hasFit:" + isAtBottom);
    }

}
