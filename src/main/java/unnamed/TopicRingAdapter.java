/*
 * Renders CommentItem topics as list rows showing the poster's avatar, a name line,
 * smiley-rendered content and like and comment counts. Taps are forwarded to a TopicActionListener
 * supplied by the owner. Rows are recycled through a holder kept in the view tag, and every bind
 * replaces the click listeners so that each one captures the current position. The list passed to
 * the constructor is used directly, so changes to it show only after notifyDataSetChanged.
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

import java.util.List;

/**
 * 话题适配器
 */
public class TopicRingAdapter extends BaseAdapter {
    private List<CommentItem> topics;

    private Context context;

    private SmileyManager smileyManager;

    private TopicActionListener listener;

    public TopicRingAdapter(Context context, List<CommentItem> topics, TopicActionListener topicClickListener) {
        this.context = context;
        this.topics = topics;
        // Shared SmileyManager instance that getView uses to turn topic text into spanned text.
        this.smileyManager = SmileyManager.getInstance();
        this.listener = topicClickListener;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder = null;
        if (convertView == null) {
            holder = new TopicViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_list, null);
            holder.userImage = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
            holder.zanCount = (TextView) convertView.findViewById(R.id.tv_item_zan);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_item_comment);
            holder.joinLayout = (RelativeLayout) convertView.findViewById(R.id.lo_join_topics);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        // Only the first row shows the join layout. The explicit GONE is needed because a view
        // recycled from the first row may come back at another position.
        if (position == 0) {
            holder.joinLayout.setVisibility(View.VISIBLE);
        } else {
            holder.joinLayout.setVisibility(View.GONE);
        }
        // Listeners are recreated on each bind and read topics at click time, so they act on
        // whatever item sits at this position when tapped.
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item already liked is not passed to the listener; a short toast with
                // R.string.zan_limited is shown instead.
                if (!topics.get(position).isZan) {

                    listener.zanOnclick(topics.get(position));
                } else {
                    Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.commentOnclick(topics.get(position));
            }
        });
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.introOnclick(topics.get(position));
            }
        });

        // The name line is the user name followed by the topic_index_tip string formatted with the
        // book name.
        String tip = String.format(context.getResources().getString(R.string.topic_index_tip), topics.get(position).getBookName());
        holder.userName.setText(topics.get(position).userName + tip);
        holder.content.setText(smileyManager.addSmileySpans(topics.get(position).topicContent));
        // Appending an empty string turns each count into text before it is set.
        holder.zanCount.setText(topics.get(position).zanCount + "");
        holder.commentCount.setText(topics.get(position).commentCount + "");

        // A null or empty userImage shows the default comment avatar; otherwise Glide loads
        // Webface.
        if (topics.get(position).userImage != null && !topics.get(position).userImage.equals("")) {
            Glide.with(context).load(topics.get(position).Webface)
                    .centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                    .into(holder.userImage);
        } else {
            holder.userImage.setImageResource(R.drawable.comment_user_default);
        }

        return convertView;
    }

    public void clear() {

    }

    class TopicViewHolder {
        public RelativeLayout zanLayout;
        public ImageView commentIcon;
        public TextView userName;
        public TextView content;

        public TextView zanCount;
        public TextView commentCount;

        public ImageView userImage;

        public RelativeLayout joinLayout;
    }

    /**
     * 列表项点击回调
     */
    public interface TopicActionListener {
        public void zanOnclick(CommentItem topic);

        public void commentOnclick(CommentItem topic);

        public void introOnclick(CommentItem topic);
    }
}
