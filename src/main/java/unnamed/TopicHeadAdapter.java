/*
 * Supplies list rows that reuse the topic-header layout for each TopicItem in the list. Each row
 * shows the period as title, the content and a background image, with the publish button hidden.
 * Views are recycled through a TopicHeadHolder tag. setTopics only replaces the list, so the
 * caller must notify the list of any change.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

public class TopicHeadAdapter extends BaseAdapter {
	private List<TopicItem> topics;
	private Context context;
	private LayoutInflater inflater;
	
	public TopicHeadAdapter(Context context){
		this.context=context;
		 this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTopics(List<TopicItem> topics){
		this.topics=topics;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView and getItem are not reached with a
		// null list.
		if(topics!=null && topics.size()>0){
			return topics.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Expects a position below getCount. A null list is not guarded here.
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View conView, ViewGroup parent) {
         TopicHeadHolder holder=null;
         View view=null;
		 if(conView==null){
			 holder=new TopicHeadHolder();
			 view=inflater.inflate(R.layout.view_head_topic,null);
			 holder.bgImage=(ImageView)view.findViewById(R.id.bg_topic_head);
			 holder.titleView=(TextView)view.findViewById(R.id.new_topic_title);
			 holder.contentView=(TextView)view.findViewById(R.id.new_topic_content);
			 holder.publishButton=(RelativeLayout)view.findViewById(R.id.rl_public_bt);
			 view.setTag(holder);
		 }else{
			 view=conView;
			 holder=(TopicHeadHolder)conView.getTag();
		 }
		 // Hidden on every bind, so header rows never offer publishing, even on recycled views.
		 holder.publishButton.setVisibility(View.GONE);
		 TopicItem topic=topics.get(pos);
         holder.titleView.setText(topic.period);
         holder.contentView.setText(topic.content);
         // Loads the topic's img field, with fixed drawables while loading and on failure.
         Glide.with(context).load(topic.img).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).
	        into(holder.bgImage);
		return view;
	}
	
	class TopicHeadHolder{
		public ImageView bgImage;
	    public TextView titleView;
	    public TextView contentView;
	    public RelativeLayout publishButton;
	}
}
