/*
 * Shows a paged list of topic cards inside a scroll view, fetching pages in the background and
 * growing the list as the user scrolls. loadTopics starts a DiscussListTask that posts its result
 * to messageHandler; a 305 message adds the page to topics, and showTopics then rebuilds every
 * card from that list and appends a shared footer row. The loading flag, pageIndex and refreshing
 * are shared between the scroll callback and the handler, and together they decide whether another
 * page may be requested. Each card opens its topic's screen, and its like button either sends the
 * user to login or posts a like and raises the shown count.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ControlableScrollView;
import com.evrotia.bookv4.view.PullRefreshLayout;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateTextUtils;
import unnamed.DiscussListTask;
import unnamed.DisplayHelper;
import com.bumptech.glide.Glide;
import unnamed.LikeTask;
import unnamed.NewsItem;
import unnamed.ApiResponse;
import unnamed.SharedPrefsHelper;
import unnamed.TopicDetail;
import unnamed.StatisticsAgent;

public class TopicCircleActivity extends BaseActivity implements View.OnClickListener,
        ControlableScrollView.OnScrollListener {

    private ControlableScrollView scrollView;
    private LinearLayout topicContainer;
    private View emptyView;
    private TextView footerMoreText;
    private AVLoadingIndicatorView footerProgress;
    private View footerView;
    private PullRefreshLayout refreshLayout;
    /**
     * Number of topics asked for per request; a reply shorter than this switches the footer to the
     * fully loaded text.
     */
    private int pageSize = 10;
    /**
     * One-based page number sent with each request; onScroll raises it before loading, and a reply
     * without data lowers it again.
     */
    private int pageIndex = 1;
    /**
     * When true, the next non-empty page replaces the collected topics instead of being appended,
     * and the flag is reset.
     */
    private boolean refreshing;
    /**
     * Every topic received so far across pages, in arrival order; showTopics renders this whole
     * list each time.
     */
    private ArrayList<TopicDetail> topics = new ArrayList<>();
                                        
    /**
     * Guards against overlapping requests: loadTopics sets it, and only a non-empty page clears
     * it, so an empty or missing reply leaves further scroll loads blocked.
     */
    private boolean loading = false;
    /**
     * Pixel size for each card's image, computed once from the screen width in initViews.
     */
    private int imageWidth, imageHeight;
                                        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_circle);
        initViews();
        // initViews must run first, because the reply handler writes to the footer and empty views
        // that it looks up.
        loadTopics();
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

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.topic_ring);
        titleBar.bindLeftBtn(this);
        
        // 根据屏幕大小计算图片宽高
        DisplayHelper helper = DisplayHelper.getInstance(this);
        // Integer math takes 5/18 of the screen width with a 20:13 aspect ratio; a 1080-pixel-wide
        // screen gives 1080*5/18 = 300 wide and 300*13/20 = 195 high.
        imageWidth = helper.getScreenWidth() * 5 / 18;
        imageHeight = imageWidth * 13 / 20;
        
        // Inflated once without a parent and reused; showTopics removes it along with the rows and
        // appends it again after each rebuild.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        
        scrollView = (ControlableScrollView) findViewById(R.id.topic_scrollview);
        topicContainer = (LinearLayout) findViewById(R.id.my_listview);
        
        emptyView = findViewById(R.id.lo_topic_empty);
        
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView
                .findViewById(R.id.listview_foot_progress);
        scrollView.setOnScrollListener(this);
    }

    private void loadTopics() {
        // Set before the task starts, so scroll events that arrive while the request is in flight
        // do not start a second one.
        loading = true;
        new DiscussListTask(TopicCircleActivity.this, messageHandler, pageIndex, pageSize)
                .execute();
    }

    private void updateEmptyView() {
        if (topics.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    private void showTopics(List<TopicDetail> data) {
        // Full rebuild: every row, footer included, is removed and all collected topics are
        // inflated again, so the work grows with the number of pages loaded.
        if (topicContainer.getChildCount() > 0) {
            topicContainer.removeAllViews();
        }
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Final so that the click listeners below capture this iteration's topic.
                final TopicDetail topic = data.get(i);
                View itemView = LayoutInflater.from(this)
                        .inflate(R.layout.item_found_list, null);
                View layout_item = itemView.findViewById(R.id.layout_item);
                RelativeLayout lo_item_zan = (RelativeLayout) itemView.findViewById(R.id.lo_item_zan);
                RelativeLayout lo_item_comment = (RelativeLayout) itemView.findViewById(
                        R.id.lo_item_comment);
                ImageView iv_item_comment = (ImageView) itemView.findViewById(R.id.iv_item_comment);
                
                ImageView topic_img = (ImageView) itemView.findViewById(R.id.topic_img);
                TextView tv_item_hot_topic_uname = (TextView) itemView.findViewById(R.id.tv_item_hot_topic_uname);
                TextView tv_item_topic_date = (TextView) itemView.findViewById(R.id.tv_item_topic_date);
                final TextView tv_item_zan = (TextView) itemView.findViewById(R.id.tv_item_zan);
                final TextView tv_item_comment = (TextView) itemView.findViewById(R.id.tv_item_comment);
                
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topic_img
                        .getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                // Layout param margins are in pixels, so this gap does not scale with screen
                // density.
                layoutParams.topMargin = 15;
                topic_img.setLayoutParams(layoutParams);
                
                topicContainer.addView(itemView);
                
                layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsAgent.onEvent(TopicCircleActivity.this, "click_total_topics");
                        Intent intent = new Intent(TopicCircleActivity.this, TopicRingActivity.class);
                        intent.putExtra("topicId", topic.id);
                        startActivity(intent);
                        
                    }
                });
                
                // Liking needs a signed-in member, read from the "ggid" preference; a null or
                // empty value opens the login screen tagged with frompage "reward" and sends no
                // like.
                lo_item_zan.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        String memberID = SharedPrefsHelper.getString(TopicCircleActivity.this,
                                "ggid");
                        if (memberID == null || memberID.equals("")) { // 判断是否登录
                            // 没登录动作
                            Intent intent = new Intent(TopicCircleActivity.this,
                                    UserLoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("frompage", "reward");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            
                        } else {// 登录了，执行赞
                            // The callback adds the "data" integer from the reply JSON to the
                            // count shown on this card; with 7 shown and data 1, the card then
                            // shows 8. If the JSON cannot be parsed, 0 is added and the count
                            // stays the same.
                            LikeTask likeTask = new LikeTask(TopicCircleActivity.this,
                                    new Handler(new Handler.Callback() {
                                        
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            int praiseNum = 0;
                                            
                                            if (msg != null && msg.obj != null) {
                                                ApiResponse response = (ApiResponse) msg.obj;
                                                try {
                                                    JSONObject obj = new JSONObject(response.Content);
                                                    praiseNum = obj.getInt("data");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Reads back the text written from praise_num below,
                                                // so the displayed count is the base for the
                                                // addition.
                                                praiseNum += Integer.parseInt(tv_item_zan.getText().toString());
                                                tv_item_zan.setText(praiseNum + "");
                                            }
                                            return false;
                                        }
                                    }), topic.id + "", 1);
                            likeTask.execute();
                            
                        }
                    }
                });
                
                // A topic without an image URL hides the image view; otherwise Glide loads it,
                // showing the default drawable while loading and on error.
                if (!DateTextUtils.isBlank(topic.topimage_url)) {
                    topic_img.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(this).load(topic.topimage_url)
                                .placeholder(R.drawable.img_default_2).error(R.drawable.img_default_2)
                                .into(topic_img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                } else {
                    topic_img.setVisibility(View.GONE);
                }
                tv_item_hot_topic_uname.setText(topic.topic_name);
                tv_item_zan.setText(topic.praise_num + "");
                tv_item_comment.setText(topic.review_num + "");
            }
            
        }
        // The footer follows the rows only when at least one topic has been collected, so an empty
        // list shows the empty view alone.
        if (topics.size() > 0) {
            topicContainer.addView(footerView);
        }
    }
    
    @Override
    public void onScroll(ControlableScrollView scrollView) {
        // The loading flag is the only guard here: each scroll callback while it is clear shows
        // the footer spinner, advances pageIndex and requests the next page.
        if (!loading) {
            footerProgress.setVisibility(View.VISIBLE);
            pageIndex++;
            loadTopics();
        }
    }

    private void onTopicsReceived(List<NewsItem> data) {
    }

    /**
     * Created during field initialization, before onCreate runs, so it already exists when
     * loadTopics hands it to the task.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
                                       @Override
                                       public boolean handleMessage(Message msg) {
                                           switch (msg.what) {
                                           
                                             case 35: {
                                                 if (msg.obj != null) {
                                                     @SuppressWarnings("unchecked")
                                                     List<NewsItem> items = (List<NewsItem>) msg.obj;
                                                     onTopicsReceived(items);
                                                 }
                                                 break;
                                             }
                                             // Page result for the list. With pageSize 10, a reply
                                             // of 10 topics is appended, rendered and clears
                                             // loading; a reply of 4 is appended as well but shows
                                             // the fully loaded footer; a null reply keeps loading
                                             // set, shows the same footer and steps pageIndex back
                                             // to the last page that arrived.
                                             case 305: {
                                                 @SuppressWarnings("unchecked")
                                                 List<TopicDetail> response = (List<TopicDetail>) msg.obj;
                                                 if (msg != null && msg.obj != null) {
                                                     if (response != null && !response.isEmpty()) {
                                                         // On a refresh the old list is dropped only once new
                                                         // data has arrived, so a refresh that returns
                                                         // nothing keeps the previous topics on screen.
                                                         if (refreshing) {
                                                             refreshing = false;
                                                             topics.clear();
                                                         }
                                                         topics.addAll(response);
                                                         showTopics(topics);
                                                         loading = false;
                                                     }
                                                     if (response.size() < pageSize) {
                                                         footerProgress.setVisibility(View.GONE);
                                                         footerMoreText.setText(R.string.load_full);
                                                     }

                                                 } else {
                                                     loading = true;
                                                     footerProgress.setVisibility(View.GONE);
                                                     footerMoreText.setText(R.string.load_full);
                                                     pageIndex--;
                                                 }
                                                 // Runs for every 305 reply, so the empty view
                                                 // follows topics after both success and failure.
                                                 updateEmptyView();
                                                 break;
                                             }
                                           }
                                           return false;
                                       }
                                   });
    
    @Override
    public void onClick(View v) {
        // The back button closes the screen with the same slide-out animation the other topic
        // screens use.
        if (v.getId() == R.id.bt_back) {
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        }
    }
}
