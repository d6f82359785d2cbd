/*
 * Shows a topic ring as a ListView whose header holds one hot topic and whose footer shows loading
 * state, with the rows drawn from myTopicList through TopicRingAdapter. showData hides the content
 * and starts HotTopicTask and TopicListTask; both reply to one handler, with what 10011 carrying
 * the hot topic and 10012 carrying a page of topics. Scrolling to the bottom after a scroll-state
 * change advances pageNow and asks for the next page, and isRefreshing stops a second list request
 * until a 10012 reply arrives. Likes go through UserStatusTask with a separate handler; other taps
 * open the comment, book detail or login screens. List requests are sent only when a non-blank
 * "ggid" is saved.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookDetail;
import unnamed.CommentItem;
import unnamed.HotTopicTask;
import com.bumptech.glide.Glide;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.TopicRingAdapter;
import unnamed.TopicListTask;
import unnamed.UserStatusTask;

/**
 * 书城话题圈界面
 */
@Deprecated
public class FragmentTopicsRing extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TopicRingAdapter.TopicActionListener {

    private ReaderApplication readerApplication;
    private View topicView;
    private ListView topicListLv;
    private View listFootV;
    private AVLoadingIndicatorView moreLoadingPb;
    private TextView listFootMoreTv;
    private Activity activity;
    /**
     * Shared by reference with TopicRingAdapter and changed only in place (cleared, trimmed,
     * appended) before notifyDataSetChanged, so assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<CommentItem> myTopicList = new ArrayList<CommentItem>();
    private TopicRingAdapter topicAdapter;
    /**
     * Set on any scroll-state change and cleared after a load-more request, so reaching the bottom
     * starts at most one request per scroll-state change.
     */
    private boolean stateChanged;
    /**
     * Sent with each request and compared with each reply's size: a reply shorter than this marks
     * the last page.
     */
    private int pageSize = 10;
    /**
     * 1-based page index, read by getDiscussList; onScroll raises it before a load-more, and an
     * empty reply lowers it again unless arg1 is 10014.
     */
    private int pageNow = 1;
    /**
     * True only while a TopicListTask started by this fragment is pending; every 10012 reply
     * clears it.
     */
    private boolean isRefreshing = false;
    private View headView;
    /**
     * Topic shown in the header; onClick ignores all header taps while it is null.
     */
    private CommentItem hotTopic;
    private HotTopicTask hotTopicUtil;
    private TopicListTask indexTopicListUtil;

    private ImageView hotTopicUserIv;
    private TextView hotTopicBUNameTv;
    private TextView hotTopicContentTv;
    private TextView zanCountTv;
    private TextView commentCountTv;
    private RelativeLayout zanIv;
    private ImageView commentIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = this.activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three views are inflated before initUI runs. initUI uses activity, which onAttach
        // has already set by this point in the lifecycle.
        topicView = inflater.inflate(R.layout.fragment_topics, null);
        headView = inflater.inflate(R.layout.item_topic_head, null);
        listFootV = inflater.inflate(R.layout.item_pull_footer, null);
        initUI();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(topicView);
    }

    private void initUI() {
        topicListLv = (ListView) topicView.findViewById(R.id.lv_my_join_topics);
        hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
        hotTopicBUNameTv = (TextView) headView.findViewById(R.id.tv_hot_topic_uname);
        hotTopicContentTv = (TextView) headView.findViewById(R.id.tv_current_comment);
        zanCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_zan);
        commentCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_comment);
        zanIv = (RelativeLayout) headView.findViewById(R.id.lo_zan);
        commentIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_comment);

        // Header and footer are added before setAdapter, as older ListView versions require. The
        // header takes position 0, so onItemClick shifts row positions by one.
        topicListLv.addHeaderView(headView);
        listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
        moreLoadingPb = (AVLoadingIndicatorView) listFootV.findViewById(R.id.listview_foot_progress);
        // The footer starts blank; later code sets it to the loading text or the load_full text.
        listFootMoreTv.setText("");
        topicListLv.addFooterView(listFootV);
        topicAdapter = new TopicRingAdapter(activity, myTopicList, this);
        topicListLv.setAdapter(topicAdapter);

        zanIv.setOnClickListener(this);
        commentIv.setOnClickListener(this);
        zanCountTv.setOnClickListener(this);
        topicListLv.setOnScrollListener(this);
        topicListLv.setOnItemClickListener(this);
        hotTopicUserIv.setOnClickListener(this);

        // Kept from the host activity's application object.
        readerApplication = (ReaderApplication) activity.getApplication();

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
    public void onPause() {
        super.onPause();
        // topicAdapter is built in onCreateView, so this check only skips pauses that happen
        // before the view exists.
        if (topicAdapter != null) {
            System.out.println("书城话题圈回收bitmap");
            topicAdapter.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 话题圈对应的handler，用于处理页面数据的显示更新
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply, whatever its code, schedules setContentShown(true) 500 ms later,
            // reversing the setContentShown(false) in showData; both tasks' replies pass through
            // here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContentShown(true);
                    handler.removeCallbacks(this);
                }
            }, 500);
            switch (msg.what) {
                case 10011 :
                    if (msg != null && msg.obj != null) {
                        hotTopic = (CommentItem) msg.obj;
                        // 界面刷新
                        refresHotDiscussUI();
                    }
                    break;
                case 10012 :
                    if (msg != null && msg.obj != null) {
                        List<CommentItem> topicList = (List<CommentItem>) msg.obj;
                        if (topicList != null && !topicList.isEmpty()) {
                            // 刷新
                            if (msg.arg1 == 10013) {
                                if (myTopicList.size() >= pageSize) {
                                    myTopicList.subList(Math.min((msg.arg2 - 1) * pageSize, myTopicList.size()), myTopicList.size()).clear();
                                } else {
                                    myTopicList.clear();
                                }
                            }
                            myTopicList.addAll(topicList);
                            refreshDiscussListUI();
                        }

                        // A reply with fewer than pageSize items is the last page, so the spinner
                        // is hidden and the footer shows load_full.
                        if (topicList.size() < pageSize) {
                            // 加载条隐藏
                            moreLoadingPb.setVisibility(View.GONE);
                            listFootMoreTv.setText(R.string.load_full);
                        } else if (myTopicList.size() == 0) {
                            // 加载条隐藏
                            moreLoadingPb.setVisibility(View.GONE);
                            listFootMoreTv.setText("");
                        }
                    } else {
                        // No list in the reply is treated as the end of the data. Unless arg1 is
                        // 10014, pageNow steps back so the next load-more asks for the same page
                        // again.
                        moreLoadingPb.setVisibility(View.GONE);
                        listFootMoreTv.setText(R.string.load_full);
                        if (msg.arg1 != 10014) {
                            // 加载更多的页签位置和当前页签位置一致
                            pageNow--;
                        }
                    }
                    // Cleared for every 10012 reply, including empty ones, which re-enables
                    // load-more in onScroll.
                    isRefreshing = false;
                    break;

                default :
                    break;
            }
            return false;
        }
    });

    /** 获取热门话题，即置顶的内容 */
    private void getHotTopic() {
        // Skipped while detached; the hot topic arrives later as a 10011 message to handler.
        if (activity != null) {
            hotTopicUtil = new HotTopicTask(activity, handler);
            hotTopicUtil.execute();
        }
    }

    /**
     * Requests page pageNow of pageSize topics for the saved ggid. With a blank ggid nothing is
     * sent, isRefreshing stays false, and no reply ever arrives.
     */
    public void getDiscussList() {
        if (activity != null) {
            String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
            if (!DateTextUtils.isBlank(ggid)) {
                isRefreshing = true;
                indexTopicListUtil = new TopicListTask(activity, handler, ggid, pageNow, pageSize);
                indexTopicListUtil.execute();
            }
        }
    }

    /**
     * 重新获取列表 刷新
     */
    public void reFreshDiscussList() {
        // Resets to page 1 and empties the list, notifying the adapter at once so old rows
        // disappear before the new request is sent.
        pageNow = 1;
        myTopicList.clear();
        refreshDiscussListUI();
        if (activity != null) {
            String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
            if (!DateTextUtils.isBlank(ggid)) {
                isRefreshing = true;
                indexTopicListUtil = new TopicListTask(activity, handler, ggid, pageNow, pageSize);
                indexTopicListUtil.execute();
            }
        }
    }

    /**
     * 更新热门话题UI
     */
    private void refresHotDiscussUI() {

        // Skips the update when no topic is loaded or the fragment is detached, since getResources
        // and Glide need an attached fragment.
        if (hotTopic != null && activity != null) {
            // Fills the topic_index_tip format with the book name, using "" when it is null, and
            // appends the result to the user name.
            String LoginUserForsomeoneBook = String.format(getResources().getString(R.string.topic_index_tip), hotTopic.BookName != null ? hotTopic.BookName : "");
            hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
            hotTopicBUNameTv.setText(hotTopic.userName + LoginUserForsomeoneBook);
            hotTopicContentTv.setText(hotTopic.topicContent);

            zanCountTv.setText(String.valueOf(hotTopic.zanCount));

            commentCountTv.setText(String.valueOf(hotTopic.commentCount));
            // Glide.with(getActivity()) ties the avatar load to the host activity's lifecycle; the
            // image is centre-cropped into the header.
            Glide.with(getActivity()).load(hotTopic.Webface).centerCrop().into(hotTopicUserIv);
        }

    }

    /**
     * 更新讨论区列表UI
     */
    private void refreshDiscussListUI() {
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (hotTopic == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_hot_topic_user :
                introOnclick(hotTopic);
                break;
            case R.id.lo_zan :
                zanTopic(hotTopic, true);
                break;
            case R.id.iv_hot_topic_comment :
                commentOnclick(hotTopic);
                break;
            default :
                break;
        }
    }

    /**
     * 点赞点击事件
     */
    private void zanTopic(final CommentItem topic, final boolean isHotTopicClick) {
        // With no saved ggid the user is sent to login with fromPage "discuss", and no like
        // request is made.
        final String ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
        if (ggid == null || ggid.equals("")) {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.putExtra("fromPage", "discuss");
            activity.startActivity(intent);
        } else {
            // isZan is set before the request is sent, so repeat taps take the else branch and
            // show zan_limited instead of sending again.
            if (!topic.isZan) {
                topic.isZan = true;
                UserStatusTask userStatusTask = new UserStatusTask(activity, new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                        // 点赞成功
                            case 1003 :
                                Log.i("zan", "点赞成功了");
                                int zanTemp = topic.zanCount;
                                topic.zanCount = zanTemp + 1;
                                // The header is not an adapter row, so a like on the hot topic
                                // must update zanCountTv directly, while list rows refresh through
                                // the adapter.
                                if (isHotTopicClick) {
                                    zanCountTv.setText(String.valueOf(topic.zanCount));
                                } else {
                                    topicAdapter.notifyDataSetChanged();
                                }
                                break;
                            // 点赞超频
                            case 1004 :
                                if (activity != null) {
                                    Toast.makeText(activity, activity.getString(R.string.zan_limited), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1005 :
                                // 点赞失败
                                topic.isZan = false;
                                if (activity != null) {
                                    Toast.makeText(activity, activity.getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                        return false;
                    }
                }), topic.topicId, ggid);
                userStatusTask.execute();
            } else {
                Toast.makeText(activity, activity.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 列表项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and opens the hot topic. Positions 1 to size map to myTopicList
        // at position minus 1, and the footer at size + 1 is ignored. With 10 topics, positions 0
        // to 10 open a topic and 11 does nothing.
        if (position <= myTopicList.size()) {
            Intent intent = new Intent(activity, CommentActivity.class);
            if (position == 0) {
                intent.putExtra("topic", hotTopic);
            } else if (position > 0 && position <= myTopicList.size()) {
                intent.putExtra("topic", myTopicList.get(position - 1));
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        stateChanged = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (myTopicList != null && myTopicList.size() > 0) {
            // The bottom is reached when the last visible index plus one equals the total, which
            // counts the header and footer too. An empty list never triggers a load.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (stateChanged && !isRefreshing) {
                    listFootMoreTv.setText(R.string.consumer_loading);
                    moreLoadingPb.setVisibility(View.VISIBLE);
                    // Raised before the call because getDiscussList reads pageNow to choose the
                    // page.
                    pageNow++;
                    getDiscussList();
                    stateChanged = false;
                }
            }
        }
    }

    @Override
    public void zanOnclick(CommentItem topic) {
        zanTopic(topic, false);
    }

    @Override
    public void commentOnclick(CommentItem topic) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("topic", topic);
        activity.startActivity(intent);
    }

    @Override
    public void introOnclick(CommentItem topic) {
        // 跳转到书城详情页
        BookDetail bookDetail = new BookDetail();
        bookDetail.BookId = Integer.valueOf(topic.bookId);
        Intent intent = new Intent();
        intent.putExtra("bookInfo", bookDetail);
        intent.setClass(activity, BookDetailActivity.class);
        // Request code 32021 links this launch to the check in onActivityResult.
        startActivityForResult(intent, 32021);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the detail screen finishes with result 20232, MainActivity is opened with index 0.
        if (requestCode == 32021 && resultCode == 20232) {
            Intent intent = new Intent();
            intent.setClass(activity, MainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        }
    }

    @Override
    protected void showData() {
        // Content stays hidden until the handler's delayed runnable shows it after the first
        // reply; both requests run at the same time.
        setContentShown(false);
        // 获取hotTopic数据
        getHotTopic();
        // 获取 话题列表数据
        getDiscussList();

    }
}
