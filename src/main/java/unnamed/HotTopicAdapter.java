/*
 * Binds a list of comment items into recycled rows for an Android list, shown with the
 * item_topic_head layout. Each row shows an avatar, name, comment text with smiley spans, a like
 * count and a reply count. Taps on the like area, the comment icon and the avatar are passed to a
 * shared TopicActionListener. Each click handler looks up its item through the holder's position
 * at click time, so recycled rows always act on the item they currently show.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题热门评论Adapter
 */
public class HotTopicAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	private List<CommentItem> items;
	private SmileyManager smileyManager;
	private TopicRingAdapter.TopicActionListener listener;

	
	public HotTopicAdapter(Context context, List<CommentItem> items, TopicRingAdapter.TopicActionListener listener) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		smileyManager = SmileyManager.getInstance();
		this.listener = listener;
		
	}
	
	/**
	 * Copies the given list into a new one, so later changes to the caller's list do not reach the
	 * adapter until setItems is called again; a null argument throws from addAll.
	 */
	public void setItems(List<CommentItem> items) {
        this.items = new ArrayList<CommentItem>();
        this.items.addAll(items);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position is used as the id, so ids are not stable across setItems calls.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		final CommentItem item = items.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			// The click listeners are created only when a row is inflated and capture this holder
			// rather than the position, so one set of listeners serves every item the recycled row
			// later shows.
			final ViewHolder bound = holder;
			convertView = inflater.inflate(R.layout.item_topic_head, null);
			holder.userImage = (ImageView) convertView.findViewById(R.id.iv_hot_topic_user);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_hot_topic_uname);
			holder.currentComment = (TextView) convertView.findViewById(R.id.tv_current_comment);
			holder.zanCount = (TextView) convertView.findViewById(R.id.tv_hot_topic_zan);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_hot_topic_comment);
			holder.tipsLayout = (RelativeLayout) convertView.findViewById(R.id.tips);
			holder.topTips = (TextView) convertView.findViewById(R.id.top_tips);
			holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.lo_zan);
			holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_hot_topic_comment);
			convertView.setTag(holder);
			holder.zanLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An item already marked isZan only shows the zan_limited toast, and the
					// listener is not called.
					if(items.get(bound.position).isZan) {
						Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
					} else {
						listener.zanOnclick(items.get(bound.position));
					}
				}
			});
			holder.commentIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.commentOnclick(items.get(bound.position));
				}
			});
			holder.userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.introOnclick(items.get(bound.position));
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This must run on every bind, including recycled rows, because the click handlers read it
		// to choose their item.
		holder.position = position;
		// Only the first row shows the tips header; every other row hides it with GONE, so it
		// takes no space.
		if(position == 0) {
			holder.tipsLayout.setVisibility(View.VISIBLE);
		} else {
			holder.tipsLayout.setVisibility(View.GONE);
		}
		// A null or empty userImage skips Glide and shows comment_user_default instead. Otherwise
		// Glide loads into the view, with img_default as both placeholder and error image.
		if(item.userImage != null && !item.userImage.equals("")) {
            Glide.with(context).load(item.Webface)
                    .centerCrop()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(holder.userImage);
		} else {
			holder.userImage.setImageResource(R.drawable.comment_user_default);
		}
		// A topStyle of exactly 1 gives a red name and shows the top tip; any other value gives
		// the normal grey and hides it.
		if(item.topStyle == 1) {
			holder.userName.setTextColor(context.getResources().getColor(R.color._ff0000));
			holder.topTips.setVisibility(View.VISIBLE);
		} else {
			holder.userName.setTextColor(context.getResources().getColor(R.color._404040));
			holder.topTips.setVisibility(View.GONE);
		}
		holder.userName.setText(item.userName);
		holder.currentComment.setText(smileyManager.addSmileySpans(item.topicContent));
		holder.zanCount.setText(String.valueOf(item.zanCount));
		holder.commentCount.setText(String.valueOf(item.commentCount));
		return convertView;
	}
	
	
	class ViewHolder{
		public ImageView userImage;
		public TextView userName;
		public TextView currentComment;
		public TextView zanCount;
		public TextView commentCount;
		public RelativeLayout tipsLayout;
		public TextView topTips;
		public ImageView commentIcon;
		public RelativeLayout zanLayout;
		public int position;
	}
	

}
