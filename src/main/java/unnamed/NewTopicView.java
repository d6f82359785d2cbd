/*
 * Shows one TopicItem as a header made of a half-height background image, a title from its period
 * and its content. Its publish button opens TopicDetailActivity for that topic with TYPE 0,
 * launched for result with request code 16. Until setTopic receives a non-null topic, the button
 * does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;
import com.bumptech.glide.Glide;

/**
 * 最新的帖子
 */
public class NewTopicView implements View.OnClickListener{
    private Activity activity;
    private View rootView;
    int screenWidth;
    private ImageView bgImage;
    private TextView titleView;
    private TextView contentView;
    private RelativeLayout publishButton;
    private TopicItem topic;
    
    public NewTopicView(Activity activity,View rootView){
        this.activity=activity;
        this.rootView=rootView;
        this.screenWidth=DisplayHelper.getInstance(activity).getScreenWidth();
        bindViews();
    }
    
    private void bindViews(){
    	titleView=(TextView)rootView.findViewById(R.id.new_topic_title);
    	contentView=(TextView)rootView.findViewById(R.id.new_topic_content);
    	bgImage=(ImageView)rootView.findViewById(R.id.bg_topic_head);
    	publishButton=(RelativeLayout)rootView.findViewById(R.id.rl_public_bt);
    	publishButton.setOnClickListener(this);
    	int imgWidth=screenWidth;
    	// The background image is half as tall as it is wide. For example, 1080 gives 540.
    	int imgHeight=imgWidth/2;
    	FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(imgWidth,imgHeight);
    	bgImage.setLayoutParams(params);
    }
    
    /**
     * A null topic leaves the shown text and image unchanged, but clears the stored topic, so the
     * button then does nothing.
     */
    public void setTopic(TopicItem topic){
    	this.topic=topic;
    	if(topic!=null){
    		titleView.setText(topic.period);
    		contentView.setText(topic.content);
    		Glide.with(activity).load(topic.img).centerCrop().
    		placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).
    		into(bgImage);
    	}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_public_bt:
			if(topic!=null){
			StatisticsAgent.onEvent(activity, "participate_topics");
			//直接跳转到帖子评论
			Intent intent=new Intent();
			intent.putExtra("topic",topic);
			// TYPE 0 marks the latest topic. GuessTopicsView passes 1.
			intent.putExtra(FragmentTopicDiscuss.TYPE,0);
			intent.setClass(activity,TopicDetailActivity.class);
			activity.startActivityForResult(intent,16);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		}
	}
}
