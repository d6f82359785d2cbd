/*
 * Supplies ListView rows for a list of TopicItem. Each row shows the book name, the content with
 * smiley spans, a count and a cover image. Rows are recycled through a CommentViewHolder stored as
 * the view tag. Tapping the cover opens BookDetailActivity with the bookInfo of the row currently
 * bound to that view.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;
import com.bumptech.glide.Glide;

public class BookCommentAdapter extends BaseAdapter {

	private Context context;
	private List<TopicItem> items;
	private SmileyManager smileyManager;


	private BookCommentListener listener;
	
	int itemWidth;
	
	public BookCommentAdapter(Context context, List<TopicItem> items,BookCommentListener listener) {
		
		this.context = context;
		this.items = items;
		smileyManager = SmileyManager.getInstance();
		this.listener = listener;
		// The full screen width is stored and used to size each row's cover image.
		itemWidth=DisplayHelper.getInstance(context).getScreenWidth();
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewHolder;
		View view;
		if (convertView == null) {

			viewHolder = new CommentViewHolder();
			// The click listener captures the holder, not the position. It reads holder.position
			// at click time, so a recycled view opens the book of the row it currently shows.
			final CommentViewHolder bound = viewHolder;
			view = LayoutInflater.from(context).inflate(R.layout.item_topic_belong_me, null); 
			viewHolder.avatarView = (ImageView) view.findViewById(R.id.iv_item_hot_topic_user);
			viewHolder.commentIcon = (ImageView) view.findViewById(R.id.iv_item_comment);
			viewHolder.titleView = (TextView) view.findViewById(R.id.tv_item_hot_topic_uname);
			viewHolder.contentView = (TextView) view.findViewById(R.id.tv_item_topic_content);
			viewHolder.countView = (TextView) view.findViewById(R.id.tv_item_comment);
			
			int width=itemWidth/4;
			// A 3:4 cover a quarter of the screen wide. For example, 1080 gives 270 × 360.
			// Dividing before multiplying truncates first.
			int height=(width/3)*4;
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,height);
			viewHolder.avatarView.setLayoutParams(params);
			viewHolder.avatarView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					  Intent intent=new Intent();
					  intent.putExtra("bookInfo", items.get(bound.position).bookInfo);
					  intent.setClass(context, BookDetailActivity.class);
					  context.startActivity(intent);
				}				
			});
			view.setTag(viewHolder);
			
		} else {
			view = convertView;
			viewHolder = (CommentViewHolder) convertView.getTag();
		}
		// Updated on every bind, including recycled views, because the cover's click listener
		// reads it.
		viewHolder.position = position;

		viewHolder.titleView.setText(items.get(position).book_name);
		viewHolder.contentView.setText(smileyManager.addSmileySpans(items.get(position).content));
		viewHolder.countView.setText(items.get(position).count + "");
		
		// A null or empty URL shows the fixed default drawable instead of starting a Glide load.
		if (items.get(position).image_url != null && !items.get(position).image_url.equals("")) {
			Glide.with(context).load(items.get(position).image_url).centerCrop()
					.placeholder(R.drawable.img_default)
					.error(R.drawable.img_default).into(
							viewHolder.avatarView);

		} else {
			viewHolder.avatarView
			.setImageResource(R.drawable.comment_user_default);
		}
		return view;
	}

	public void reload() {
		
		
	}

	/**
	 * 绑定数据
	 */
	class CommentViewHolder {
		
		public ImageView avatarView;
		public ImageView commentIcon;
		public TextView titleView;
		public TextView contentView;
		public TextView countView;		
		public int position;

		private CommentViewHolder() {
		}
	}

	public interface BookCommentListener {
		
		public void commentOnclick(CommentItem item);
		public void zanOnclick(CommentItem item);
		public void introOnclick(CommentItem item);
	}

}
