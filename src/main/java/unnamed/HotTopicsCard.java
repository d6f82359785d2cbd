/*
 * Binds up to two hot discussion topics into a card whose views already exist inside rootView, and
 * opens detail screens when parts of the card are tapped. The constructor reads the screen width,
 * looks up the views, sizes both cover images and registers this object as their click listener.
 * It then calls bindTopics with null, so nothing is bound until real data arrives. bindTopics
 * stores the list it is given and onClick reads that same list, so a tap before the first
 * non-empty bind does nothing. Every screen is started for result with request code 16 on the
 * hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

import java.util.List;
import com.bumptech.glide.Glide;

/**
 * 热门讨论卡片
 */
public class HotTopicsCard implements View.OnClickListener {

    private Activity activity;

    private ImageView firstImage;
    private TextView firstUname;
    private TextView firstComment;
    private TextView firstCommentCount;

    private ImageView firstCommentIcon;

    private ImageView secondImage;
    private ImageView secondCommentIcon;

    private TextView secondUname;
    private TextView secondComment;
    private TextView secondCommentCount;

    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;

    private View rootView;

    private List<TopicItem> topics;

    /**
     * Screen width from DisplayHelper, read once in the constructor and used only to size the
     * cover images.
     */
    int screenWidth;

    public HotTopicsCard(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.screenWidth = DisplayHelper.getInstance(activity).getScreenWidth();

        initViews();
    }

    private void initViews() {
        firstImage = (ImageView) rootView.findViewById(R.id.iv_hot_topic_user);
        firstUname = (TextView) rootView.findViewById(R.id.tv_hot_topic_uname);
        firstComment = (TextView) rootView.findViewById(R.id.tv_current_comment);
        firstCommentCount = (TextView) rootView.findViewById(R.id.tv_hot_topic_comment);

        firstCommentIcon = (ImageView) rootView.findViewById(R.id.iv_hot_topic_comment);

        secondImage = (ImageView) rootView.findViewById(R.id.iv_hot_topic_user_two);
        secondUname = (TextView) rootView.findViewById(R.id.tv_hot_topic_uname_two);
        secondComment = (TextView) rootView.findViewById(R.id.tv_current_comment_two);
        secondCommentCount = (TextView) rootView.findViewById(R.id.tv_hot_topic_comment_two);

        secondCommentIcon = (ImageView) rootView.findViewById(R.id.iv_hot_topic_comment_two);

        this.firstLayout = (RelativeLayout) rootView.findViewById(R.id.first);
        this.secondLayout = (RelativeLayout) rootView.findViewById(R.id.second);

        // Covers are a quarter of the screen wide with a 3:4 shape. Integer division runs before
        // the multiply, so a 1080 px screen gives 270 by 360, but a 1000 px screen gives w 250 and
        // h 83 * 4 = 332.
        int w = screenWidth / 4;
        int h = w / 3 * 4;

        // One LayoutParams object is shared by both images, so any later change to it affects
        // both.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        this.firstImage.setLayoutParams(lp);
        this.secondImage.setLayoutParams(lp);

        this.firstCommentIcon.setOnClickListener(this);
        this.firstImage.setOnClickListener(this);
        this.secondCommentIcon.setOnClickListener(this);
        this.secondImage.setOnClickListener(this);
        this.firstLayout.setOnClickListener(this);
        this.secondLayout.setOnClickListener(this);

        // A null list skips all binding, which leaves the layout's default content and makes
        // onClick ignore taps.
        bindTopics(null);
    }

    /**
     * Index 0 fills the first slot, and index 1 fills the second slot only when the list has at
     * least two items; further items are ignored. With exactly one item the whole second layout is
     * hidden.
     */
    public void bindTopics(List<TopicItem> topics) {
        this.topics = topics;

        if (topics != null && topics.size() > 0) {
            if (topics.size() > 1) {
                firstUname.setText(topics.get(0).book_name);
                firstComment.setText(topics.get(0).content);
                firstCommentCount.setText(String.valueOf(topics.get(0).count));
                Glide.with(activity).load(topics.get(0).image_url).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(firstImage);

                secondUname.setText(topics.get(1).book_name);
                secondComment.setText(topics.get(1).content);
                secondCommentCount.setText(String.valueOf(topics.get(1).count));
                Glide.with(activity).load(topics.get(1).image_url).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(secondImage);
            } else if (topics.size() <= 1) {

                firstUname.setText(topics.get(0).book_name);
                firstComment.setText(topics.get(0).content);
                firstCommentCount.setText(String.valueOf(topics.get(0).count));
                Glide.with(activity).load(topics.get(0).image_url).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(firstImage);

                secondLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Guards every branch, so with no bound topics a tap on any registered view is ignored.
        // The comment icons are registered but have no case below, so their taps match nothing.
        if (topics != null && topics.size() > 0) {
            Intent it;
            switch (v.getId()) {
                // Tapping a cover opens the book detail screen with that topic's bookInfo. Tapping
                // the surrounding layout instead logs a statistics event and opens the topic
                // detail screen with the whole topic and type 1.
                case R.id.iv_hot_topic_user:
                    it = new Intent();
                    it.putExtra("bookInfo", topics.get(0).bookInfo);
                    it.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult(it, 16);
                    // Runs right after the start call so the transition applies to the screen just
                    // launched.
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;
                case R.id.iv_hot_topic_user_two:
                    it = new Intent();
                    it.putExtra("bookInfo", topics.get(1).bookInfo);
                    it.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult(it, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;
                case R.id.first:
                    StatisticsAgent.onEvent(activity, "hot_topics", "first");
                    it = new Intent();
                    it.putExtra("topic", topics.get(0));
                    it.putExtra(FragmentTopicDiscuss.TYPE, 1);
                    it.setClass(activity, TopicDetailActivity.class);

                    activity.startActivityForResult(it, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;
                case R.id.second:
                    StatisticsAgent.onEvent(activity, "hot_topics", "second");
                    it = new Intent();
                    it.putExtra("topic", topics.get(1));
                    it.putExtra(FragmentTopicDiscuss.TYPE, 1);
                    it.setClass(activity, TopicDetailActivity.class);
                    activity.startActivityForResult(it, 16);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    break;
            }
        }
    }
}
