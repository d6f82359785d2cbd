/*
 * Shows one image per cell for an array of drawable resource ids and reuses cell views through a
 * holder tag. The item at each position is the resource id itself.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.bookv4.R;

/**
 * 表情适配器
 */
public class ExpressionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int[] icons;
	private static final String TAG = "aus";

	public ExpressionAdapter(Context context, int[] icons) {
		this.icons=icons;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpressionViewHolder holder = null;
		// Any exception while inflating or binding is printed and swallowed, and convertView is
		// still returned as it stands at that point.
		try{
			if (convertView == null) {
				holder = new ExpressionViewHolder();
				convertView = inflater.inflate(R.layout.expression_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ExpressionViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(icons[position]);
		}catch(Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

	class ExpressionViewHolder {
		ImageView icon;
	}
}
