/*
 * Shows a ranking landing screen made of nine category buttons plus a header and nine labels
 * filled from one book list. When BaseFragment calls showData, the views are looked up and wired
 * first, and only then is a StoreListTask started. The task reports back through the handler,
 * which passes a message with what 35 and a non-null list to initData. Each button click records a
 * statistics event and opens RankActivity with a "rank_sort" extra or BookListActivity with a
 * "type" extra. Page time is reported under "storeRank" between onResume and onPause.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookListActivity;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.BookDetail;
import unnamed.RankEntryView;
import unnamed.StatisticsAgent;
import unnamed.StoreListTask;
import unnamed.WeeklyBookTask;

/**
 * 书城排行榜界面
 */
public class FragmentStoreRank extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the back button, the header, the
     * task and every click use it, so those paths must run while the fragment is attached.
     */
    private Activity activity;

    /**
     * Latest list delivered by the handler; it is null until the first message with what 35 and a
     * non-null object arrives, so getName is reached only after it is set.
     */
    private List<BookDetail> bookInfoList;

    /**
     * Inflated in onCreateView and installed in onActivityCreated; every view lookup in initView
     * searches inside it.
     */
    private View mainView;
    /**
     * The topic_head_layout region inside mainView, handed to RankEntryView to display the list
     * header.
     */
    private View headView;

    /**
     * Labels filled in order from list indices 3 through 11, so tv1 shows index 3 and tv9 shows
     * index 11.
     */
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;

    /**
     * Clickable category entries; all share this fragment as listener and are told apart by view
     * id in onClick.
     */
    private LinearLayout newBookLayout;
    private LinearLayout collectLayout;
    private LinearLayout sellWellLayout;
    private LinearLayout rewardLayout;
    private LinearLayout xuanHotLayout;
    private LinearLayout cityHotLayout;
    private LinearLayout allLayout;
    private LinearLayout outLayout;
    private LinearLayout nowLayout;

    private ErrMsgView errmsgView;

    private RankEntryView rankHeadAdapter;

    private WeeklyBookTask topPictureUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept for setContentView later; the view returned here
        // comes from the base class, not this layout.
        mainView = inflater.inflate(R.layout.fragment_new_rank, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Installs the layout only once the activity exists, after onCreateView has filled
        // mainView.
        setContentView(mainView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the statistics span covers
        // the time the screen is resumed.
        StatisticsAgent.onPageStart("storeRank");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd("storeRank");
    }

    /**
     * Runs on each showData call; it needs mainView from onCreateView and a non-null activity,
     * because the back button and RankEntryView both use it.
     */
    private void initView() {
        TitleBar titleBar = TitleBar.from(getActivity());
        titleBar.setTitleText(R.string.rank_title);
        titleBar.bindLeftBtn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }

        });

        headView = mainView.findViewById(R.id.topic_head_layout);
        newBookLayout = (LinearLayout) mainView.findViewById(R.id.bt_new_up);
        collectLayout = (LinearLayout) mainView.findViewById(R.id.bt_collect);
        sellWellLayout = (LinearLayout) mainView.findViewById(R.id.bt_sell_well);
        rewardLayout = (LinearLayout) mainView.findViewById(R.id.bt_reward);
        xuanHotLayout = (LinearLayout) mainView.findViewById(R.id.bt_xuan_hot);
        cityHotLayout = (LinearLayout) mainView.findViewById(R.id.bt_city_hot);
        allLayout = (LinearLayout) mainView.findViewById(R.id.bt_all_hot);
        outLayout = (LinearLayout) mainView.findViewById(R.id.bt_out);
        nowLayout = (LinearLayout) mainView.findViewById(R.id.bt_now);
        tv1 = (TextView) mainView.findViewById(R.id.text1);
        tv2 = (TextView) mainView.findViewById(R.id.text2);
        tv3 = (TextView) mainView.findViewById(R.id.text3);
        tv4 = (TextView) mainView.findViewById(R.id.text4);
        tv5 = (TextView) mainView.findViewById(R.id.text5);
        tv6 = (TextView) mainView.findViewById(R.id.text6);
        tv7 = (TextView) mainView.findViewById(R.id.text7);
        tv8 = (TextView) mainView.findViewById(R.id.text8);
        tv9 = (TextView) mainView.findViewById(R.id.text9);
        // Built before any data arrives, so initData can bind to it as soon as the handler
        // delivers a list.
        rankHeadAdapter = new RankEntryView(activity, headView, 0);

        newBookLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        sellWellLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        xuanHotLayout.setOnClickListener(this);
        cityHotLayout.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        nowLayout.setOnClickListener(this);

    }

    /**
     * Asynchronous: nothing is returned here, and the result comes back as a Message to handler.
     */
    private void requestData() {
        new StoreListTask(activity, handler).execute();
    }

    /**
     * Returns the name at that index, or "" when the list is too short or the entry is null. With
     * 8 books, indices 3 to 7 fill tv1 to tv5 and tv6 to tv9 are set to "".
     */
    private String getName(int position) {
        if (bookInfoList.size() > position) {
            BookDetail book = bookInfoList.get(position);
            if (book != null) {
                return book.BookName;
            }
        }
        return "";
    }

    private void initData(List<BookDetail> bookInfoList) {
        // The header receives the whole list, while the labels read only indices 3 to 11.
        rankHeadAdapter.bindItems(bookInfoList);
        tv1.setText(getName(3));
        tv2.setText(getName(4));
        tv3.setText(getName(5));
        tv4.setText(getName(6));
        tv5.setText(getName(7));
        tv6.setText(getName(8));
        tv7.setText(getName(9));
        tv8.setText(getName(10));
        tv9.setText(getName(11));
    }

    public void showMsg(String msg, boolean contentShown) {
    }

    @Override
    protected void showData() {
        // Order matters: views and listeners must exist before requestData, because the handler's
        // initData writes to rankHeadAdapter and the labels.
        setContentShown(true);
        initView();
        requestData();
    }

    @Override
    public void onClick(View v) {
        // RankActivity gets rank_sort 0 for new_up, 1 for sell_well, 2 for reward, 3 for xuan_hot,
        // 4 for city_hot, 5 for out and 6 for now. BookListActivity gets type 1 for collect and 6
        // for all_hot.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bt_collect :
                StatisticsAgent.onEvent(activity, "click_collectinglist");
                intent = new Intent(activity, BookListActivity.class);
                intent.putExtra("type", 1);
                break;
            case R.id.bt_new_up :
                StatisticsAgent.onEvent(activity, "click_newbookrisinglist");
                intent = new Intent(activity, RankActivity.class);
                intent.putExtra("rank_sort", 0);
                break;
            case R.id.bt_city_hot :
                StatisticsAgent.onEvent(activity, "click_urbanlist");
                intent = new Intent(activity, RankActivity.class);
                intent.putExtra("rank_sort", 4);
                break;
            case R.id.bt_xuan_hot :
                StatisticsAgent.onEvent(activity, "click_fantasylist");
                intent = new Intent(activity, RankActivity.class);
                intent.putExtra("rank_sort", 3);
                break;
            case R.id.bt_reward :
                StatisticsAgent.onEvent(activity, "click_rewardlist");
                intent = new Intent(activity, RankActivity.class);
                intent.putExtra("rank_sort", 2);
                break;
            case R.id.bt_sell_well :
                StatisticsAgent.onEvent(activity, "click_topsellinglist");
                intent = new Intent(activity, RankActivity.class);
                intent.putExtra("rank_sort", 1);
                break;
            case R.id.bt_all_hot :
                StatisticsAgent.onEvent(activity, "click_allpopularitylist");
                intent = new Intent(activity, BookListActivity.class);
                intent.putExtra("type", 6);
                break;
            case R.id.bt_out :
                StatisticsAgent.onEvent(activity, "click_timetravellist");
                intent = new Intent(activity, RankActivity.class);
                intent.putExtra("rank_sort", 5);
                break;
            case R.id.bt_now :
                StatisticsAgent.onEvent(activity, "click_modernsentimentallist");
                intent = new Intent(activity, RankActivity.class);
                intent.putExtra("rank_sort", 6);
                break;
        }
        startActivity(intent);
    }

    /**
     * Created with the no-argument Looper form during field initialisation, so it processes
     * messages on the thread that built the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, whatever its code, schedules setContentShown(true) 500 ms later; the
            // runnable then removes itself from the queue.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContentShown(true);
                    handler.removeCallbacks(this);
                }
            }, 500);
            switch (msg.what) {
                // Only code 35 is acted on: a non-null object is cast to a BookDetail list and
                // rendered, while a null object is only logged.
                case 35 :
                    if (msg.obj != null) {
                        bookInfoList = (List<BookDetail>) msg.obj;
                        initData(bookInfoList);
                    } else {
                        Log.e("StoreRank", "is null");
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
