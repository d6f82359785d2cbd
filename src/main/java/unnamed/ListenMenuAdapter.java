/*
 * Lists the audio tracks of a listen-and-learn screen, each with name, size, a playing or paused
 * marker and a circular download button. Play state is kept in each MusicInfo and rewritten by
 * setPlayingPosition. The download button's look comes from the chapter's status code and
 * progress. A tap on the button hands the row position to the DownloadListener, which does the
 * actual work.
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
import com.evrotia.bookv4.circle_button.CircularProgressButton;

import java.util.List;

/**
 * 边听边学音轨Adapter
 */
public class ListenMenuAdapter extends BaseAdapter {

	private Context context;
	private List<MusicInfo> chapters;
	private DownloadListener downloadListener;

	public ListenMenuAdapter(Context context, List<MusicInfo> audios, DownloadListener l) {
        this.context = context;
        chapters = audios;
        downloadListener = l;
    }
    @Override
    public int getCount() {
        // Null counts as empty here, but setPlayingPosition needs a non-null list.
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

    /**
     * Leaves a marker only on the given row: for position 1 with isPlay true, chapter 1 gets
     * isPlay true and isPause false, and every other chapter has both flags cleared.
     */
    public void setPlayingPosition(int position, boolean isPlay) {
        for(int i = 0; i < chapters.size(); i++) {
            MusicInfo chapter = chapters.get(i);
            if(i == position) {
                chapter.setIsPlay(isPlay);
                if(isPlay) {
                    chapter.setIsPause(false);
                } else {
                    chapter.setIsPause(true);
                }
            } else {
                chapter.setIsPlay(false);
                chapter.setIsPause(false);
            }
        }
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listen_menu,parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
			holder.playingIcon = (ImageView) convertView.findViewById(R.id.iv_playing);
            holder.downloadButton = (CircularProgressButton) convertView.findViewById(R.id.iv_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // The listener is set again on every bind, so a recycled button always reports the
        // position it now shows; it does nothing when no DownloadListener was given.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null) {
                    downloadListener.download(position);
                }
            }
        });
        MusicInfo chapter = chapters.get(position);
        // isPlay is checked before isPause, so the playing image wins when both flags are set.
        if (chapter.isPlay()) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.icon_playing).into(holder.playingIcon);
        } else if (chapter.isPause()) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.playingIcon.setImageResource(R.drawable.icon_listen_item_pause);
        } else {
            holder.playingIcon.setVisibility(View.GONE);
        }
        // Status 0 gets the download background, 1 and 3 the pause background, and 6 the delete
        // background, while 4 and 5 switch the button into progress mode; any other code leaves
        // the background from the row's previous use.
        if (chapter.getStatus() == 0) { //未下载
            holder.downloadButton.setBackgroundCompat(R.drawable.icon_listen_download);
        } else if (chapter.getStatus() == 1 || chapter.getStatus() == 3) {
            holder.downloadButton.setBackgroundCompat(R.drawable.icon_listen_pause);
        }  else if (chapter.getStatus() == 6) {
            holder.downloadButton.setBackgroundCompat(R.drawable.icon_listen_delete);
        } else if (chapter.getStatus() == 4
                || chapter.getStatus() == 5) {
            holder.downloadButton.showProgress();
            holder.downloadButton.setProgress(chapter.getProgress());
        }

        holder.sizeView.setText(chapter.getMp3Size());
		holder.nameView.setText(chapter.getMp3Name());
        // Progress is applied for every status, not only 4 and 5.
        holder.downloadButton.setProgress(chapter.getProgress());
        return convertView;
    }

	public static final class ViewHolder {
		public TextView nameView;
		public TextView sizeView;
		public CircularProgressButton downloadButton;
        public ImageView playingIcon;
	}

	public interface DownloadListener {
        /**
         * Called with the tapped row's position in the adapter list.
         */
        public void download(int position);
    }
}
