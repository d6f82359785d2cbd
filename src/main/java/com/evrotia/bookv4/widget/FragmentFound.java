/*
 * A deprecated discovery page: it inflates its layout in onCreateView, hands that view to the base
 * fragment in onActivityCreated, and, once showData runs, binds the views, wires click listeners
 * and starts a header task that reports back through the shared handler. Message 33 carries area
 * entries for the banner carousel, and message 35 carries news items written into up to three text
 * views. Clicks open topic, book-list or monthly-area screens with a slide-in animation. Page
 * start and end are reported to the statistics agent on resume and pause.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookListActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.TopicActivity;

import java.util.List;

import unnamed.BannerCarousel;
import unnamed.AreaInfo;
import unnamed.NewsItem;
import unnamed.BookDetail;
import unnamed.AppConfig;
import unnamed.FoundHeadTask;
import unnamed.StoreListTask;
import unnamed.StatisticsAgent;

/**
 * 发现
 */
@Deprecated
public class FragmentFound extends BaseFragment implements View.OnClickListener {
    private View mainView;
    private View headView;

    private Activity activity;

    private BannerCarousel topHeadViewAdapter;

    // 拉取发现页头部信息
    private FoundHeadTask foundAreaTopUtil;
    private StoreListTask foundContentListUtil;
    private ErrMsgView errmsgView;
    private BookDetail bookInfo;

    private LinearLayout topicLayout;

    private LinearLayout weekBookLayout;

    private LinearLayout activityLayout;

    private LinearLayout myLayout;

    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text5;

    private LinearLayout myMonthArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent and only stored here; the value returned is the base fragment's
        // own view, and this layout is installed later in onActivityCreated.
        mainView = inflater.inflate(R.layout.fragment_found, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks everything up in mainView, so showData must not run before this view has
        // been inflated.
        setContentView(mainView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building intents, the carousel and the transition animations; it is cleared
        // again in onDetach.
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
        // The page name must match the one passed to onPageEnd so the agent can pair the two
        // calls.
        StatisticsAgent.onPageStart("found");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd("found");
    }

    // TODO 处理回调后操作
    public void showMsg(String errMsg, boolean isHead) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView() {
        headView = mainView.findViewById(R.id.topic_head_layout);
        topicLayout = (LinearLayout) mainView.findViewById(R.id.bt_topic);
        weekBookLayout = (LinearLayout) mainView.findViewById(R.id.bt_week_book);
        activityLayout = (LinearLayout) mainView.findViewById(R.id.bt_activity);
        myLayout = (LinearLayout) mainView.findViewById(R.id.bt_my_class);
        myMonthArea = (LinearLayout) mainView.findViewById(R.id.bt_month);

        text1 = (TextView) mainView.findViewById(R.id.text1);
        text2 = (TextView) mainView.findViewById(R.id.text2);
        text3 = (TextView) mainView.findViewById(R.id.text3);
        text5 = (TextView) mainView.findViewById(R.id.text5);

        // Must be created before any message 33 arrives, because the handler calls setItems on it.
        topHeadViewAdapter = new BannerCarousel(activity, headView, 1);

        topicLayout.setOnClickListener(this);
        weekBookLayout.setOnClickListener(this);
        activityLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        myMonthArea.setOnClickListener(this);

    }

    /**
     * Built in the field initializer, so the handler uses the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Every message, whatever its code, shows the content 500 ms later.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setContentShown(true);
                    handler.removeCallbacks(this);
                }
            }, 500);

            switch (msg.what) {
                case 33:
                    if (null != msg.obj) {
                        List<AreaInfo> entties = (List<AreaInfo>) msg.obj;
                        // An empty list takes the same error path as a null one.
                        if (entties != null && entties.size() > 0) {
                            topHeadViewAdapter.setItems(entties);
                        } else {
                            // When the config reports unavailable, error_04 is shown with isHead
                            // false; otherwise error_03 is shown with isHead true.
                            if (!AppConfig.getInstance().isAvailable()) {
                                showMsg(getString(R.string.error_04_str), false);
                            } else {
                                showMsg(getString(R.string.error_03_str), true);
                            }
                        }
                    } else {
                        if (!AppConfig.getInstance().isAvailable()) {
                            showMsg(getString(R.string.error_04_str), false);
                        } else {
                            showMsg(getString(R.string.error_03_str), true);
                        }
                    }
                    break;
                case 35:
                    if (null != msg.obj) {
                        List<NewsItem> entties = (List<NewsItem>) msg.obj;
                        // A null list is ignored, so the text views keep their previous text.
                        initData(entties);
                    }
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

    });

    private void requestData() {
        // The task is given the handler, so its results come back as the messages handled above.
        foundAreaTopUtil = new FoundHeadTask(getActivity(), handler);
        foundAreaTopUtil.execute();

    }

    /**
     * Fills the text views from the front of the list. For example, with two items text1 and text2
     * are set and text3 keeps its old text; an empty list changes nothing. Each text is info
     * followed directly by new_uptime, with no separator.
     */
    private void initData(List<NewsItem> entties) {
        NewsItem entty1;

        if (entties.size() > 2) {
            entty1 = entties.get(0);
            text1.setText(entty1.info + entty1.new_uptime);

            entty1 = entties.get(1);
            text2.setText(entty1.info + entty1.new_uptime);

            entty1 = entties.get(2);
            text3.setText(entty1.info + entty1.new_uptime);
        } else if (entties.size() > 1) {
            entty1 = entties.get(0);
            text1.setText(entty1.info + entty1.new_uptime);

            entty1 = entties.get(1);
            text2.setText(entty1.info + entty1.new_uptime);
        } else if (entties.size() > 0) {
            entty1 = entties.get(0);
            text1.setText(entty1.info + entty1.new_uptime);
        }

    }

    @Override
    protected void showData() {
        // The order matters: the views and the carousel must exist before requestData starts the
        // task whose results use them.
        setContentShown(true);
        initView();
        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens TopicActivity with type 1, while the topic button opens it with type 0 and
            // logs no event.
            case R.id.bt_my_class:
                StatisticsAgent.onEvent(activity, "click_mybooklist");
                Intent i = new Intent(activity, TopicActivity.class);
                i.putExtra("type", 1);
                startActivity(i);
                // Called right after startActivity so the custom enter and exit animations apply
                // to this transition.
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_topic:
                Intent i1 = new Intent(activity, TopicActivity.class);
                i1.putExtra("type", 0);
                startActivity(i1);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_week_book:
                StatisticsAgent.onEvent(activity, "click_weeklybook");
                Intent i2 = new Intent(activity, BookListActivity.class);
                // The weekly-book button opens the shared book list screen, which is told which
                // list to show through type 9.
                i2.putExtra("type", 9);
                startActivity(i2);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_month:
                // Unlike the other buttons, this one logs its event with an extra label, and it
                // starts its screen with no extras.
                StatisticsAgent.onEventWithLabel(activity, "into_monthly", "discovery_monthly");
                startActivity(new Intent(activity, MonthAreaActivity.class));
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            default:
                break;
        }
    }
}
