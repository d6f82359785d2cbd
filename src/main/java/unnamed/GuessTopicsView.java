/*
 * Fills a fixed two-card "guess you like" section from a list of TopicItem and routes taps from
 * it. A card tap opens TopicDetailActivity with that topic. A cover tap opens BookDetailActivity
 * with its bookInfo. The refresh button starts a GuessTask with the activity and the given
 * handler. All screens are launched for result with request code 16 and the same transition.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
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
 * 猜你喜欢的帖子
 */
public class GuessTopicsView implements View.OnClickListener{
    private Activity activity;
	private View rootView;
	private Handler handler;
    private List<TopicItem> topics;
	private RelativeLayout firstTopic;
	private RelativeLayout secondTopic;
	private ImageView topic1Avatar;
	private ImageView topic2Avatar;
	private ImageView topic1CommentIcon;
	private ImageView topic2CommentIcon;
	private TextView topic1Name;
	private TextView topic2Name;
	private TextView topic1Content;
	private TextView topic2Content;
	private TextView topic1Count;
	private TextView topic2Count;
	int screenWidth;
	private TextView guessButton;
    /**
     * The handler is kept only to hand to each GuessTask started by the refresh button.
     */
    public GuessTopicsView(Activity activity,View rootView,Handler handler){
        this.activity=activity;
        this.rootView=rootView;
        this.handler=handler;
        this.screenWidth=DisplayHelper.getInstance(activity).getScreenWidth();
        bindViews();
    }
    
    private void bindViews(){
    	topic1Avatar=(ImageView)rootView.findViewById(R.id.iv_hot_topic_user);
    	topic1Name=(TextView)rootView.findViewById(R.id.tv_hot_topic_uname);
    	topic1Content=(TextView)rootView.findViewById(R.id.tv_current_comment);
    	topic1Count=(TextView)rootView.findViewById(R.id.tv_hot_topic_comment);
    	topic1CommentIcon=(ImageView)rootView.findViewById(R.id.iv_hot_topic_comment);
    	topic2Avatar=(ImageView)rootView.findViewById(R.id.iv_hot_topic_user_two);
    	topic2Name=(TextView)rootView.findViewById(R.id.tv_hot_topic_uname_two);
    	topic2Content=(TextView)rootView.findViewById(R.id.tv_current_comment_two);
    	topic2Count=(TextView)rootView.findViewById(R.id.tv_hot_topic_comment_two);
    	topic2CommentIcon=(ImageView)rootView.findViewById(R.id.iv_hot_topic_comment_two);
    	guessButton=(TextView)rootView.findViewById(R.id.guess_huan);
    	firstTopic=(RelativeLayout)rootView.findViewById(R.id.first);
    	secondTopic=(RelativeLayout)rootView.findViewById(R.id.second);
    	// Both covers share one 3:4 size a quarter of the screen wide. For example, 1080 gives 270
    	// × 360.
    	int width=screenWidth/4;
    	int height=(width/3)*4;
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,height);
    	topic1Avatar.setLayoutParams(params);
    	topic2Avatar.setLayoutParams(params);
    	//设置事件
    	topic1CommentIcon.setOnClickListener(this);
    	topic1Avatar.setOnClickListener(this);
    	topic2CommentIcon.setOnClickListener(this);
    	topic2Avatar.setOnClickListener(this);
    	guessButton.setOnClickListener(this);
    	firstTopic.setOnClickListener(this);
    	secondTopic.setOnClickListener(this);
    }
    
    /**
     * Two or more topics fill both cards from the first two, and extra entries are ignored.
     * Exactly one fills the first card and hides the second. Null or empty leaves the views as
     * they were, while still replacing the stored list.
     */
    public void setTopics(List<TopicItem> topics){
    	this.topics=topics;
    	if(topics!=null){
    		if (topics.size()>1){
    			topic1Name.setText(topics.get(0).book_name);
        		topic1Content.setText(topics.get(0).content);
        		topic1Count.setText(String.valueOf(topics.get(0).count));
        		Glide.with(activity).load(topics.get(0).image_url).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).
        		into(topic1Avatar);
        		
        		topic2Name.setText(topics.get(1).book_name);
        		topic2Content.setText(topics.get(1).content);
        		topic2Count.setText(String.valueOf(topics.get(1).count));
        		Glide.with(activity).load(topics.get(1).image_url).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).
        		into(topic2Avatar);
    		}else if(topics.size()>0 && topics.size()<=1){
    			topic1Name.setText(topics.get(0).book_name);
        		topic1Content.setText(topics.get(0).content);
        		topic1Count.setText(String.valueOf(topics.get(0).count));
        		Glide.with(activity).load(topics.get(0).image_url).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).
        		into(topic1Avatar);
        		secondTopic.setVisibility(View.GONE);
    		}
    	}
    }

	@Override
	public void onClick(View v) {
		// With no stored topics every tap is ignored, including the refresh button.
		if(topics==null || (topics!=null && topics.size()<=0)){
			return;
		}
		switch(v.getId()){
        // A new task is created for each press.
        case R.id.guess_huan:
        	GuessTask guessTask=new GuessTask(activity,handler);
        	guessTask.execute();
        	break;
		// Indexes the second topic. This relies on the second card being hidden when only one
		// topic exists.
		case R.id.iv_hot_topic_user_two:
			//跳转到图书信息
			Intent bookIntent=new Intent();
			bookIntent.putExtra("bookInfo", topics.get(1).bookInfo);
			bookIntent.setClass(activity, BookDetailActivity.class);
			activity.startActivityForResult(bookIntent, 16);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.second:
			// The third argument records which card was tapped.
			StatisticsAgent.onEvent(activity,"guess_topics","second");
			//跳转到帖子评论
			Intent intent=new Intent();
			intent.putExtra("topic", topics.get(1));
			// Topics from this section are opened with TYPE 1. NewTopicView passes 0.
			intent.putExtra(FragmentTopicDiscuss.TYPE, 1);
			intent.setClass(activity, TopicDetailActivity.class);
			activity.startActivityForResult(intent, 16);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.first:
			StatisticsAgent.onEvent(activity,"guess_topics","first");
			//跳转到帖子评论
			Intent bookIntent1=new Intent();
			bookIntent1.putExtra("topic", topics.get(0));
			bookIntent1.putExtra(FragmentTopicDiscuss.TYPE, 1);
			bookIntent1.setClass(activity, TopicDetailActivity.class);
			activity.startActivityForResult(bookIntent1, 16);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_hot_topic_user:
			//跳转到图书信息
			Intent bookIntent2=new Intent();
			bookIntent2.putExtra("bookInfo", topics.get(0).bookInfo);
			bookIntent2.setClass(activity, BookDetailActivity.class);
			activity.startActivityForResult(bookIntent2, 16);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		}
	}
}
