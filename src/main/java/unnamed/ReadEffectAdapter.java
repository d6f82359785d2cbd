/*
 * Lists reading-effect choices as one text row per ReadBgItem, whose getBg value is used as a
 * string resource id for the name. Items whose isSelect is true show a tick. Rows are reused
 * through a ViewHolder kept as the view's tag, and both the name and the tick are rewritten on
 * each call.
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

public class ReadEffectAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, so flipping isSelect on an item and then calling notifyDataSetChanged
	 * moves the tick.
	 */
	private List<ReadBgItem> items;
	private Context context;
	
	public ReadEffectAdapter(Context ctx,List<ReadBgItem> items){
		this.context = ctx;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if(convertView == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.item_read_special_effects, null);
			// In this layout the name TextView sits under the id iv_readseting_bg.
			holder.bgNameView = (TextView) view.findViewById(R.id.iv_readseting_bg);
			holder.selectView = (ImageView) view.findViewById(R.id.iv_readsetting_select);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		//加载数据
		holder.bgNameView.setText(context.getResources().getString(items.get(position).getBg()));
		// Both branches set the tick's visibility, so a reused row shows only the current item's
		// state.
		if(this.items.get(position).isSelect()){
			holder.selectView.setVisibility(View.VISIBLE);
		}else{
			holder.selectView.setVisibility(View.GONE);
		}
		
		return view;
	}

	// 使用viewholder模式加速
	class ViewHolder {
		TextView bgNameView; // 特效名称
		ImageView selectView;/// 是否被选中的

		private ViewHolder() {}
	}
}
