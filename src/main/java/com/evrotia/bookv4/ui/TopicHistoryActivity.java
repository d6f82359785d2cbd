/*
 * Lists previously viewed topics and opens a chosen one in the detail screen. loadHistory runs a
 * HistoryLoadTask that reports back through handler; handleMessage hides the title-bar progress,
 * stores the delivered list and gives it to the adapter. Item clicks index into histories, so that
 * list must match the rows the adapter shows.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

import java.util.ArrayList;
import java.util.List;

import unnamed.HistoryLoadTask;
import unnamed.TopicHeadAdapter;
import unnamed.TopicItem;
import unnamed.StatisticsAgent;

public class TopicHistoryActivity extends BaseFragmentActivity implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message code for a finished history load; handleMessage handles no other code except to hide
     * the progress bar.
     */
    public static final int MESSAGE_HISTORY_LOADED = 0x0111;
    private ListView historyList;
    private Handler handler;
    private TopicHeadAdapter historyAdapter;
    private List<TopicItem> histories;
    private HistoryLoadTask loadTask;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_history);

        // initViews creates handler and progressBar, and loadHistory uses both, so it has to run
        // first.
        initViews();
        loadHistory();
    }

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.topic_history);
        // The activity is its own callback, so task results arrive in handleMessage.
        handler = new Handler(this);

        historyList = (ListView) findViewById(R.id.history_list);
        progressBar = titleBar.getRightBar();

        historyAdapter = new TopicHeadAdapter(this);
        histories = new ArrayList<>();

        historyList.setOnItemClickListener(this);
        historyList.setAdapter(historyAdapter);
    }

    private void loadHistory() {
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new HistoryLoadTask(this, handler);
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;

        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Hidden for every message, including codes not handled below, so the spinner does not
        // stay visible after the task reports.
        progressBar.setVisibility(View.GONE);
        switch (msg.what) {
            case MESSAGE_HISTORY_LOADED:
                // A null list leaves the previous histories and adapter contents unchanged.
                if (msg.obj != null) {
                    histories = (List<TopicItem>) msg.obj;
                    historyAdapter.setTopics(histories);
                    historyAdapter.notifyDataSetChanged();
                }
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentDiscuss = new Intent();
        // Position indexes histories directly, which holds because the same list was given to the
        // adapter; the topic travels in the "topic" extra, and TYPE 0 is set for the discussion
        // fragment.
        intentDiscuss.putExtra("topic", histories.get(position));
        intentDiscuss.putExtra(FragmentTopicDiscuss.TYPE, 0);
        intentDiscuss.setClass(this, TopicDetailActivity.class);
        startActivity(intentDiscuss);
        TopicHistoryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }
}
