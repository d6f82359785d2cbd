/*
 * Lists boutique voice chapters with a square cover, book name, type and chapter title. Rows are
 * inflated once, their cover sized from the screen width and their views kept in a ViewHolder.
 * Each bind fills the texts, loads the cover through Glide and rebinds the voice icon, so a tap
 * passes that row's MusicInfo to the OnVoiceClickListener.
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

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 语音精品Adapter
 */
public class VoiceAdapter extends BaseAdapter {

    private Context context;
    private List<MusicInfo> chapters;
    private OnVoiceClickListener listener;
    /**
     * Read once in the constructor; every row's cover size comes from it.
     */
    int screenWidth;

    public VoiceAdapter(Context context, List<MusicInfo> chapters, OnVoiceClickListener l) {
        this.context = context;
        this.chapters = chapters;
        listener = l;
        screenWidth = DisplayHelper.getInstance(context).getScreenWidth();
    }

    @Override
    public int getCount() {
        // Null counts as empty; setChapters can swap in a new list, which is kept as given.
        return null != chapters ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    public void setChapters(List<MusicInfo> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_boutique_voice, parent, false);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_index_hot);
            holder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_index_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_index_type);
            holder.introView = (TextView) convertView.findViewById(R.id.tv_index_intro);

            // The cover is a square a quarter of the screen wide, e.g. 1080 / 4 = 270 px.
            int iconSize = screenWidth / 4;
            int iconPadding = iconSize / 3;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
            holder.coverView.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again on each bind, so a recycled icon reports the chapter it now shows; nothing
        // happens when there is no listener.
        holder.voiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceClick(chapters.get(position));
                }
            }
        });
        MusicInfo chapter = chapters.get(position);
        holder.nameView.setText(chapter.getBookName());
        holder.typeView.setText(chapter.getBookType());
        holder.introView.setText(chapter.getMp3Name());

        // A null or empty URL sets the default image directly, which also replaces any cover left
        // from the row's earlier use.
        if (chapter.getBookUrl() != null && !chapter.getBookUrl().equals("")) {
            Glide.with(context).load(chapter.getBookUrl())
                    .centerCrop()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(holder.coverView);
        } else {
            holder.coverView.setImageResource(R.drawable.img_default);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView coverView;
        public ImageView voiceIcon;
        public TextView nameView;
        public TextView typeView;
        public TextView introView;
    }

    public interface OnVoiceClickListener {
        /**
         * Receives the MusicInfo of the row whose voice icon was tapped.
         */
        public void onVoiceClick(MusicInfo musicInfo);
    }

}
