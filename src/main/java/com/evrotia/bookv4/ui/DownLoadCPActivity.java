/*
 * Loads a list of entries in the background, shows them in a grid, and redraws the grid whenever
 * the system download manager reports a finished download. loadData hands dataHandler to the
 * loader task; a 1001 message with a non-empty list goes to showList. showList builds the adapter
 * on first use and registers the completion receiver, so the receiver exists only once the adapter
 * does. Each completion drops that download's id from AppService.pathMap before redrawing.
 */
package com.evrotia.bookv4.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.AppService;

import java.util.List;

import unnamed.CacheEntry;
import unnamed.ClearCacheListTask;
import unnamed.DownloadAdapter;
import unnamed.StatisticsAgent;

public class DownLoadCPActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private ClearCacheListTask downloadLoader;
    private DownloadAdapter downloadAdapter;
    private List<CacheEntry> downloadItems;
    private ProgressBar progressBar;
    private ImageView backButton;

    /**
     * Hides the spinner for every message, so an empty or null result leaves an empty grid instead
     * of an endless spinner. Returning false lets the Handler's own handleMessage run too.
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                if (null != msg.obj) {
                    if (!((List<CacheEntry>) msg.obj).isEmpty()) {
                        downloadItems = (List<CacheEntry>) msg.obj;
                        showList();
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
            return false;
        }
    });

    /**
     * When the intent has no download id, -1 is removed instead, which matches no real id.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            AppService.pathMap.remove(id);
            downloadAdapter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_cooperation);

        initViews();
        loadData();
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
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only in showList, which always creates the adapter first, so
        // a null adapter means there is nothing to unregister.
        if (downloadAdapter != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back_download_cp);
        gridView = (GridView) findViewById(R.id.gv_download_cp);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_cp);
        backButton.setOnClickListener(this);
    }

    private void loadData() {
        // Shown before the task starts; dataHandler hides it once any message arrives.
        progressBar.setVisibility(View.VISIBLE);
        downloadLoader = new ClearCacheListTask(this, dataHandler);
        downloadLoader.execute();
    }

    private void showList() {

        // The first load creates and attaches the adapter; later loads only refresh it.
        if (downloadAdapter == null) {
            downloadAdapter = new DownloadAdapter(this, downloadItems);
            gridView.setAdapter(downloadAdapter);
        } else {
            downloadAdapter.notifyDataSetChanged();
        }

        registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_download_cp:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish explicitly so the exit animation below is applied as the activity closes.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
