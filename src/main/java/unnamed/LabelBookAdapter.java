/*
 * Lists the books for a label as text rows of name, bracketed category and author. The constructor
 * keeps the list as given, while setBooks replaces it with a copy and redraws.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

public class LabelBookAdapter extends BaseAdapter{
	
	/**
	 * Log tag used only by the constructor's size message.
	 */
	private static final String TAG = "ava";
	private Context context;
	private List<BookDetail> books;
	
	public LabelBookAdapter(Context context, List<BookDetail> items) {
		
		this.context = context;
		this.books = items;
		// Because the size is logged here, the list passed in must not be null.
		Logger.i(TAG, "LabelBookAdapter labelBookList :" + items.size());
	}
	
	public void setBooks(List<BookDetail> items) {
        // The copy keeps later edits to the caller's list from changing the rows until setBooks is
        // called again.
        this.books = new ArrayList<BookDetail>();
        this.books.addAll(items);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_guess_label_book, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_label_book_name);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_label_book_type);
			holder.authorView = (TextView) convertView.findViewById(R.id.tv_label_book_author);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(books.get(position).BookName);
		// The category is wrapped in square brackets, e.g. "[History]"; a null name prints as
		// "[null]".
		holder.typeView.setText("[" + books.get(position).FtypeName + "]");
		// A null author shows as empty text, so a recycled view does not keep the previous row's
		// author.
		holder.authorView.setText(books.get(position).Author != null ? books.get(position).Author : "");
		return convertView;
	}
	
	class ViewHolder{
		public TextView nameView;
		public TextView typeView;
		public TextView authorView;
	}

}
