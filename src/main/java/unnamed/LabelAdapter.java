/*
 * Shows a list of category labels with a check icon, and each row's look follows the label's
 * selected flag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class LabelAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Kept as given, so changes to selected in these objects appear once the list redraws.
	 */
	private List<ClassicalType> labels;
	
	

	public LabelAdapter(Context context, List<ClassicalType> labels) {
		
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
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
			// Rows are inflated once, and their three views are kept in the holder stored as the
			// view's tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_label_name);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_label_select);
			holder.background = (LinearLayout) convertView.findViewById(R.id.lable_bg_lo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(labels.get(position).StypeName);
		// selected 0 shows the default icon and an unselected background, and 1 shows the selected
		// icon and background; any other value sets neither, so a recycled row keeps the look of
		// the label it showed before.
		if(labels.get(position).selected == 0) {
			holder.checkIcon.setImageResource(R.drawable.opt_def);
			holder.background.setSelected(false);
		} else if(labels.get(position).selected == 1) {
			holder.checkIcon.setImageResource(R.drawable.option_select);
			holder.background.setSelected(true);
		}
		return convertView;
	}
	
	class ViewHolder{
		public TextView nameView;
		public ImageView checkIcon;
		public LinearLayout background;
	}

}
