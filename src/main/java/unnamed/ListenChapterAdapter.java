/*
 * Lists the audio chapters of a book and marks which one is playing or paused. The play state
 * lives on the MusicInfo objects themselves. setAllPlaying and setPlayingPosition rewrite the
 * isPlay and isPause flags across the whole list and then redraw, and getView turns those flags
 * into the playing icon. A chapter whose download flag is 1 also shows a status label.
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

public class ListenChapterAdapter extends BaseAdapter{
	
	private Context context;
	private List<MusicInfo> chapters;

	public ListenChapterAdapter(Context context, List<MusicInfo> chapters) {
		this.context = context;
		this.chapters = chapters;
	}

    @Override
    public int getCount() {
        // A null list counts as empty here, but setAllPlaying and setPlayingPosition index the
        // list directly and need it to be non-null.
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
     * Sets both flags to the same value; getView checks isPlay first, so true shows the playing
     * icon on every row and false hides the icon on every row.
     */
    public void setAllPlaying(boolean isPlay) {
        for(int i = 0; i < chapters.size(); i++) {
            MusicInfo chapter = chapters.get(i);
            chapter.setIsPause(isPlay);
            chapter.setIsPlay(isPlay);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the chosen row keeps an icon. For position 2 with isPlay false, chapter 2 gets isPlay
     * false and isPause true and shows the pause icon, and every other chapter is cleared. An
     * index outside the list clears every row.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listen_list, parent, false);
			holder.chapterView = (TextView) convertView.findViewById(R.id.tv_chapter);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_statu);
			holder.playingIcon = (ImageView) convertView.findViewById(R.id.iv_playing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MusicInfo chapter = chapters.get(position);
        // isPlay is checked before isPause, so a chapter with both flags set shows the playing
        // image.
        if (chapter.isPlay()) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.icon_playing).into(holder.playingIcon);
        } else if (chapter.isPause()) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.playingIcon.setImageResource(R.drawable.icon_listen_item_pause);
        } else {
            holder.playingIcon.setVisibility(View.GONE);
        }
		holder.chapterView.setText(chapter.getMp3Name());
		if (chapter.getIsDownloaded() == 1) {
			holder.statusView.setVisibility(View.VISIBLE);
		} else {
			holder.statusView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		 TextView chapterView;
		 TextView statusView;
		 ImageView playingIcon;
	}
	

}
