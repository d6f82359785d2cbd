/*
 * Backs a sort popup list whose rows show a range as first-last and highlight the checked entry.
 * The check state lives in each SortItem's isCheck flag. setSortItems must run before setChecked
 * or getCheckedItem, since both walk the list directly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class SortPopAdapter extends BaseAdapter {
	
	private Context context;
	private List<SortItem> sortItems;
	private int checkedIndex = -1;

	public SortPopAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return sortItems != null ? sortItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sortItems.get(position);
	}
	
	public void setChecked(int index) {
		// Leaves exactly one item checked when the index is in range; an out-of-range index clears
		// them all.
		for(int i=0; i < sortItems.size(); i++) {
			SortItem item = sortItems.get(i);
			if(i == index) {
				item.isCheck = true;
			} else {
				item.isCheck = false;
			}
		}
		notifyDataSetChanged();
	}

    public void setSortItems(List<SortItem> sortItems) {
        this.sortItems = sortItems;
        notifyDataSetChanged();
    }

    public SortItem getCheckedItem() {
		SortItem item = null;
		// Returns the first checked item; if none is checked, the loop ends holding the last item,
		// and an empty list gives null.
		for(int i=0; i < sortItems.size(); i++) {
			item = sortItems.get(i);
			if(item.isCheck) {
				break;
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_pop,null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.background = (LinearLayout) convertView.findViewById(R.id.lable_bg_lo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The background view carries its row position as its tag.
		holder.background.setTag(position);
		SortItem item = sortItems.get(position);
		// Shows the two bounds joined by a dash, e.g. first 1 and last 10 give "1-10".
		holder.nameView.setText(item.first + "-" + item.last);
		if(item.isCheck) {
			holder.background.setSelected(true);
		} else {
			holder.background.setSelected(false);
		}
		return convertView;
	}
	
	
	class ViewHolder {
		public TextView nameView;
		public LinearLayout background;
	}

}
