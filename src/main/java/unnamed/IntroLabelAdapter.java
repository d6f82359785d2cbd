/*
 * Shows a String array as rows with one TextView each, reusing recycled rows through a cached
 * ViewHolder.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.Random;

public class IntroLabelAdapter extends BaseAdapter{

	/**
	 * Read directly for the count and the text; a null array makes getCount throw
	 * NullPointerException.
	 */
	private String[] labels;

	private Context context;
	Handler handler;
	private int[] colors = { R.color._83b3c7, R.color._9bce95, R.color._d2aaaa, R.color._a5937f };
	
	public IntroLabelAdapter(Context context,String[] labels) {
		this.context = context;
		this.labels=labels;
	}
	
	@Override
	public int getCount() {
		return labels.length;
	}
	
	public static final int MSG_DELETE = 10102;

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		// The index itself serves as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;
		// Inflates item_intro_label only when no view is offered for reuse, and caches its
		// TextView in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_intro_label, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_label_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		Random random = new Random();
		// Every bind sets the text, so recycled rows never keep a previous label.
		holder.nameView.setText(labels[position]);
		
		return view;
	}
	
	class ViewHolder {
		TextView nameView;
	}
}
