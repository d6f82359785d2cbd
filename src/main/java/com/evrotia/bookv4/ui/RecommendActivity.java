/*
 * Shows a list of recommended apps under a header with explanation text. onCreate starts a thread
 * that runs RecommendLoader with message code 49. The handler, created while the activity is
 * built, receives the AppList and fills the list through updateRecommendList. onResume looks for a
 * pending "app_guli_new" record of uid, token and package. Once that package is installed, it
 * clears the record and sends the request from another thread through GiftSendTask. A message with
 * code 50 carrying Boolean true marks the user center as logged in.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.RecommendListAdapter;
import unnamed.AppList;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.StringUtils;
import unnamed.DateTextUtils;
import unnamed.RecommendLoader;
import unnamed.GiftSendTask;
import unnamed.StatisticsAgent;

/**
 * 推荐有礼
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecommendActivity";
    public static int recommendCount;
    private ListView recommendList;
    private RecommendListAdapter recommendAdapter;
    private AppList recommendData;
    private TextView infoText;
    private ProgressBar loadingBar;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.debug(TAG, "所有推荐 ：" + msg.obj);
            switch (msg.what) {
            // Code 49 matches the code passed to loadRecommends in onCreate; the loading bar is
            // hidden even when no data arrives.
            case 49:
                loadingBar.setVisibility(View.GONE);
                if (msg.obj != null) {
                    recommendData = (AppList) msg.obj;
                    if (recommendData != null) {
                        if (!TextUtils.isEmpty(recommendData.explain)) {
                            infoText.setText(recommendData.explain);
                        }
                        updateRecommendList();
                    }
                }
                break;
            case 50:
                // Only a non-null Boolean true sets the flag; false or null leaves it unchanged.
                if (msg.obj != null && (Boolean) msg.obj) {
                    SharedPrefsHelper.putBoolean(RecommendActivity.this, "usercenter", "login", true);
                }
                break;

            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
        String app_guli_new = SharedPrefsHelper.getString(this, "app_guli_new");
        if (!DateTextUtils.isBlank(app_guli_new)) {
            // The record must hold at least three comma-separated parts (uid, token, then the
            // value passed to hasPackage); fewer parts throws an index exception.
            String[] info = app_guli_new.split(",");
            String uid = info[0];
            String token = info[1];
            String downloadUrl = info[2];
            ReaderApplication app = ReaderApplication.getApplicationInstance();
            boolean hasInstalled = app.hasPackage(downloadUrl);
            if (hasInstalled) {
                // The record is cleared before the request starts, so a later resume does not send
                // it again.
                SharedPrefsHelper.clear(this, "app_guli_new");
                fetchRecommend(uid, token);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initViews();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RecommendLoader(RecommendActivity.this, handler).loadRecommends(49);
            }
        }).start();
    }

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.usercenter_recomment);
        recommendList = (ListView) findViewById(R.id.recommend_list);
        loadingBar = titleBar.getRightBar();
        // The header view is added before any adapter is set on the list.
        View topView = LayoutInflater.from(this).inflate(R.layout.recommend_top, null);
        infoText = (TextView) topView.findViewById(R.id.tv_info);
        recommendList.addHeaderView(topView);
    }

    /**
     * 刷新
     */
    private void updateRecommendList() {
        // A result with a null list leaves the current list unchanged, though the header text may
        // already have been updated.
        if (recommendData.list == null)
            return;
        // The first result creates the adapter; later results reuse it through updateData.
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendListAdapter(recommendData.list, this, handler);
            recommendList.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.updateData(recommendData.list);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void fetchRecommend(final String uid, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new GiftSendTask(RecommendActivity.this, handler).sendGift(uid, token);
            }
        }).start();
    }
}
