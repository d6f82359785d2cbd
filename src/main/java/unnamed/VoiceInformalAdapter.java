/*
 * Lists VoiceInformal notes as rows with a round avatar, the poster's name, the audio title and a
 * playback overlay, and opens the poster's user card when the avatar is tapped. getView recycles
 * rows through a holder kept in the view tag. On every call it then rebinds the avatar listener,
 * the overlay and the text. The overlay follows each item's isPop, isLoading and isPlay flags, and
 * a single Animation instance loaded in the constructor is shared by all rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.List;

/**
 * 随记 列表adpater
 */

public class VoiceInformalAdapter extends BaseAdapter {

    private List<VoiceInformal> items;

    /**
     * Overwritten on every getView call, so between calls it holds only the holder of the row
     * bound last; no other method reads it.
     */
    private InformalViewHolder holder = null;

    private Context context;

    private Animation animation;

    public VoiceInformalAdapter(Context context, List<VoiceInformal> items) {
        this.context = context;
        this.items = items;
        this.animation = AnimationUtils.loadAnimation(context, R.anim.voice_right_out);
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

        if (convertView == null) {
            holder = new InformalViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_informal_list, null);
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.iv_item_informal_user);
            holder.levelText = (TextView) convertView.findViewById(R.id.iv_item_informal_user_level);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_item_informal_uname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_item_informal_content);
            holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.rl_voice_item_play);
            holder.loadingLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_informal_loading);
            holder.pauseIcon = (ImageView) convertView.findViewById(R.id.iv_item_informal_pause);
            convertView.setTag(holder);

        } else {
            holder = (InformalViewHolder) convertView.getTag();
        }

        // 每次绑定时重设，复用的行也指向当前位置的用户
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user card screen receives a new CommentItem under the key Topic, holding
                // only this note's userImage and userName, with GGId stored as ggid.
                Intent it = new Intent(context, UserCardActivity.class);

                CommentItem commentItem = new CommentItem();
                commentItem.userImage = items.get(position).userImage;
                commentItem.userName = items.get(position).userName;
                commentItem.ggid = items.get(position).GGId;

                it.putExtra("Topic", commentItem);

                // The context must be an Activity, because it is cast to one right after the start
                // call in order to override the transition.
                context.startActivity(it);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });

        //浮层显示播放状态
        if (items.get(position).isPop) {
            holder.playLayout.setVisibility(View.VISIBLE);
            if (items.get(position).isLoading) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
            } else {
                holder.loadingLayout.setVisibility(View.GONE);
            }
            // A playing item shows the pause icon with no animation; a popped item that is not
            // playing runs the shared animation and hides the icon.
            if (items.get(position).isPlay) {
                holder.playLayout.clearAnimation();
                holder.pauseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playLayout.startAnimation(animation);
                holder.pauseIcon.setVisibility(View.GONE);
            }
        } else {
            // Hiding the overlay here matters for recycled rows that last showed a popped item.
            holder.playLayout.setVisibility(View.GONE);
        }

        // Null names and titles become empty text, so a recycled row never keeps the previous
        // item's text.
        holder.userName.setText(items.get(position).userName != null ? items.get(position).userName : "");
        holder.content.setText(items.get(position).AudioTitle != null ? items.get(position).AudioTitle : "");
        // The avatar goes through Glide on every bind. All cache variants are kept on disk,
        // user_head serves as both placeholder and error image, and the image is cropped and then
        // made round by GlideCircleTransform.
        Glide.with(context).load(items.get(position).userImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop().placeholder(R.drawable.user_head).error(R.drawable.user_head)
                .transform(new GlideCircleTransform(context))
                .into(holder.userAvatar);

        return convertView;
    }

    class InformalViewHolder {
        public TextView userName;
        public TextView subtitle;
        public TextView content;
        public ImageView userAvatar;
        public ImageView pauseIcon;//播放状态
        public TextView levelText;
        public RelativeLayout loadingLayout;
        public RelativeLayout playLayout;
    }
}
