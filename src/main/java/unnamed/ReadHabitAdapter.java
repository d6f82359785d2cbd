/*
 * Lists reading-habit options as text rows built from ReadHabitItem.habit, with a tick on each
 * item whose isSelect is true. getView inflates a row only when no recycled one is offered, keeps
 * its two views in a ViewHolder tag, and rewrites both on every call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ReadHabitAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changing an item's isSelect and then calling notifyDataSetChanged
	 * redraws the tick in its new place.
	 */
	private List<ReadHabitItem> items;
	public ReadHabitAdapter(Context ctx, List<ReadHabitItem> items) {
		this.context =ctx;
		this.items = items;
	}

	
	
    @Override
	public int getCount() {
		return this.items.size();
	}



	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}



	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which holds only while the list order stays fixed.
		return position;
	}
    
    

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(
					R.layout.item_read_setting_habit, null);
			holder.habitView = (TextView) view
					.findViewById(R.id.iv_readseting_habit);
			holder.selectView = (ImageView) view
					.findViewById(R.id.iv_readsetting_select);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// Throws IndexOutOfBoundsException if the list shrank without notifyDataSetChanged, since
		// the position comes from the earlier count.
		holder.habitView.setText(items.get(position).habit);
		// Both branches set visibility, so a recycled row never keeps the tick from the item it
		// showed before.
		if(items.get(position).isSelect()){
			holder.selectView.setVisibility(View.VISIBLE);
		}else{
			holder.selectView.setVisibility(View.GONE);
		}
		
		return view;
	}

	// 使用viewholder模式加速
	class ViewHolder {
		TextView habitView; // 原创/喜爱阅读习惯
		ImageView selectView;/// 是否被选中的

		private ViewHolder() {}
	}
}
