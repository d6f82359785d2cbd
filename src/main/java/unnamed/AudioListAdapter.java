/*
 * Feeds a list of VoiceInformal records to an AdapterView, one row per record, each showing a book
 * name, an audio title, an avatar and a play overlay. getView reuses rows through a holder kept in
 * the view tag. Each bind rewrites every holder view, so no state carries over from a recycled
 * row. The overlay follows three flags on each record: isPop shows it, isLoading shows the loading
 * layout, and isPlay chooses between the pause icon and the shared animation.
 */
package unnamed;

import android.content.Context;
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
import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    private List<VoiceInformal> items;
    private final static String TAG = "awf";
    /**
     * Loaded once from R.anim.voice_right_out in the constructor; the same instance is started on
     * every overlay that is not playing.
     */
    private Animation animation;

    public AudioListAdapter(Context context, List<VoiceInformal> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.animation = AnimationUtils.loadAnimation(context, R.anim.voice_right_out);
    }

    /**
     * Copies the given elements into a fresh ArrayList, so later changes to the caller's list are
     * not seen until setItems runs again. The constructor instead keeps the caller's list as it
     * is.
     */
    public void setItems(List<VoiceInformal> items) {
        this.items = new ArrayList<VoiceInformal>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // An empty list returns null for any index; otherwise an index outside the list throws
        // from List.get.
        if (!items.isEmpty())
            return items.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        VoiceViewHolder holder;
        Logger.debug(TAG, "position:" + position);
        VoiceInformal info = items.get(position);
        if (convertView == null) {
            holder = new VoiceViewHolder();
            view = inflater.inflate(R.layout.item_usercard_list, null);
            holder.bookName = (TextView) view.findViewById(R.id.bookname);
            holder.pauseIcon = (ImageView) view.findViewById(R.id.iv_item_informal_pause);
            holder.audioTitle = (TextView) view.findViewById(R.id.menu_name);
            holder.loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_item_informal_loading);
            holder.playLayout = (RelativeLayout) view.findViewById(R.id.rl_voice_item_play);
            holder.avatar = (ImageView) view.findViewById(R.id.Webface);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VoiceViewHolder) view.getTag();
        }

        // A null or empty Webface falls back to the bundled default avatar instead of being handed
        // to Glide.
        if (info.Webface != null && !"".equals(info.Webface)) {
            Glide.with(context).load(info.Webface)
                    .centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
                    .into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.comment_user_default);
        }
        if (info.isPop) {
            holder.playLayout.setVisibility(View.VISIBLE);
            if (info.isLoading) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
            } else {
                holder.loadingLayout.setVisibility(View.GONE);
            }

            // Playing rows stop the animation so the overlay stays still and show the pause icon;
            // other rows restart the animation and hide the icon.
            if (info.isPlay) {
                holder.playLayout.clearAnimation();
                holder.pauseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playLayout.startAnimation(animation);
                holder.pauseIcon.setVisibility(View.GONE);
            }

        } else {
            holder.playLayout.setVisibility(View.GONE);
        }

        holder.bookName.setText(info.BookName);
        holder.audioTitle.setText(info.AudioTitle);
        return view;
    }

    class VoiceViewHolder {
        ImageView avatar;
        TextView bookName;
        TextView audioTitle;
        RelativeLayout playLayout;
        ImageView pauseIcon;
        RelativeLayout loadingLayout;
    }
}
