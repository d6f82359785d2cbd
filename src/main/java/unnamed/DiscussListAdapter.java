/*
 * Binds a list of TopicItem records to ListView rows, inflating one item_topic_discuss_list layout
 * per recycled row. getView looks up each row's child views once and keeps them in a
 * DiscussViewHolder stored as the row's tag. On every call it rebinds the text, the avatar and the
 * click handlers for the given position. Comment taps go out through the DiscussActionListener
 * passed to the constructor, while an avatar tap opens UserCardActivity directly. The caller owns
 * the list, and every bind and click reads it by index, so a click reports whatever item sits at
 * that index when the tap happens.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.io.Serializable;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class DiscussListAdapter extends BaseAdapter {
    private Context context;
    private List<TopicItem> items;
    /**
     * This holder is shared across getView calls and reassigned on each one, so it only points at
     * the holder of the row bound last. The click handlers below do not read it.
     */
    private DiscussViewHolder holder = null;
    private DiscussActionListener listener;
    private SmileyManager emojiHelper;
    private Handler handler;
    private boolean initialized = true;
    /**
     * Holds the last voice button tapped in any row; a later tap on another row replaces it.
     */
    private View pressedView = null;
    private DiscussItemClickListener itemClickListener;
    private static final String TAG = "atl";

    public DiscussListAdapter(Context context, List<TopicItem> items, DiscussActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The shared SmileyManager instance, used in getView to add smiley spans to each row's
        // content before it is shown.
        emojiHelper = SmileyManager.getInstance();
        handler = new Handler();
    }

    public void reset() {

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
        // Row ids are just positions, so an id does not follow its item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // children are looked up once. Otherwise the holder saved in the tag avoids every
        // findViewById.
        if (convertView == null) {
            holder = new DiscussViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_discuss_list, null);
            holder.userImageView = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
            holder.levelView = (TextView) convertView.findViewById(R.id.iv_item_discuss_user_level);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
            holder.commentView = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            holder.voiceButton = (ImageButton) convertView.findViewById(R.id.bt_item_topic_voice);
            holder.userNameView = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
            holder.zanCountView = (TextView) convertView.findViewById(R.id.tv_item_zan);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.tv_item_comment);
            holder.joinTopicsLayout = (RelativeLayout) convertView.findViewById(R.id.lo_join_topics);
            holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.lo_item_comment);
            convertView.setTag(holder);
        } else {
            holder = (DiscussViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind because a recycled row still carries handlers that
        // captured the position it showed before. Replacing them makes taps report the current
        // position.
        holder.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedView = v;
            }
        });
        holder.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's TopicItem travels as the "Topic" extra, so it must be
                // Serializable or the cast throws. The context must also be an Activity for the
                // transition call after startActivity.
                Intent it = new Intent(context, UserCardActivity.class);
                Logger.log(TAG, "position:" + position + ";name:" + items.get(position));
                it.putExtra("Topic", (Serializable) items.get(position));
                context.startActivity(it);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
        // Only the first row shows joinTopicsLayout. The else branch hides it again on recycled
        // rows that were once row 0.
        if (position == 0) {
            holder.joinTopicsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.joinTopicsLayout.setVisibility(View.GONE);
        }
        // The comment area and the comment icon both report the same item through commentOnclick,
        // so either tap target has the same effect.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.commentOnclick(items.get(position));
            }
        });
        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.commentOnclick(items.get(position));
            }
        });

        holder.userNameView.setText(items.get(position).user_name);
        holder.dateView.setText(items.get(position).add_time);
        holder.contentView.setText(emojiHelper.addSmileySpans((items.get(position)).content));
        // The concatenation hands setText a String, so the count is shown as text.
        holder.zanCountView.setText(items.get(position).count + "");

        // Level 0 hides the badge. Any other value shows the R.string.VIP text with the number
        // appended, e.g. level 3 gives that string followed by "3". Visibility is set in both
        // branches so recycled rows do not keep a stale badge.
        if (items.get(position).user_level == 0) {
            holder.levelView.setVisibility(View.GONE);
        } else {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setText(context.getResources().getString(R.string.VIP) + items.get(position).user_level);
        }

        // A null or empty userImage falls back to the local default drawable with no load.
        // Otherwise Glide loads the URL with full disk caching and no animation. It shows
        // user_head while loading or on failure and applies GlideCircleTransform.
        if (items.get(position).userImage == null || items.get(position).userImage.equals("")) {
            holder.userImageView.setImageResource(R.drawable.comment_user_default);
        } else {
            Glide.with(context)
                    .load(items.get(position).userImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.user_head)
                    .error(R.drawable.user_head)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(holder.userImageView);
        }

        return convertView;
    }

    /**
     * Callbacks supplied by the hosting screen; within this adapter only commentOnclick is
     * invoked, with the row's TopicItem.
     */
    public interface DiscussActionListener {

        void zanOnclick(CommentItem topic);

        void commentOnclick(TopicItem topic);
    }

    public interface DiscussItemClickListener {
        void onItemClick(TopicItem item);
    }

    /**
     * Cached child views of one row, created only inside getView and kept in the row's tag.
     */
    class DiscussViewHolder {
        public TextView userNameView;
        public TextView dateView;
        public TextView contentView;
        public TextView zanCountView;
        public TextView commentCountView;
        public ImageView userImageView;
        public TextView levelView;
        public RelativeLayout zanLayout;
        public ImageView commentView;
        public RelativeLayout joinTopicsLayout;
        public ImageButton voiceButton;
        public RelativeLayout commentLayout;

        private DiscussViewHolder() {}
    }
}
