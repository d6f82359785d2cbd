/*
 * ListView adapter that renders book comments with author name, date, text and a round avatar.
 * Tapping the avatar copies the author fields into a CommentItem and opens UserCardActivity.
 * Tapping the row hands that comment to the CommentReplyListener given at construction. A reply is
 * shown with a colored prefix made of a reply label and the replied-to user. setItems swaps the
 * backing list without notifying, so the caller must trigger the refresh.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CommentListAdapter extends BaseAdapter {
    private Context context;
    private List<BookComment> items;
    private CommentReplyListener replyListener;

    public CommentListAdapter(Context context, List<BookComment> items,
                              CommentReplyListener replyListener) {
        this.replyListener = replyListener;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null, because size() is called on it directly.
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

    class CommentViewHolder {
        public TextView userNameView;
        public TextView dateView;
        public TextView contentView;
        public ImageView avatarView;
        public TextView levelView;
        public TextView replyView;
        public RelativeLayout itemLayout;

        private CommentViewHolder() {}
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CommentViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_comment_list, null);
            viewHolder.userNameView = (TextView)convertView
                    .findViewById(R.id.tv_item_comment_uname);
            viewHolder.dateView = (TextView)convertView
                    .findViewById(R.id.tv_comment_date);
            viewHolder.contentView = (TextView)convertView
                    .findViewById(R.id.tv_current_comment);
            viewHolder.replyView = (TextView)convertView
                    .findViewById(R.id.tv_item_comment_reply);
            viewHolder.avatarView = (ImageView)convertView
                    .findViewById(R.id.iv_item_comment_user);
            viewHolder.levelView = (TextView)convertView
                    .findViewById(R.id.iv_comment_user_level);
            viewHolder.itemLayout = (RelativeLayout)convertView
                    .findViewById(R.id.rl_item_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        // A fresh listener is attached on every bind so it captures the current position; a
        // listener from an earlier bind of a recycled row would open the wrong user.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserCardActivity.class);
                // Reads the comment at click time, so it uses whatever list setItems last
                // installed.
                BookComment comment = items.get(position);
                CommentItem item = new CommentItem();
                item.userImage = comment.userImage;
                item.userName = comment.userName;
                item.userLevel = comment.userLevel;
                item.ggid = comment.ggid;
                intent.putExtra("Topic", item);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

            }
        });

        // findViewById returns null if the layout lacks rl_item_comment; in that case the row gets
        // no reply handler.
        if (viewHolder.itemLayout != null) {
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // replyListener is called without a null check, so the constructor must
                    // receive a listener.
                    replyListener.onReply(items.get(position));
                }
            });
        }
        viewHolder.userNameView.setText(items.get(position).userName);
        viewHolder.dateView.setText(items.get(position).commentDate);
        // A null or empty replyUserString means a top-level comment, shown as plain text.
        if (items.get(position).replyUserString == null|| items.get(position).replyUserString.equals("")) {
            viewHolder.contentView.setText(items.get(position).commentContent);
        } else {
            // The text is the reply label, the replied-to user, a space and the content. With a
            // 3-character label and user "Tom", characters 0 to 5 take color _ff8126, and the
            // space and content keep the default color.
            SpannableString str = new SpannableString(context.getResources().getString(R.string.replay_tip)
                    + items.get(position).replyUserString + " " + items.get(position).commentContent);
            str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._ff8126)), 0,
                    (context.getResources().getString(R.string.replay_tip).length() + items.get(position).replyUserString.length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The view is emptied and the spannable appended, replacing text left from a recycled
            // row while keeping the color span.
            viewHolder.contentView.setText("");
            viewHolder.contentView.append(str);
        }

        // An empty avatar URL uses the local default image without going through Glide.
        if (items.get(position).userImage == null || items.get(position).userImage.equals("")) {
            viewHolder.avatarView.setImageResource(R.drawable.comment_user_default);
        } else {
            // Caches on disk, center-crops, then clips to a circle with GlideCircleTransform.
            // user_head is shown while loading and on failure.
            Glide.with(context)
                    .load(items.get(position).userImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.user_head)
                    .error(R.drawable.user_head)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(viewHolder.avatarView);
        }

        return convertView;
    }

    public List<BookComment> getItems() {
        return items;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that after swapping the list.
     */
    public void setItems(List<BookComment> items) {
        this.items = items;
    }

    /**
     * Called with the comment of the tapped row.
     */
    public interface CommentReplyListener {
        void onReply(BookComment comment);
    }

}
