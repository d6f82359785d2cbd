/*
 * Shows one topic, chosen by the "topicId" intent extra. Background tasks fetch the topic detail
 * and pages of reviews and report back through the shared messageHandler, which fills in the
 * title, HTML body, related book cards, liker avatars and review cards inside a scroll view.
 * Paging state (currentPage, pageTotal and the isLoading, isLoadingMore and isReloading flags) is
 * shared by pull-to-refresh, the scroll listener and the handler; the handler uses it to decide
 * whether a result page replaces, goes before or goes after the current reviews. Review cards are
 * rebuilt from the whole list each time, either right away by the handler or once the refresh
 * animation ends. Liking, commenting and replying need a stored user id and otherwise open the
 * login screen, and a posted comment comes back through onActivityResult.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ControlableScrollView;
import com.evrotia.bookv4.view.FlowLayout;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.PullRefreshLayout;
import com.evrotia.bookv4.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.BookDetail;
import unnamed.ApiResponse;
import unnamed.TopicBook;
import unnamed.TopicDetail;
import unnamed.TopicReview;
import unnamed.TopicUser;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;
import unnamed.BookCollectionTask;
import unnamed.BookRackLoader;
import unnamed.TopicDetailTask;
import unnamed.LikeTask;
import unnamed.TopicReviewListTask;
import unnamed.CountdownEnabler;
import unnamed.AppUtils;
import unnamed.SmileyManager;
import unnamed.StatisticsAgent;

/**
 * Registers itself as click, scroll and refresh-animation listener: onClick covers the back button
 * and the comment input row, onScroll requests the next review page, and onAnimationFinished draws
 * the reviews that a refresh has finished loading.
 */
public class TopicRingActivity extends BaseActivity implements OnClickListener, ControlableScrollView.OnScrollListener, PullRefreshLayout.OnAnimationListener {
    private ReaderApplication app;
    /**
     * Set only by the topic-detail case of messageHandler; bindTopicDetail reads it straight
     * after.
     */
    private TopicDetail topicDetail;

    private WebView contentWebView;
    private LinearLayout reviewContainer;
    private LinearLayout bookContainer;
    /**
     * Holds one circular avatar per entry of userList; showUserIcons clears and rebuilds it.
     */
    private FlowLayout userIconLayout;
    private TextView titleView;
    private TextView infoView;
    private View emptyView;
    /**
     * Shows the topic like count; a like result parses this text back to an int and adds the
     * change to it, so only numbers are written here.
     */
    private TextView praiseCountView;

    /**
     * Built from app.appConfig and left null when there is no config; the same object is added to
     * and removed from userList, so removal finds it by reference.
     */
    private TopicUser selfUser;
    /**
     * Read from the intent with 0 when absent, and nothing is loaded for 0; bindTopicDetail later
     * overwrites it with the id in the detail response.
     */
    private int topicId;
    /**
     * Becomes true once a detail result has been bound; until then a non-paging refresh fetches
     * the detail again as well as the reviews.
     */
    private boolean detailLoaded;
    private CountdownEnabler shareHelper;
    private BookCollectionTask bookShelfTask;
    /**
     * Width and height in pixels of each liker avatar, set in onCreate from 30 dp.
     */
    private int avatarPx;

    private SmileyManager smileyManager;
    private int fontSizeSetting;

    private PullRefreshLayout refreshLayout;
    private ControlableScrollView scrollView;

    /**
     * Inflated once and added again after the review cards each time showReviewCards rebuilds
     * them, because that method first removes every child.
     */
    private View footerView;//加载更多轮子
    private TextView footerMoreText;
    private AVLoadingIndicatorView footerProgress;

    private boolean isLoadingMore;//是否是底部加载更多触发的网络请求
    /**
     * True when a result should replace the current reviews; the handler then clears the list and
     * leaves drawing to onAnimationFinished.
     */
    private boolean isReloading;

    /**
     * Every loaded review in display order; showReviewCards always draws this whole list.
     */
    private ArrayList<TopicReview> reviews = new ArrayList<>();
    /**
     * Page size for requests, and also the end test: a result shorter than this marks the last
     * page.
     */
    private int pageSize = 20;//页大小
    /**
     * Page number, starting at 1, of the last request; onScroll raises it before loading and a
     * failed load lowers it again.
     */
    private int currentPage = 1;
    private int reviewTotal = 0;
    /**
     * Number of review pages, computed by bindTopicDetail from reviewTotal; onActivityResult uses
     * it to tell whether the last page is on screen.
     */
    private int pageTotal = 0;
    /**
     * While true, onScroll starts no request; loadReviews sets it before a request and it is
     * cleared once a page has been drawn.
     */
    private boolean isLoading = false;

    /**
     * Users shown as liker avatars; filled from the detail response and then changed by topic like
     * results.
     */
    private LinkedList<TopicUser> userList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_ring);

        initViews();
        smileyManager = SmileyManager.getInstance();
        fontSizeSetting = DisplayHelper.getInstance(this).getFontSize();

        // Converts 30 dp to pixels for the avatar size used in showUserIcons.
        avatarPx = AppUtils.dpToPx(this, 30);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatisticsAgent.onPause below so the agent sees when this screen is visible.
        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    private void initViews() {
        // A missing extra yields 0, and the initial load at the end of this method is skipped for
        // 0.
        topicId = getIntent().getIntExtra("topicId", 0);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.topic_detail);
        titleBar.bindLeftBtn(this);
        app = ReaderApplication.getApplicationInstance();
        // Without an app config, selfUser stays null and showUserIcons skips matching the current
        // user.
        if (app.appConfig != null) {
            selfUser = new TopicUser();
            selfUser.nick_name = app.appConfig.site_nick_name;
            selfUser.userImage = app.appConfig.face_pic;
            selfUser.ggid = app.appConfig.ggid;
        }

        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // With isLoadingMore set and currentPage at least 2, the refresh steps back one page (for
        // example from 3 to 2) and loads it with isReloading false, so the handler puts it before
        // the current reviews. At page 1 it reloads that page as a full reload instead. Otherwise
        // it starts over from page 1, also fetching the detail if that never arrived.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoadingMore) {
                    if (currentPage >= 2) {
                        isReloading = false;
                        currentPage--;
                        loadReviews(currentPage, pageSize);
                    } else {
                        isLoadingMore = false;
                        isReloading = true;
                        loadReviews(currentPage, pageSize);
                    }
                } else {
                    isReloading = true;
                    currentPage = 1;
                    //重刷新当前页
                    if (!detailLoaded) {
                        // loadTopicData requests the reviews for currentPage as well, which has
                        // just been reset to 1.
                        loadTopicData();
                    } else {
                        loadReviews(currentPage, pageSize);
                    }
                }
            }
        });
        refreshLayout.setOnAnimationListener(this);
        scrollView = (ControlableScrollView) findViewById(R.id.topic_scrollview);

        // Inflated without a parent so it can be attached and detached again each time
        // reviewContainer is rebuilt.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);//加载更多
        footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);//加载进度

        reviewContainer = (LinearLayout) findViewById(R.id.my_listview);
        bookContainer = (LinearLayout) findViewById(R.id.book_layout);
        userIconLayout = (FlowLayout) findViewById(R.id.icon_layout);
        titleView = (TextView) findViewById(R.id.title);
        contentWebView = (WebView) findViewById(R.id.content);
        emptyView = findViewById(R.id.lo_topic_empty);
        praiseCountView = (TextView) findViewById(R.id.list_zan);
        // Matches the charset given in the mime type passed to loadData in bindTopicDetail.
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Links in the topic HTML never load inside this WebView; returning true cancels the load,
        // and each URL opens in WebActivity instead.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(TopicRingActivity.this, WebActivity.class);
                intent.putExtra("pageid", 10);
                intent.putExtra("url", url);
                intent.putExtra("title", "活动");
                startActivity(intent);
                return true;
            }
        });
        View editLayout = findViewById(R.id.lo_input_edit);
        View emojiBtn = findViewById(R.id.iv_expression);
        View sendBtn = findViewById(R.id.bt_send);
        View editText = findViewById(R.id.ed_topic);

        // All four input views go to onClick, where they share one branch that opens the comment
        // screen.
        editLayout.setOnClickListener(this);
        emojiBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        editText.setOnClickListener(this);
        //点赞话题
        praiseCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No stored user id means not logged in, so the tap opens the login screen and no
                // like is sent.
                String userID = SharedPrefsHelper.getString2(TopicRingActivity.this, "ggid");
                if (userID == null || userID.equals("")) {
                    Intent intent = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("frompage", "reward");
                    intent.putExtras(bundle);
                    startActivity(intent);//跳转至登录页
                    return;
                }

                // Likes the topic by passing its id as a string with type 1; review likes below
                // pass the review id with type 2.
                LikeTask likeTask = new LikeTask(TopicRingActivity.this, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg == null || msg.obj == null) {
                            return false;
                        }
                        ApiResponse response = (ApiResponse) msg.obj;
                        int successed = 0;
                        try {
                            // The "data" value is the change to add to the like count, for example
                            // 12 and -1 gives 11. If parsing fails it stays 0, so the count is
                            // unchanged and updateSelfUserInList does nothing.
                            successed = new JSONObject(response.Content).getInt("data");//获取赞或取消赞次数
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int count = Integer.parseInt(praiseCountView.getText().toString());
                        count += successed;
                        praiseCountView.setText("" + count);
                        // Keeps the avatar row in step with the like: +1 adds the current user and
                        // -1 removes them.
                        updateSelfUserInList(successed);
                        return false;
                    }
                }), topicId + "", 1);
                likeTask.execute();
            }
        });
        scrollView.setOnScrollListener(this);

        if (topicId != 0) {
            loadTopicData();
        }
    }

    /**
     * Only 1 and -1 change anything: 1 appends selfUser and -1 removes its first occurrence. The
     * redraw passes false so showUserIcons does not append to userList while iterating over that
     * same list.
     */
    private void updateSelfUserInList(int index) {
        if (index == 1) {
            if (userList != null) {
                userList.add(selfUser);
                showUserIcons(userList, false);//加载图标
            }
        } else if (index == -1) {
            if (userList != null) {
                userList.remove(selfUser);
                showUserIcons(userList, false);//加载图标
            }
        }
    }

    /**
     * Sends two independent requests whose results can arrive at messageHandler in either order:
     * the detail case fills the header and the review case fills the list.
     */
    private void loadTopicData() {
        new TopicDetailTask(this, messageHandler, topicId).execute();
        new TopicReviewListTask(this, messageHandler, topicId, currentPage, pageSize).execute();
    }

    private void loadReviews(int currentPage, int pageSize) {
        // Set before the request so that further scroll events cannot start a second load while
        // this one is running.
        isLoading = true;
        TopicReviewListTask task = new TopicReviewListTask(this, messageHandler, topicId, currentPage, pageSize);
        task.execute();
    }

    private void bindTopicDetail() {
        reviewTotal = topicDetail.review_num;
        topicId = topicDetail.id;
        // Rounds up, for example 45 reviews at 20 per page gives 2 plus 1 for the remainder, so 3
        // pages; 40 gives exactly 2, and 0 gives 0.
        pageTotal = reviewTotal / pageSize;
        if (reviewTotal % pageSize != 0) {
            pageTotal += 1;
        }
        praiseCountView.setText(topicDetail.praise_num + "");
        titleView.setText(topicDetail.topic_name);
        contentWebView.loadData(topicDetail.topic_description1, "text/html; charset=UTF-8", null);
        showBookCards(topicDetail.book_list);        //加载话题相关的书籍
        // Passes true so that userList is filled from the response, with the current user's entry
        // replaced by selfUser so that a later unlike can remove it.
        showUserIcons(topicDetail.userlist, true);//加载图标
    }

    /**
     * Removes every existing avatar, then adds one ImageView per user with a 20 px right margin,
     * loading each image through Glide as a circle with user_head as placeholder and error image.
     * When isLoadAll is true it also copies each user into userList.
     */
    private void showUserIcons(List<TopicUser> users, boolean isLoadAll) {
        if (userIconLayout.getChildCount() > 0) {
            userIconLayout.removeAllViews();
        }
        if (users == null || this == null) {
            return;
        }

        for (int i = 0; i < users.size(); i++) {
            final TopicUser userItem = users.get(i);
            ImageView imageView = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(avatarPx, avatarPx);
            layoutParams.rightMargin = 20;
            imageView.setLayoutParams(layoutParams);
            userIconLayout.addView(imageView);

            Glide
                    .with(this)
                    .load(userItem.userImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.user_head)
                    .error(R.drawable.user_head)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(this)})
                    .into(imageView);
            if (isLoadAll) {
                // Matches on ggid so that the current user's entry in userList becomes the
                // selfUser object that updateSelfUserInList adds and removes.
                if (selfUser != null && userItem.ggid.equals(selfUser.ggid)) {//把自己添加到点赞列表中
                    userList.add(selfUser);
                } else {
                    userList.add(userItem);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages and posted runnables so that none of them runs against views of a
        // destroyed activity.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
    }

    /**
     * Adds one card per topic book to bookContainer without clearing it first; it is called only
     * when a detail result is bound. Each card holds a BookDetail built from the TopicBook, which
     * the detail, collect and read actions share.
     */
    private void showBookCards(List<TopicBook> books) {
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                final TopicBook bookItem = books.get(i);
                final BookDetail book = new BookDetail();
                book.BookId = bookItem.book_id;//书ID
                book.BookName = bookItem.book_name;//书名
                book.Author = bookItem.author_name;//作者
                book.Webface = bookItem.image_url;//封面图片URL
                book.MaxMenuId = bookItem.menumaxid;

                View convertView = LayoutInflater.from(this).inflate(R.layout.item_topic_pulg, null);
                ImageView bookCover = (ImageView) convertView.findViewById(R.id.iv_plug_topic_user);
                TextView bookName = (TextView) convertView.findViewById(R.id.tv_plug_topic_uname);
                TextView bookDetail = (TextView) convertView.findViewById(R.id.tv_plug_current_comment);
                final Button collectStatus = (Button) convertView.findViewById(R.id.topic_pulg_collect);
                final Button readBook = (Button) convertView.findViewById(R.id.topic_pulg_read);
                bookContainer.addView(convertView);
                // The collect button's tag holds a Boolean in both branches because its click
                // listener unboxes the tag and flips it.
                if (BookRackLoader.isBookInRack(this, bookItem.book_id)) {
                    collectStatus.setText(R.string.book_had_collected);//这本书已经收藏了啊，亲
                    collectStatus.setTag(true);
                } else {
                    collectStatus.setText(R.string.intro_book_add_to_bookself);
                    collectStatus.setTag(false);
                }
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bookInfo", book);
                        intent.setClass(TopicRingActivity.this, BookDetailActivity.class);
                        startActivity(intent);
                    }
                });

                bookName.setText(bookItem.book_name);
                bookDetail.setText(bookItem.author_name);
                Glide.with(this).load(bookItem.image_url).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(bookCover);

                //收藏功能
                collectStatus.setOnClickListener(new OnClickListener() {
                    // Flips the tag and label at once and starts the shelf task; the task's reply
                    // is not inspected.
                    @Override
                    public void onClick(View v) {
                        boolean isCollected = (Boolean) collectStatus.getTag();
                        if (!isCollected) {
                            collectStatus.setTag(true);
                            addBookToShelf(book);//加入书架
                            collectStatus.setText(R.string.book_had_collected);//这本书已经收藏了啊，亲
                        } else {
                            collectStatus.setTag(false);
                            removeBookFromShelf(book);//从书架删除
                            collectStatus.setText(R.string.intro_book_add_to_bookself);
                        }
                    }
                });

                // 阅读
                readBook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bookItem != null) {
                            // Reading mode setting with "0" as default: "0" and "2" open
                            // BookReadActivity and "1" opens BookReadVerticalActivity.
                            String readEffectSetting = DisplayHelper.getInstance(TopicRingActivity.this).getString("rdreadspecialeffects", "0");
                            Intent intent = new Intent();
                            intent.putExtra("bookInfo", book);
                            intent.putExtra("menuid", 1);
                            intent.putExtra("continueread", 1);
                            if (readEffectSetting.equals("0") || readEffectSetting.equals("2")) {//左右滑动
                                intent.setClass(TopicRingActivity.this, BookReadActivity.class);
                            } else if (readEffectSetting.equals("1")) {//上下滑动
                                intent.setClass(TopicRingActivity.this, BookReadVerticalActivity.class);
                            }
                            //跳转到阅读页面并传递书籍信息
                            startActivityForResult(intent, 30002);
                            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        }
                    }
                });
            }
        }
    }

    //展示评论的card
    private void showReviewCards(List<TopicReview> reviews) {
        if (reviewContainer.getChildCount() > 0) {
            reviewContainer.removeAllViews();
        }
        if (reviews != null && reviews.size() > 0) {
            for (int i = 0; i < reviews.size(); i++) {
                final TopicReview review = reviews.get(i);
                View convertView = LayoutInflater.from(this).inflate(R.layout.item_topic_detail, null);
                RelativeLayout praiseLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
                RelativeLayout commentLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_comment);
                RelativeLayout replyLayout = (RelativeLayout) convertView.findViewById(R.id.reply_layout);
                ImageView userIcon = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
                ImageView commentIcon = (ImageView) convertView.findViewById(R.id.iv_item_comment);
                TextView nickName = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);//昵称
                TextView dateTime = (TextView) convertView.findViewById(R.id.tv_item_topic_date);

                TextView commentObject = (TextView) convertView.findViewById(R.id.tv_item_topic_content);//评论内容
                FlowLayout bookLayout = (FlowLayout) convertView.findViewById(R.id.book_layout);

                final TextView praiseCount = (TextView) convertView.findViewById(R.id.tv_item_zan);
                TextView commentCount = (TextView) convertView.findViewById(R.id.tv_item_comment);
                TextView replyInfo = (TextView) convertView.findViewById(R.id.reply_text);
                TextView floorIndex = (TextView) convertView.findViewById(R.id.tv_floor);

                reviewContainer.addView(convertView);
                // A reply opens CommentReplyActivity with type 1 and the review's ids; the new
                // reply arrives in onActivityResult.
                commentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsAgent.onEvent(TopicRingActivity.this, "click_total_topicsbook");
                        String userID = SharedPrefsHelper.getString2(TopicRingActivity.this, "ggid");
                        if (userID == null || userID.equals("")) {
                            Intent intent = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("frompage", "reward");
                            intent.putExtras(bundle);
                            startActivity(intent);//跳转至登录页
                            return;
                        }
                        Intent intent = new Intent(TopicRingActivity.this, CommentReplyActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("reviewId", review.review_id);
                        intent.putExtra("topicId", review.topic_id);
                        intent.putExtra("name", review.nick_name);
                        startActivityForResult(intent, 10001);
                    }
                });

                praiseLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userID = SharedPrefsHelper.getString2(TopicRingActivity.this, "ggid");
                        if (userID == null || userID.equals("")) {
                            Intent intent = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("frompage", "reward");
                            intent.putExtras(bundle);
                            startActivity(intent);//跳转至登录页
                            return;
                        }
                        // Likes this review with type 2; the callback updates only this card's
                        // counter, which it holds as praiseCount.
                        LikeTask likeTask = new LikeTask(TopicRingActivity.this, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg == null || msg.obj == null) {
                                    return false;
                                }
                                ApiResponse response = (ApiResponse) msg.obj;
                                int successed = 0;
                                try {
                                    successed = new JSONObject(response.Content).getInt("data");//获取赞或取消赞次数
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                int count = Integer.parseInt(praiseCount.getText().toString());
                                count += successed;
                                praiseCount.setText("" + count);
                                return false;
                            }
                        }), review.review_id, 2);
                        likeTask.execute();
                    }
                });
                //向评论加入书籍信息
                if (review.booklist != null && review.booklist.size() > 0) {
                    bookLayout.setVisibility(View.VISIBLE);
                    for (int j = 0; j < review.booklist.size(); j++) {
                        TextView bookTitle = new TextView(this);
                        bookTitle.setTextColor(getResources().getColor(R.color.color_title_bar));
                        bookTitle.setTextSize(16);
                        bookTitle.setText("《" + review.booklist.get(j).book_name + "》");
                        final int index = j;
                        bookTitle.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final BookDetail book = new BookDetail();
                                book.BookId = review.booklist.get(index).book_id;//书ID
                                Intent intent = new Intent();
                                intent.putExtra("bookInfo", book);
                                intent.setClass(TopicRingActivity.this, BookDetailActivity.class);
                                startActivity(intent);
                            }
                        });
                        bookLayout.addView(bookTitle);
                    }
                } else {
                    bookLayout.setVisibility(View.GONE);
                }

                // review_obj is the quoted text being replied to; without it the reply block is
                // hidden.
                if (review.review_obj != null && !TextUtils.isEmpty(review.review_obj)) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyInfo.setText(smileyManager.addSmileySpans(review.review_obj));
                } else {
                    replyLayout.setVisibility(View.GONE);
                }

                nickName.setText(review.nick_name);
                commentObject.setText(smileyManager.addSmileySpans(review.content));
                dateTime.setText(review.add_time);
                // level is a text floor label, such as those assigned in onActivityResult.
                floorIndex.setText(review.level);
                praiseCount.setText("" + review.praise_count);
                commentCount.setText("" + review.review_count);
                Glide
                        .with(this)
                        .load(review.userImage)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.user_head)
                        .error(R.drawable.user_head)
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(this)})
                        .into(userIcon);
            }
        }
        // Tests the reviews field, not the parameter; every caller passes that field.
        if (this.reviews.size() > 0) {
            reviewContainer.addView(footerView);
        }

        // The scroll is posted, not called directly, so it runs after the current message, when
        // the cards just added are in the scroll view.
        if (isLoadingMore && isReloading) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    private void addBookToShelf(final BookDetail book) {
        // Stamps the time the book was collected, for example 2024-01-05 09:30:00 in this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        book.addTime = sdf.format(new Date());
        book.isDelete = false;
        book.type = 1;
        ArrayList<BookDetail> books = new ArrayList<>();
        books.add(book);
        String uid = SharedPrefsHelper.getString2(this, "ggid");//用户ID
        // Without a logged-in id the book is stored under the "tourist" user.
        if (uid == null || uid.equals("")) {
            uid = "tourist";
        }

        bookShelfTask = new BookCollectionTask(TopicRingActivity.this, books, uid, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                return false;
            }
        }));
        bookShelfTask.setForceSync(false);
        // Argument 1 adds the book; removeBookFromShelf uses the same task with 3.
        bookShelfTask.execute(1);
    }

    /**
     * Builds the same one-book list as addBookToShelf but without the time stamp, and runs the
     * task with 3 instead of 1.
     */
    private void removeBookFromShelf(final BookDetail book) {
        ArrayList<BookDetail> books = new ArrayList<>();
        books.add(book);
        String uid = SharedPrefsHelper.getString2(this, "ggid");//用户ID
        if (uid == null || uid.equals("")) {
            uid = "tourist";
        }
        bookShelfTask = new BookCollectionTask(TopicRingActivity.this, books, uid, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                return false;
            }
        }));
        bookShelfTask.setForceSync(false);
        bookShelfTask.execute(3);
    }

    /**
     * Created when the activity is constructed, so it runs on the main thread and every background
     * task reports back through it; the message's what value selects the result type.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 369://话题详情
                    // A null result leaves detailLoaded false, so the next plain refresh requests
                    // the detail again.
                    if (msg != null && msg.obj != null) {
                        topicDetail = (TopicDetail) msg.obj;
                        bindTopicDetail();
                        detailLoaded = true;
                    }
                    break;

                case 337://评论列表
                    // A non-empty result during a reload clears the list first. Paging back
                    // (isLoadingMore without reloading) places the new page before the current
                    // reviews, and any other load appends it. Cards are drawn at once only when
                    // not reloading; a reload is drawn in onAnimationFinished.
                    if (msg != null && msg.obj != null) {
                        List<TopicReview> result = (List<TopicReview>) msg.obj;
                        if (result != null && !result.isEmpty() && isReloading) {
                            reviews.clear();
                        }
                        if (result != null) {
                            if (!result.isEmpty()) {
                                if (isLoadingMore && !isReloading) {
                                    ArrayList<TopicReview> queue1 = new ArrayList<>();
                                    queue1.addAll(result);
                                    queue1.addAll(reviews);
                                    reviews.clear();
                                    reviews.addAll(queue1);
                                } else {
                                    reviews.addAll(result);
                                }
                                if (!isReloading) {
                                    showReviewCards(reviews);
                                    isLoading = false;
                                }
                            }
                        }
                        // A short page, such as 7 reviews with a page size of 20, is taken as the
                        // last one: the spinner is hidden and the footer shows the load_full text.
                        if (result != null && result.size() < pageSize) {
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(R.string.load_full);
                        }
                    } else {
                        // A null result is taken as failure: isLoading stays true, which stops
                        // scroll paging, and the page counter goes back one, for example from 4 to
                        // 3.
                        isLoading = true;
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(R.string.load_full);
                        currentPage--;
                    }
                    // Runs for every review result, so the refresh indicator always stops and the
                    // empty view reflects the current list.
                    refreshEmptyState();
                    break;

                case 353:
                    if (msg != null && msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The empty view is visible exactly when no review is loaded.
     */
    private void refreshEmptyState() {
        refreshLayout.setRefreshing(false);
        if (reviews.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The input row, emoji button, text field and send button all fall through to the same
        // branch.
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;

            case R.id.lo_input_edit:
            case R.id.iv_expression://点击表情

            case R.id.ed_topic://点击输入框
            case R.id.bt_send:
                //跳转到评论界面
                String userID = SharedPrefsHelper.getString2(this, "ggid");
                // Not logged in sends the user to login; otherwise CommentReplyActivity opens with
                // type 0 and the topic id to post a new comment.
                if (userID == null || userID.equals("")) {
                    Intent intent = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("frompage", "reward");
                    intent.putExtras(bundle);
                    startActivity(intent);//跳转至登录页

                } else {
                    Intent intent = new Intent(TopicRingActivity.this, CommentReplyActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("topicId", topicId);
                    startActivityForResult(intent, 10000);//跳转到评论页面
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the screen's exit animation after finishing, the reverse of the one used when
        // opening the reader.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, is treated as a new review carried in the
        // "data" extra.
        if (resultCode == RESULT_OK) {
            isLoading = false;
            TopicReview newReview = (TopicReview) data.getSerializableExtra("data");
            int size = reviews.size();
            // The floor label comes from the current review count: 0, 1 and 2 get fixed labels,
            // and otherwise it is count plus one, so 5 loaded reviews give "6楼".
            switch (size) {
                case 0:
                    newReview.level = "沙发儿";
                    break;
                case 1:
                    newReview.level = "板凳儿";
                    break;
                case 2:
                    newReview.level = "3楼了";
                    break;
                default:
                    newReview.level = (size + 1) + "楼";
                    break;
            }
            // Added locally only when the last page is loaded. For example, with pageTotal 3 and
            // currentPage 2 it is skipped because it would come with a later page.
            if (currentPage >= pageTotal) {
                reviews.add(newReview);
                showReviewCards(reviews);
            }

            // The type extra picks the toast: 0 for a new comment and 1 for a reply.
            int index = data.getIntExtra("type", 0);
            if (index == 0) {
                showTipsToast(getResources().getString(R.string.comment_succed));
            } else if (index == 1) {
                showTipsToast(getResources().getString(R.string.reply_succed));
            }
        }
    }

    //滑到底部后自动加载下一页
    @Override
    public void onScroll(ControlableScrollView scrollView) {
        // Each call while no request is running moves on one page; loadReviews sets isLoading so
        // that later calls wait until the handler has drawn the page.
        if (!isLoading) {
            isReloading = false;
            footerProgress.setVisibility(View.VISIBLE);
            currentPage++;
            loadReviews(currentPage, pageSize);
        }

    }

    @Override
    public void onAnimationFinished() {
        // Draws the reviews whose drawing the handler held back during a reload, and allows scroll
        // paging again.
        showReviewCards(reviews);
        isLoading = false;
    }

}
