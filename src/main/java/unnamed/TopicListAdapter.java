/*
 * Binds a list of CommentItem records to list rows, inflating item_book_topics once per recycled
 * row and keeping its child views in a TopicViewHolder tag. The adapter itself is the click
 * listener for every row's zan and comment icons. Each icon carries its row's CommentItem as its
 * tag, and onClick picks the TopicActionListener callback by view id and passes that item on.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

public class TopicListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<CommentItem> topics;

    private TopicActionListener listener;

    public TopicListAdapter(Context context, List<CommentItem> topics, TopicActionListener listener) {
        this.context = context;
        this.topics = topics;
        this.listener = listener;
    }

    public void reset() {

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
        // Ids are positions, so they are not tied to items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        if (convertView == null) {
            holder = new TopicViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_topics, null);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
            holder.levelView = (ImageView) convertView.findViewById(R.id.iv_item_discuss_user_level);
            holder.zanView = (ImageView) convertView.findViewById(R.id.iv_item_zan);
            holder.commentView = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            holder.userNameView = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
            holder.zanCountView = (TextView) convertView.findViewById(R.id.tv_item_zan);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.tv_item_comment);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        // One listener object serves all rows. The item a tap refers to comes from the tags set on
        // the next lines, which are rebound on each call so recycled rows report their current
        // item.
        holder.zanView.setOnClickListener(this);
        holder.commentView.setOnClickListener(this);
        holder.zanView.setTag(topics.get(position));
        holder.commentView.setTag(topics.get(position));

        holder.userNameView.setText(topics.get(position).userName);
        holder.dateView.setText(topics.get(position).topicTime);
        holder.contentView.setText(topics.get(position).topicContent);
        // Concatenating with "" hands setText a String for each count.
        holder.zanCountView.setText(topics.get(position).zanCount + "");
        holder.commentCountView.setText(topics.get(position).commentCount + "");

        // Both drawables are set explicitly so a recycled row does not keep the previous row's
        // isZan image.
        if (topics.get(position).isZan) {
            holder.zanView.setImageResource(R.drawable.zan_pressed);
        } else {
            holder.zanView.setImageResource(R.drawable.zan_normal);
        }

        // The row's bookImage is loaded into coverView, with img_default_2 shown while loading and
        // on error.
        Glide.with(context)
                .load(topics.get(position).bookImage)
                .placeholder(R.drawable.img_default_2)
                .error(R.drawable.img_default_2)
                .into(holder.coverView);
        return convertView;
    }

    /**
     * Views other than the two icons fall through the switch and do nothing. The tag cast relies
     * on the icon having been bound in getView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_item_comment:
                listener.onCommentClick((CommentItem) v.getTag());
                break;
            case R.id.iv_item_zan:
                listener.onZanClick((CommentItem) v.getTag());
                break;
        }
    }

    /**
     * Implemented by the host; each method receives the CommentItem of the tapped row.
     */
    public interface TopicActionListener {
        public void onZanClick(CommentItem topic);

        public void onCommentClick(CommentItem topic);
    }

    class TopicViewHolder {
        public TextView userNameView;
        public TextView dateView;
        public TextView contentView;
        public TextView zanCountView;
        public TextView commentCountView;
        public ImageView coverView;
        public ImageView levelView;
        public ImageView zanView;
        public ImageView commentView;

        private TopicViewHolder() {}
    }
}
