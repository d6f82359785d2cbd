/*
 * Adapter for a list of audio books; each row shows a square cover, the name, a "genre | author"
 * line and a formatted audio count. getCount treats a null list as empty, so the adapter can be
 * created before data arrives. setBooks swaps in a new list and asks the view to refresh.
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

public class VoiceBookAdapter extends BaseAdapter {

	private Context			context;
	private List<BookDetail> books;

	int screenWidth;

	public VoiceBookAdapter(Context context,List<BookDetail> books) {
		this.context = context;
		this.books = books;
		screenWidth = DisplayHelper.getInstance(context).getScreenWidth();
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, so rows are never requested before setBooks supplies data.
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	/**
	 * Keeps the caller's list reference and triggers a rebind of every visible row.
	 */
	public void setBooks(List<BookDetail> books) {
		this.books = books;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_boutique_voice, parent, false);
			mHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_index_hot);
			mHolder.nameView = (TextView) convertView.findViewById(R.id.tv_index_name);
			mHolder.typeView = (TextView) convertView.findViewById(R.id.tv_index_type);
			mHolder.introView = (TextView) convertView.findViewById(R.id.tv_index_intro);
			
			// The cover is made square at a quarter of the screen width; on a 1080 px screen that
			// is 270 by 270.
			int width = screenWidth / 4;
			int height = width / 3 ;
			ViewGroup.LayoutParams lp = mHolder.coverView.getLayoutParams();
			lp.width = width;
			lp.height = width;
			mHolder.coverView.setLayoutParams(lp);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		BookDetail bookInfo  = books.get(position);
		mHolder.nameView.setText(bookInfo.BookName);
		mHolder.typeView.setText(bookInfo.FtypeName + " | " + bookInfo.Author);
		// The intro line is the boutique_menu_count string formatted with AudioCount.
		mHolder.introView.setText(context.getString(R.string.boutique_menu_count, bookInfo.AudioCount));
		// A non-empty Webface triggers a Glide load from OldimgUrl. Otherwise the default image is
		// set directly, so a reused row does not keep the previous book's cover.
		if (bookInfo.Webface != null && !bookInfo.Webface.equals("")) {
			Glide.with(context).load(bookInfo.OldimgUrl).centerCrop()
					.placeholder(R.drawable.img_default).error(R.drawable.img_default)
					.into(mHolder.coverView);
		}else{
			mHolder.coverView.setImageResource(R.drawable.img_default);
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView coverView;
		public TextView nameView;
		public TextView typeView;
		public TextView introView;
	}
}
