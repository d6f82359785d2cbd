/*
 * Drives a discover screen inside BaseFragment, which gets the inflated layout through
 * setContentView and later calls showData. showData builds a two-column grid of four fixed entries
 * from resource arrays and loads a web page whose links open in WebActivity. Discussion topics
 * come from DiscussListTask as handler message 305: they are appended to datas and redrawn as
 * inflated rows in a LinearLayout. Scroll callbacks ask for the next page. pageNow, isRefreshing
 * and isClear are the shared paging state between onScroll, getDiscussList and the handler.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookListActivity;
import com.evrotia.bookv4.ui.ListenAreaActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.TopicCircleActivity;
import com.evrotia.bookv4.ui.TopicRingActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ControlableScrollView;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseRecyclerAdapter2;
import unnamed.BookDetail;
import unnamed.DiscussListTask;
import unnamed.FoundListAdapter;
import unnamed.GridSpacingDecoration;
import com.bumptech.glide.Glide;
import unnamed.LikeTask;
import unnamed.NewsItem;
import unnamed.SharedPrefsHelper;
import unnamed.StatisticsAgent;
import unnamed.StringUtils;
import unnamed.TopicDetail;
import unnamed.CommentItem;
import unnamed.ViewHolder;

public class FragmentNewFound extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FoundListAdapter.CommentZanListener, ControlableScrollView.OnScrollListener {
    private View mainView;
    private PullRefreshLayout layout;
    private RecyclerView recyclerView;
    private LinearLayout err_layout;
    private ImageView refreshIv;
    private WebView webView;

    /**
     * 1-based page of discussion topics. onScroll raises it before each request, and the handler
     * lowers it again when a page brings no object. pageSize is both the request size and the
     * threshold for "everything loaded".
     */
    private int pageNow = 1;
    private int pageSize = 10;
    private ArrayList<TopicDetail> datas = new ArrayList<>();
    private Activity activity;
    private LinearLayout listView;
    private TextView listFootMoreTv;
    private AVLoadingIndicatorView moreLoadingPb;
    private ControlableScrollView scrollView;
    private View listFootV;
    private View emptyView;
    /**
     * isClear makes the next non-empty page replace datas instead of appending to it, and is reset
     * once used. isRefreshing blocks onScroll from starting another load.
     */
    private boolean isClear;
    private boolean isRefreshing = false;
    /**
     * Width and height given to every topic image's layout params in addView.
     */
    private int iv_height;
    private int iv_width;
    private BaseRecyclerAdapter<BookDetail> commonAdapter;
    /**
     * The four grid entries that setData builds and the grid adapter displays.
     */
    private List<BookDetail> list = new ArrayList<>();

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, whatever its code, schedules the content to be shown 500 ms later.
            handler.postDelayed(new Runnable() {
                public void run() {
                    setContentShown(true);
                    // Clears this runnable from the queue once it has run.
                    handler.removeCallbacks(this);
                }
            }, 500);
            switch (msg.what) {
                // news list loaded
                case 35:
                    if (msg != null && msg.obj != null) {
                        initData((List<NewsItem>) msg.obj);
                    }
                    break;
                // discussion topics loaded
                case 305:
                    // Stops the pull-to-refresh spinner before looking at the result.
                    layout.setRefreshing(false);
                    if (msg != null && msg.obj != null) {
                        List<TopicDetail> listMerge = (List<TopicDetail>) msg.obj;
                        if (listMerge != null && !listMerge.isEmpty()) {
                            // Example: page 1 returns 10 topics, so datas holds 10 and the footer
                            // keeps loading. Page 2 returns 4, so datas holds 14, and since 4 < 10
                            // the footer switches to load_full.
                            if (isClear) {
                                isClear = false;
                                datas.clear();
                            }
                            datas.addAll(listMerge);
                            addView(datas);
                            isRefreshing = false;
                        }
                        // A non-null but empty page skips the block above, so isRefreshing stays
                        // true from getDiscussList and no further scroll loads start; the footer
                        // also shows load_full.
                        if (listMerge.size() < pageSize) {
                            moreLoadingPb.setVisibility(View.GONE);
                            listFootMoreTv.setText(R.string.load_full);
                        }
                    } else {
                        // No result object: further scroll loads are blocked, and pageNow steps
                        // back so it again names the last page that arrived.
                        isRefreshing = true;
                        moreLoadingPb.setVisibility(View.GONE);
                        listFootMoreTv.setText(R.string.load_full);
                        pageNow--;
                    }
                    // Shows or hides the empty view from datas after every discussion result,
                    // whichever branch ran.
                    refreshDiscussListUI();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in mainView. BaseFragment's own view is
        // returned, and mainView is attached later in onActivityCreated.
        mainView = inflater.inflate(R.layout.fragment_new_found, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mainView);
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

    @Override
    public void onResume() {
        super.onResume();
        // JavaScript is on only while the fragment is resumed. webView is assigned in initView, so
        // showData must have run before this.
        webView.getSettings().setJavaScriptEnabled(true);
        StatisticsAgent.onPageStart("new_found");
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.getSettings().setJavaScriptEnabled(false);
        StatisticsAgent.onPageEnd("new_found");
    }

    @Override
    protected void showData() {
        setContentShown(true);
        initView();
    }

    /**
     * Reads three parallel resource arrays and builds the first four entries, each of which needs
     * at least four items. BookId is reused to hold the drawable resource id that convert passes
     * to setImageResource.
     */
    private void setData(){
        List<String> titles = Arrays.asList(activity.getResources().getStringArray(R.array.found_title));
        List<String> content = Arrays.asList(activity.getResources().getStringArray(R.array.found_content));
        TypedArray imgs = activity.getResources().obtainTypedArray(R.array.found_img);
        for (int i = 0; i < 4; i++) {
            BookDetail bookInfo = new BookDetail();
            bookInfo.BookName = titles.get(i);
            bookInfo.Detail = content.get(i);
            bookInfo.BookId = imgs.getResourceId(i, 0);
            list.add(bookInfo);
        }
        // A TypedArray must be recycled after use; the resource ids have already been copied into
        // the entries.
        imgs.recycle();
    }

    private void initView() {
        setData();
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
        err_layout = (LinearLayout) mainView.findViewById(R.id.err_layout);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(activity, 2));
        commonAdapter = new BaseRecyclerAdapter<BookDetail>(activity, R.layout.item_found_top, list) {
            @Override
            protected void convert(ViewHolder holder, BookDetail bookInfo, int position) {
                holder.setText(R.id.title, bookInfo.BookName);
                holder.setText(R.id.content, bookInfo.Detail);
                holder.setImageResource(R.id.image, bookInfo.BookId);
            }
        };
        // Maps the four fixed grid positions to their screens. Positions 0 to 2 also log a
        // statistics event, and the "type" extras (9 and 3) are passed through to those screens.
        commonAdapter.setOnItemClickListener(new BaseRecyclerAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                Intent intent = null;
                if (position == 0) {
                    StatisticsAgent.onEvent(activity, "into_monthly");
                    intent = new Intent(activity, MonthAreaActivity.class);
                    intent.putExtra("type", 9);
                } else if (position == 1) {
                    StatisticsAgent.onEvent(activity, "into_rankinglist");
                    intent = new Intent(activity, TopicActivity.class);
                    intent.putExtra("type", 3);
                } else if (position == 2) {
                    StatisticsAgent.onEvent(activity, "into_voicenovel");
                    intent = new Intent();
                    intent.setClass(activity, ListenAreaActivity.class);
                } else if (position == 3) {
                    intent = new Intent(activity, TopicCircleActivity.class);
                }
                startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(commonAdapter);
        webView = (WebView) mainView.findViewById(R.id.webview);
        // LOAD_NO_CACHE makes the page come from the network on every load, including the refresh
        // in onClick.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("http://apk.reader.example/apkinfo/ActivityInf/activityList");
        webView.setWebViewClient(new WebViewClient() {
            // Every navigation inside the web view is sent to WebActivity with the target URL, and
            // returning true stops the web view from loading it in place.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("pageid", 10);
                intent.putExtra("url", url);
                intent.putExtra("title", "专题详情");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                return true;
            }

            // This overload takes a WebResourceRequest (API 23 and later); any load error swaps
            // the web view for the error layout with its refresh button.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                webView.setVisibility(View.GONE);
                err_layout.setVisibility(View.VISIBLE);
            }
        });
        refreshIv = (ImageView) mainView.findViewById(R.id.read_errmsg_refresh);
        refreshIv.setOnClickListener(this);
        // When offline at creation, the error layout is shown at once even though the page load
        // above was already started.
        if (!AppConfig.getInstance().isNetworkAvailable()) {
            webView.setVisibility(View.GONE);
            err_layout.setVisibility(View.VISIBLE);
        }
    }

    private void requestData() {
        new DiscussListTask(getActivity(), handler, pageNow, pageSize).execute(new Void[]{});
    }

    /**
     * Marks a load as running before the task starts. The handler clears the mark only when a
     * non-empty page arrives. A detached fragment makes no request.
     */
    private void getDiscussList(int curPage, int pageSize) {
        if (getActivity() != null) {
            isRefreshing = true;
            new DiscussListTask(getActivity(), handler, curPage, pageSize).execute(new Void[]{});
        }
    }

    private void refreshDiscussListUI() {
        if (datas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every row and rebuilds them all from the full list, so each page redraws everything
     * received so far. With 14 topics, 14 rows are inflated and then the footer. The footer is
     * added only when datas is non-empty.
     */
    private void addView(List<TopicDetail> listMerge) {
        if (listView.getChildCount() > 0) {
            listView.removeAllViews();
        }
        if (listMerge != null && listMerge.size() > 0) {
            for (int i = 0; i < listMerge.size(); i++) {
                final TopicDetail topic = listMerge.get(i);
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_found_list, null);
                final View itemLayout = itemView.findViewById(R.id.layout_item);
                final RelativeLayout zanLayout = (RelativeLayout) itemView.findViewById(R.id.lo_item_zan);
                final RelativeLayout commentLayout = (RelativeLayout) itemView.findViewById(R.id.lo_item_comment);
                final ImageView commentIcon = (ImageView) itemView.findViewById(R.id.iv_item_comment);
                final ImageView topicImage = (ImageView) itemView.findViewById(R.id.topic_img);
                TextView unameView = (TextView) itemView.findViewById(R.id.tv_item_hot_topic_uname);
                TextView dateView = (TextView) itemView.findViewById(R.id.tv_item_topic_date);
                final TextView zanTv = (TextView) itemView.findViewById(R.id.tv_item_zan);
                final TextView commentCountView = (TextView) itemView.findViewById(R.id.tv_item_comment);
                // Gives every topic image the same fixed size, with a top margin of 15 pixels.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topicImage.getLayoutParams();
                layoutParams.width = iv_width;
                layoutParams.height = iv_height;
                layoutParams.topMargin = 15;
                topicImage.setLayoutParams(layoutParams);
                listView.addView(itemView);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsAgent.onEvent(activity, "click_total_topics");
                        Intent it = new Intent(activity, TopicRingActivity.class);
                        it.putExtra("topicId", topic.id);
                        startActivity(it);
                    }
                });
                zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
                        // Liking needs a stored ggid; without one the login screen opens with
                        // frompage set to "reward".
                        if (ggid != null && !ggid.equals("")) {
                            new LikeTask(activity, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg != null && msg.obj != null) {
                                        ApiResponse response = (ApiResponse) msg.obj;
                                        int praise_num = 0;
                                        try {
                                            // The like reply's Content is parsed as JSON and its
                                            // integer "data" is added to the shown count. Example:
                                            // "12" with data 1 becomes "13". If parsing fails,
                                            // praise_num stays 0 and the count is unchanged.
                                            JSONObject obl = new JSONObject(response.Content);
                                            praise_num = obl.getInt("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Relies on zanTv holding a plain integer, which is what
                                        // the praise_num text set below provides.
                                        int num = Integer.parseInt(zanTv.getText().toString()) + praise_num;
                                        zanTv.setText(num + "");
                                    }
                                    return false;
                                }
                            }), topic.id + "", 1).execute(new Void[]{});
                        } else {
                            Intent intent = new Intent(activity, UserLoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("frompage", "reward");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                if (!StringUtils.isBlank(topic.topimage_url)) {
                    topicImage.setVisibility(View.VISIBLE);
                    // The same drawable serves as placeholder while loading and as fallback when
                    // the image fails.
                    Glide.with(activity).load(topic.topimage_url).placeholder(R.drawable.img_default_2).error(R.drawable.img_default_2).into(topicImage);
                } else {
                    topicImage.setVisibility(View.GONE);
                }
                unameView.setText(topic.topic_name);
                zanTv.setText(topic.praise_num + "");
                commentCountView.setText(topic.review_num + "");
            }
        }
        if (datas.size() > 0) {
            listView.addView(listFootV);
        }
    }

    @Override
    public void onClick(View v) {
        // The refresh button reloads the page only when the network is available, restoring the
        // web view if the error layout was showing. bt_activity does nothing.
        switch (v.getId()) {
            case R.id.read_errmsg_refresh:
                if (AppConfig.getInstance().isNetworkAvailable()) {
                    if (err_layout.getVisibility() == View.VISIBLE) {
                        err_layout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                    webView.loadUrl("http://apk.reader.example/apkinfo/ActivityInf/activityList");
                }
                break;
            case R.id.bt_week_book:
                StatisticsAgent.onEvent(activity, "click_weeklybook");
                Intent it = new Intent(activity, BookListActivity.class);
                it.putExtra("type", 9);
                startActivity(it);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_activity:
                break;
            case R.id.bt_my_class:
                StatisticsAgent.onEvent(activity, "click_mybooklist");
                Intent it2 = new Intent(activity, TopicActivity.class);
                it2.putExtra("type", 1);
                startActivity(it2);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(activity, TopicRingActivity.class);
        it.putExtra("topic", datas.get(position));
        startActivity(it);
    }

    @Override
    public void onScroll(ControlableScrollView scrollView) {
        // The pre-increment requests the following page, for example page 1 leads to a request for
        // page 2. The guard holds further requests until a non-empty page clears isRefreshing.
        if (!isRefreshing) {
            moreLoadingPb.setVisibility(View.VISIBLE);
            getDiscussList(++pageNow, pageSize);
        }
    }

    @Override
    public void commentOnclick(CommentItem topic) {

    }

    @Override
    public void zanOnclick(CommentItem topic) {

    }

    private void initData(List<NewsItem> datas) {
    }
}
