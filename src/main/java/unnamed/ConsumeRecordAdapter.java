/*
 * Feeds a list widget with one row per RechargeRecord, showing the record's info text and its
 * reach_time as the date. getView inflates the row layout only when no recycled row is offered,
 * and caches the two TextViews in a ViewHolder kept as the view's tag so that reused rows skip the
 * lookups.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ConsumeRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	/**
	 * Held by reference, so edits the caller makes to this list appear only after
	 * notifyDataSetChanged.
	 */
	private List<RechargeRecord> records;
	
	public ConsumeRecordAdapter(Context ctx,List<RechargeRecord> list){
        this.records = list;
        this.inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_consumer_list, null);
			holder.infoView = (TextView) view.findViewById(R.id.tv_consumer_records);
			holder.dateView = (TextView) view.findViewById(R.id.tv_consumer_date);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// Both texts are rewritten on every call, recycled row or not, so a reused row never keeps
		// an earlier record's text.
		holder.dateView.setText(records.get(position).reach_time);
		holder.infoView.setText(records.get(position).info);
		
		return view;
	}

	// 使用viewholder模式加速
	class ViewHolder {
		TextView infoView; // 消费记录
		TextView dateView;// 消费时间

		private ViewHolder() {}
	}
}
