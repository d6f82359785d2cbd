/*
 * RecyclerView adapter for a message list whose rows show sender name, date, avatar and content.
 * Messages with IsSys 1 render their content as HTML in one name colour; other messages strip
 * marker characters, paint the marked stretch red and add smiley spans. Tapping a row opens a
 * feedback screen for IsSys 1 or a reply screen whose extras depend on IsSys. The delete icon
 * opens one dialog shared by all rows and records the row's position; confirming calls
 * deleteMessage on the context cast to MessageActivity, so the adapter must be created with that
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<PagedItem> data;
    private SmileyManager smileyHelper;
    private OnDeleteListener listener;
    /**
     * -1 until a delete icon is tapped; afterwards holds the last tapped row, read back by
     * dialogListener.
     */
    private int selectedPosition = -1;
    /**
     * Created lazily on the first delete tap and reused for every row after that.
     */
    private CommonDialog deleteDialog;

    public MessageAdapter(Context context, List<PagedItem> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
        smileyHelper = SmileyManager.getInstance();
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setData(List<PagedItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public MessageViewHolder createMessageHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_message_list, null);
        return new MessageViewHolder(view);
    }

    public void bindMessageHolder(MessageViewHolder holder, int position) {

        PagedItem item = data.get(position);
        // Cleared first because the system branch appends, which would otherwise add to text left
        // over from a recycled row.
        holder.contentText.setText("");
        if (item.IsSys == 1) {
            holder.userNameText.setTextColor(context.getResources().getColor(R.color._ff8126));
            holder.contentText.append(Html.fromHtml(item.Content));
        } else {
            holder.userNameText.setTextColor(context.getResources().getColor(R.color._404040));
            String str = item.Content;
            // The text between the first and last marker character is shown in red
            int first = item.Content.indexOf("æ");
            // Both indices refer to the string before the markers are removed.
            int last = item.Content.lastIndexOf("æ");
            str = str.replaceAll("æ", "");
            SpannableString builder = new SpannableString(str);
            if (first != -1 && last > first) {
                // Removing the first marker shifts the last one left by one, hence last - 1. E.g.
                // "abæXYZæcd" gives first 2 and last 6, is stripped to "abXYZcd", and red covers
                // indices 2 to 5, i.e. "XYZ".
                builder.setSpan(new ForegroundColorSpan(Color.RED), first, last - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.contentText.setText(smileyHelper.addSmileySpans(builder));

        }
        holder.userNameText.setText(item.userName);
        // Makes links produced by the HTML content respond to taps.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.dateText.setText(item.AddTime);
        // Null or empty URLs set the default image explicitly so a recycled row does not keep a
        // previous user's avatar.
        if (item.userImage != null&&!"".equals(item.userImage)){
            Glide.with(context).load(item.userImage).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.comment_user_default)
                    .error(R.drawable.comment_user_default).transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).into(holder.userAvatar);
        }else{
            holder.userAvatar.setImageResource(R.drawable.comment_user_default);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessageHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size is called without a check.
        return data.size();
    }

    public long getItemId(int position) {
        return position;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userAvatar;
        ImageView deleteButton;
        RelativeLayout contentLayout;
        TextView contentText;
        TextView dateText;
        TextView userNameText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_iv);
            userAvatar = (ImageView) itemView.findViewById(R.id.iv_msg_topic_user);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.lo_item_comment);
            contentText = (TextView) itemView.findViewById(R.id.tv_current_comment);
            dateText = (TextView) itemView.findViewById(R.id.tv_msg_date);
            userNameText = (TextView) itemView.findViewById(R.id.tv_msg_topic_uname);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looks up the row's current item at tap time rather than capturing it at bind
                    // time, so it follows later data changes.
                    PagedItem info = data.get(getAdapterPosition());
                    if (info.IsSys == 1) {
                        ((Activity) context).startActivity(new Intent(context, UserFeedbackActivity.class));
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    } else {
                        Intent intent = new Intent(context, TopicPublishActivity.class);
                        // IsSys 3 passes topic and review ids, 2 passes Uid as commentId, and 0
                        // passes only the flag; any other value sends no flag extra.
                        if (info.IsSys == 3) {
                            intent.putExtra("flag", 3);
                            intent.putExtra("topicId", info.TopicId);
                            intent.putExtra("reviewId", info.ReviewId);
                        } else if (info.IsSys == 2) {
                            intent.putExtra("flag", 2);
                            intent.putExtra("commentId", info.Uid);
                        } else if (info.IsSys == 0) {
                            intent.putExtra("flag", 0);
                        }
                        // Reply hint and name are joined into a single extra, e.g. hint text
                        // followed directly by the user name.
                        intent.putExtra("commentName", context.getResources().getString(R.string.reply_hint) + data.get(getAdapterPosition()).userName);
                        intent.putExtra("reply", context.getResources().getString(R.string.reply));
                        intent.putExtra("desggid", data.get(getAdapterPosition()).desggid);
                        ((Activity) context).startActivityForResult(intent, 34);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    }

                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener passed here is the adapter-wide dialogListener, so one dialog
                    // serves all rows.
                    if (deleteDialog == null) {
                        deleteDialog = new CommonDialog(context, R.style.readerDialog, 4, context.getResources().getString(R.string.dialog_delete_title),
                                context.getResources().getString(R.string.dialog_delete_content), context.getResources().getString(R.string.sure), context.getResources().getString(R.string.cancle), dialogListener);
                    }
                    deleteDialog.setCanceledOnTouchOutside(false);
                    deleteDialog.show();
                    // The position is stored after show(); dialogListener reads it only once a
                    // button is clicked, so it is set by then.
                    selectedPosition = getLayoutPosition();

                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface OnDeleteListener {
        void onItemDelete(int position);
    }

    /**
     * Every click dismisses the dialog; only flag 10001 goes on to delete, using selectedPosition
     * for both the position and the item id.
     */
    CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(int flag) {
            deleteDialog.dismiss();
            if (flag == 10001) {
                ((MessageActivity) context).deleteMessage(selectedPosition, data.get(selectedPosition).id);
            }
        }
    };
}
