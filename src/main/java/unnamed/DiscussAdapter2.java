/*
 * Binds a list of CommentItem records to list rows, inflating the head layout once per row view
 * and reusing it through a view holder. The click handlers are attached only when a view is first
 * inflated. They read the holder's position at click time, so a recycled row always acts on the
 * item it currently shows. Avatar taps open the user card screen with the item as an extra. The
 * counter area and the comment icon pass the item to the listener, except that a counter tap on an
 * item already flagged isZan only shows a notice.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscussAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * The constructor keeps the caller's list as is, while setData swaps in a private copy, so
     * changes to a list passed to setData do not reach the adapter afterwards.
     */
    private List<CommentItem> topics;
    private DiscussAdapter.ItemActionListener listener;
    private SmileyManager smileyManager;
    private static final String TAG = "auw";

    public DiscussAdapter2(Context context, List<CommentItem> topics, DiscussAdapter.ItemActionListener listener) {
        this.context = context;
        this.topics = topics;
        this.listener = listener;
        smileyManager = SmileyManager.getInstance();
    }

    public void setData(List<CommentItem> topics) {
        // The field is replaced before addAll runs, so a null argument throws after the adapter
        // already holds an empty list.
        this.topics = new ArrayList<CommentItem>();
        this.topics.addAll(topics);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int arg0) {
        return topics.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position itself, so it does not stay with an item when setData reorders or
        // changes the list.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DiscussViewHolder holder;
        // The item is looked up before any inflation, so a position outside the list throws before
        // a view is built.
        CommentItem topic = topics.get(position);
        if (convertView == null) {
            holder = new DiscussViewHolder();
            // This final alias lets the anonymous listeners reach the holder. They read
            // bound.position when clicked rather than capturing this call's position, because the
            // listeners outlive this bind when the view is recycled.
            final DiscussViewHolder bound = holder;
            // Inflating with a null parent means layout params from the row root are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_head, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_hot_topic_user);
            holder.userLevelView = (TextView) convertView.findViewById(R.id.iv_discuss_user_level);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.lo_zan);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_hot_topic_comment);
            holder.userNameView = (TextView) convertView.findViewById(R.id.tv_hot_topic_uname);
            holder.topicTimeView = (TextView) convertView.findViewById(R.id.tv_topic_date);
            holder.topicContentView = (TextView) convertView.findViewById(R.id.tv_current_comment);
            holder.zanCountView = (TextView) convertView.findViewById(R.id.tv_hot_topic_zan);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.tv_hot_topic_comment);
            holder.tipsLayout = (RelativeLayout) convertView.findViewById(R.id.tips);
            holder.topTipsView = (TextView) convertView.findViewById(R.id.top_tips);

            // The tag lets a recycled view hand back its holder in the else branch without
            // repeating the lookups.
            convertView.setTag(holder);

            holder.avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserCardActivity.class);
                    Logger.log(TAG, "position:" + bound.position + ";name:" + topics.get(bound.position));
                    intent.putExtra("Topic", (Serializable) topics.get(bound.position));
                    // overridePendingTransition runs on context cast to Activity, so this adapter
                    // needs an Activity context, or the avatar tap throws.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            });
            holder.zanLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the item is already flagged, the listener is not called and a toast is
                    // shown instead.
                    if (topics.get(bound.position).isZan) {
                        Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        listener.zanOnclick(topics.get(bound.position));
                    }
                }
            });

            holder.commentIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.commentOnclick(topics.get(bound.position));
                }
            });
        } else {
            holder = (DiscussViewHolder) convertView.getTag();
        }
        // This is set on every bind, new or recycled, so the click handlers above target the item
        // now displayed.
        holder.position = position;
        // Only the first row shows the tips block. Every other row hides it explicitly, because a
        // recycled view may previously have been row 0.
        if (position == 0) {
            holder.tipsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tipsLayout.setVisibility(View.GONE);
        }
        // topStyle 1 gives a red name and the top tip. Any other value resets both, since a
        // recycled view may still carry the styled state.
        if (topic.topStyle == 1) {
            holder.userNameView.setTextColor(context.getResources().getColor(R.color._ff0000));
            holder.topTipsView.setVisibility(View.VISIBLE);
        } else {
            holder.userNameView.setTextColor(context.getResources().getColor(R.color._404040));
            holder.topTipsView.setVisibility(View.GONE);
        }
        holder.userNameView.setText(topic.userName);
        holder.topicTimeView.setText(topic.topicTime);
        // The content goes through the smiley manager, which supplies the text, with spans, that
        // the view shows.
        holder.topicContentView.setText(smileyManager.addSmileySpans(topic.topicContent));
        // Concatenating with an empty string makes a String. Passing the int directly would call
        // the setText overload that takes a resource id.
        holder.zanCountView.setText("" + topic.zanCount);
        holder.commentCountView.setText("" + topic.commentCount);
        // Level 0 hides the badge. Any other level shows the VIP string followed by the number, so
        // level 3 shows that string plus "3".
        if (topic.userLevel == 0) {
            holder.userLevelView.setVisibility(View.GONE);
        } else {
            holder.userLevelView.setVisibility(View.VISIBLE);
            holder.userLevelView.setText(context.getResources().getString(R.string.VIP) + topic.userLevel);
        }
        // A null or empty URL skips Glide. Otherwise the image is center-cropped, then
        // circle-transformed, with the default drawable used both while loading and on error.
        if (topic.userImage != null && !topic.userImage.equals("")) {
            Glide.with(context)
                    .load(topic.userImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.comment_user_default)
                    .error(R.drawable.comment_user_default)
                    .transform(new BitmapTransformation[]{
                            new GlideCircleTransform(context)
                    })
                    .into(holder.avatarView);
        } else {
            // This replaces whatever image the recycled view held with the default avatar.
            holder.avatarView.setImageResource(R.drawable.comment_user_default);
        }
        return convertView;
    }

    /**
     * Holds the row's looked-up child views and the position of the item last bound to them.
     */
    class DiscussViewHolder {
        public ImageView avatarView;
        public TextView userLevelView;
        public TextView userNameView;
        public TextView topicTimeView;
        public TextView topicContentView;
        public TextView zanCountView;
        public TextView commentCountView;
        public RelativeLayout zanLayout;
        public ImageView commentIcon;
        public RelativeLayout tipsLayout;
        public TextView topTipsView;
        public int position;
    }

}
