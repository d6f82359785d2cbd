/*
 * Turns FreeGrainRecord entries into rows with four texts: the add date, the validity date, the
 * info text and the blank value. The dates and the blank value are placed into formatted string
 * resources. getView reuses recycled rows through a ViewHolder tag and rewrites all four texts on
 * each call. getRecord gives typed access to the same list that getItem returns as Object.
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

public class FreeRecordAdapter extends BaseAdapter{
	
	private List<FreeGrainRecord> items;
	/**
	 * Kept past the constructor because getView needs it to format the string resources.
	 */
	private Context context;
	private LayoutInflater inflater;
	
	public FreeRecordAdapter(Context ctx,List<FreeGrainRecord> items){
		this.items = items;
		this.context = ctx;
		this.inflater = LayoutInflater.from(this.context);
	}
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list, like getItem, which calls
	 * it.
	 */
	public FreeGrainRecord getRecord(int pos){
		return items.get(pos);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if(convertView == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_free_record, null);
			holder.freeTimeView = (TextView) view.findViewById(R.id.free_time_tv);
			holder.limitTimeView = (TextView) view.findViewById(R.id.limit_time_tv);
			holder.signGrainView = (TextView) view.findViewById(R.id.sign_guli_tv);
			holder.lastGrainView = (TextView) view.findViewById(R.id.last_guli_tv);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		//初始化视图的值
		FreeGrainRecord item = items.get(position);
		// getString with an argument fills the format resource with the record's field, so the
		// resource text decides where the value sits in the final label.
		holder.freeTimeView.setText(context.getString(R.string.free_time,item.add_date));
		holder.limitTimeView.setText(context.getString(R.string.limit_time,item.validate_date));
		holder.signGrainView.setText(item.info);
		// The blank value is not shown raw; it is passed through the last_grains format the same
		// way as the two dates.
		holder.lastGrainView.setText(context.getString(R.string.last_grains,item.blank));
		
		return view;
		
	}
	
	//使用viewholder模式加速
	class ViewHolder {
		TextView freeTimeView; //赠送时间
		TextView limitTimeView; //失效时间
		TextView signGrainView; //签到获取谷粒
		TextView lastGrainView; //剩余谷粒

		private ViewHolder() {}
	 }
}
